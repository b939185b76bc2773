/*
 * Typed form of a validate-qr reply. Its Deserializer lets Fuel build one from a response body
 * with Gson, which matches JSON keys to property names.
 */
package com.dordemex.ticketvalidator

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class ValidateQRResponse(
    var ok: Boolean,
    var message: String,
    var Exception: String
) {
    class Deserializer : ResponseDeserializable<ValidateQRResponse> {
        override fun deserialize(content: String):
                ValidateQRResponse = Gson().fromJson(content, ValidateQRResponse::class.java)
    }
}
