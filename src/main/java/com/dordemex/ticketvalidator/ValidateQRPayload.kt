/*
 * Request body for validate-qr, serialized by Gson as {"qr": ...}.
 */
package com.dordemex.ticketvalidator

data class ValidateQRPayload(
    var qr: String
)
