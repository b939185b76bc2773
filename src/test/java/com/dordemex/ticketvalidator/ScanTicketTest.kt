package com.dordemex.ticketvalidator

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanTicketTest {
    @get:Rule val server = TicketServerRule()

    /** Taps the scan button; zxing's scanner answers as it would, with the code or cancelled. */
    private fun scan(main: MainActivity, code: String?) {
        main.findViewById<TextView>(R.id.btnScanner).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        val result = if (code == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        shadowOf(main).receiveResult(started.intent, result, Intent().putExtra("SCAN_RESULT", code))
    }

    private fun resultOf(main: MainActivity): TextView {
        val textResult = main.findViewById<TextView>(R.id.textResult)
        waitUntil { textResult.text.isNotEmpty() }
        return textResult
    }

    @Test
    fun aValidTicketIsValidatedAndCounted() {
        val main = launchMain()
        scan(main, "ENTRADA-0001")

        val textResult = resultOf(main)
        assertEquals("Entradas validadas 1", textResult.text.toString())
        assertEquals("Entradas validadas 1", main.findViewById<TextView>(R.id.entradasValidadas).text.toString())
        assertEquals(Color.rgb(38, 151, 8), backgroundOf(textResult))
    }

    @Test
    fun refusedTicketsCancelledScansAndAMissingServerShowInRed() {
        val main = launchMain()
        scan(main, "ENTRADA-0001")
        resultOf(main)

        scan(main, "ENTRADA-0001")
        assertEquals("La entrada ya ha sido validada", resultOf(main).text.toString())
        assertEquals(Color.RED, backgroundOf(resultOf(main)))
        assertEquals("Entradas validadas 1", main.findViewById<TextView>(R.id.entradasValidadas).text.toString())

        scan(main, "NO-EXISTE")
        assertEquals("Entrada no encontrada", resultOf(main).text.toString())

        scan(main, null)
        assertEquals("NO SE HA LEÍDO NINGÚN QR", ShadowToast.getTextOfLatestToast())

        settings("api_key" to "OTRA")
        scan(main, "ENTRADA-0002")
        assertEquals("Credenciales no válidas", resultOf(main).text.toString())

        settings("api_key" to "", "user" to "portero", "password" to "secreto")
        scan(main, "ENTRADA-0002")
        assertEquals("Entradas validadas 2", resultOf(main).text.toString())

        server.server.stop()
        scan(main, "ENTRADA-0003")
        val textResult = resultOf(main)
        assertEquals(true, textResult.text.startsWith("Error al validar el QR: "))
        assertEquals(Color.RED, backgroundOf(textResult))
    }
}
