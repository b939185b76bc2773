/*
 * Scans a barcode or QR code with the ZXing integrator, posts its text as JSON to the configured
 * server's validate-qr endpoint through the global FuelManager, and shows the verdict in the
 * result view and a toast. setConexionParameters copies the stored settings into FuelManager's
 * base path, parameters and headers, so every later request uses them. onCreate runs it once and
 * again on each preference change. The scan button starts the scanner, and onActivityResult passes
 * the scanned text to sendValidateQRRequest. Its response callback feeds procesaRespuestaQR, which
 * colours the result and counts accepted tickets.
 */
package com.dordemex.ticketvalidator

import android.content.Intent
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.google.common.hash.Hashing
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.dordemex.ticketvalidator.databinding.ActivityMainBinding
import java.nio.charset.Charset

class MainActivity : AppCompatActivity() {

    /**
     * Number of accepted tickets, held only in this activity instance and never saved, so it
     * restarts at zero when the activity is recreated.
     */
    private var entradas_validadas : Int = 0

    private lateinit var binding: ActivityMainBinding

    /**
     * Copy of the show_guest_list preference, refreshed by setConexionParameters and used to show
     * or hide the guests button.
     */
    private  var show_guest_list : Boolean = false

    // SharedPreferences holds its listeners only weakly: this keeps the one onCreate registers
    private lateinit var preferencesListener: OnSharedPreferenceChangeListener

    /**
     * Colour string written into the HTML built by getHtmlTextMessage.
     */
    private var white_color : String = "#FFFFFF"
    /**
     * Green background for an accepted ticket; error_color marks rejections and failures.
     */
    private val success_color : Int = Color.rgb(38, 151, 8)
    @ColorInt private val error_color : Int = Color.RED
    @ColorInt private val blank_color : Int = Color.WHITE

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.config -> {
                showConfig()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun showConfig() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    fun showGuestList() {
        val intent = Intent(this, GuestsListActivity::class.java)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnScanner.setOnClickListener { initScanner() }

        binding.btnGuests.setOnClickListener { showGuestsList() }

        var sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        // Any change to any key re-applies every connection setting, not only the changed one.
        sharedPreferences.registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener { sharedPreferences, key ->
                setConexionParameters()
            }.also { preferencesListener = it })
        // The listener fires only on later changes, so the saved values are applied here once at
        // start.
        setConexionParameters()
    }

    fun setConexionParameters() {

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val url_servidor = sharedPreferences.getString("url_servidor", "")
        var api_key = sharedPreferences.getString("api_key", "")
        val restaurant = sharedPreferences.getString("restaurant", "").toString()
        val user = sharedPreferences.getString("user", "").toString()
        val password = sharedPreferences.getString("password", "").toString()

        // Both are cleared first so an earlier call leaves nothing behind; for example, switching
        // from an API key to user/password drops the api_key parameter.
        FuelManager.instance.baseParams = emptyList()
        FuelManager.instance.baseHeaders = null
        // Si no se define API KEY ni usuario/password se usa la API KEY por defecto para cuentas demo
        if(api_key== "" && user == "" && password==""){
            api_key = "YOUR_DEMO_API_KEY";
            FuelManager.instance.baseParams = listOf("api_key" to api_key)
        }else if(api_key != "") {
            FuelManager.instance.baseParams = listOf("api_key" to api_key)
        }else{
            // Reached when the key is empty but a user or a password is set, so one of them may
            // still be empty. The password goes out as its SHA-1 hex digest, hashed from the
            // platform default charset, together with the plain user name.
            val encoded_password = Hashing.sha1().hashString(password, Charset.defaultCharset()).toString();
            val headers = mapOf(
                "user" to "$user",
                "encoded_password" to "$encoded_password")
            FuelManager.instance.baseHeaders = headers
        }
        show_guest_list = sharedPreferences.getBoolean("show_guest_list", false)

        if(show_guest_list) {
            binding.btnGuests.visibility = View.VISIBLE
        }else{
            binding.btnGuests.visibility = View.GONE
        }
        // Relative paths such as the validate-qr path are resolved against this base URL.
        FuelManager.instance.basePath = url_servidor

        // Collects one line per missing setting. For example, an empty URL and restaurant give two
        // lines joined by a newline. The key message appears only when the key is empty and just
        // one of user or password is set, because all three empty selects the demo key.
        var error_message =  "";
        if(url_servidor=="") error_message = "No se indicado la URL del servidor"
        if(api_key=="" && (user=="" || password=="")) {
            if(error_message!="") error_message += "\n"
            error_message += "No se indicado la API Key para acceder al servidor"
        }
        if(restaurant=="") {
            if(error_message!="") error_message += "\n"
            error_message += "No se indicado el restaurante"
        }

        // If nothing is missing, the result view is left untouched.
        if(error_message!="") {
            var textResult = findViewById<TextView>(R.id.textResult)

            textResult.setBackgroundColor(error_color)

            textResult.setTextColor(blank_color)

            textResult.text = error_message
        }
    }

    private fun initScanner() {
        val scanIntegrator = IntentIntegrator(this)
        // The scanner opens as a separate activity, and its result comes back through
        // onActivityResult.
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        scanIntegrator.setBeepEnabled(true) //Sonido al leer el QR
        scanIntegrator.initiateScan() // `this` is the current Activity
        // Clears the previous verdict while the scan is running.
        var textResult = findViewById<TextView>(R.id.textResult)
        textResult.text = ""
    }

    private fun showGuestsList() {
        var textResult = findViewById<TextView>(R.id.textResult)
        textResult.text = ""
        showGuestList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that the integrator did not start, and
        // those go to the superclass. Null contents means the scan was cancelled or nothing was
        // read.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                Toast.makeText(this, "NO SE HA LEÍDO NINGÚN QR", Toast.LENGTH_SHORT).show()
            } else {
                println(result.contents)
                Toast.makeText(this,  "Verificando el QR leído", Toast.LENGTH_SHORT).show()
                processQR(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun processQR(qr: String) {
        sendValidateQRRequest(qr)
    }

    /**
     * The callback runs after the request completes, so the outer try catches only errors while
     * building and sending it. Response failures are handled by the inner try, and both paths hide
     * the spinner shown below.
     */
    private fun sendValidateQRRequest(qr: String) {

        var textResult = findViewById<TextView>(R.id.textResult)

        try {
            // Gson turns the payload into a body like {"qr":"<scanned text>"}.
            var validateQRPayload = ValidateQRPayload(qr)
            var gson = Gson()
            var gsonJson: String = gson.toJson(validateQRPayload).toString()

            var responseMessage: String = ""

            var spinner : RelativeLayout = findViewById<RelativeLayout>(R.id.loadingSpinner)

            spinner.visibility = View.VISIBLE
            "/api/Perifericos/AndroidBridge/validate-qr".httpPost().jsonBody(gsonJson)
                .responseJson { _, response, result ->
                    try {
                        // component2 is the FuelError, or null when the request succeeded.
                        val error = result.component2()
                        var errorMessage: String? = error?.message?.lowercase()

                        /** CONECTIVY ERROR - THROW EXCEPTION  */
                        if (errorMessage != null && errorMessage.startsWith("failed to connect to")) {
                            throw  Exception(errorMessage!!)

                        /** CONNECTIVY OK  */
                        }else {

                            var response_text = ""
                            var response_status = 0
                            var data_ok = false
                            // On an HTTP error status the body is still read because it may hold a
                            // message or error field. data_ok stays false, so the reply is shown
                            // as a rejection.
                            if (result is Result.Failure) {
                                response_text = "response_text" + response.toString()
                                println(response_text)
                                try {
                                    response_status = response.statusCode
                                    response_text = String(response.data, Charsets.UTF_8)
                                } catch (ex: Exception) {
                                    throw Exception("No se ha podido recuperar la respuesta de la API. Error: " + response_status)
                                }

                            } else if (result is Result.Success) {
                                data_ok = true
                                // A successful reply arrives as parsed JSON and is read back here
                                // as its raw text.
                                response_text = result.get().content

                            }
                            println(response_text)

                            // An empty body, such as a failure with no content, is reported as no
                            // reply from the server.
                            if (response_text == "") {
                                throw  Exception("No se ha recibido respuesta. Comprueba que tenga conexión con el servidor")
                            }
                            // Values are read from a generic map through string templates, so a
                            // missing key becomes the text "null". That is why "null" is compared
                            // below, and why the fallback order is message, then error, then the
                            // generic string resource.
                            val map = Gson().fromJson(response_text, MutableMap::class.java)
                            responseMessage = "${map["message"]}"
                            if (responseMessage == null || responseMessage == "" || responseMessage == "null") {
                                responseMessage = "${map["error"]}"
                            }
                            if (responseMessage == null || responseMessage == "" || responseMessage == "null") {
                                responseMessage = getString(R.string.error_desconocido)
                            }
                            // A successful HTTP reply counts as valid only if its ok field prints
                            // as "true". For example, {"ok":false,"message":"..."} is shown as a
                            // rejection with the server's message.
                            if (data_ok == true) {
                                if ("${map["ok"]}" != "true") data_ok = false
                            }

                            procesaRespuestaQR(data_ok, responseMessage)

                            spinner.visibility = View.GONE

                        }
                    }catch (ex: Exception) {
                        // Also reached by Gson parse errors when the body is not JSON, so those
                        // show the same red error text and toast.
                        spinner.visibility = View.GONE
                        ex.printStackTrace()
                        var message: String = "Error al validar el QR: " + ex.message

                        var toast = Toast.makeText(this
                            ,  Html.fromHtml(getHtmlTextMessage(message))
                            , Toast.LENGTH_LONG)

                        toast.show()

                        textResult.setBackgroundColor(error_color)
                        textResult.text = Html.fromHtml(getHtmlTextMessage(message))
                    }
                }
        }catch(ex : Exception) {

            // Errors raised before the request is sent. Here the spinner is looked up again
            // because the one in the try block is out of scope.
            ex.printStackTrace()

            var message: String = "Error al validando el QR: " + ex.message

            var toast = Toast.makeText(this
                ,  Html.fromHtml(getHtmlTextMessage(message))
                , Toast.LENGTH_LONG)

            var spinner : RelativeLayout = findViewById<RelativeLayout>(R.id.loadingSpinner)
            spinner.visibility = View.GONE

            toast.show()

            textResult.setTextColor(blank_color)
            textResult.setBackgroundColor(error_color)
            textResult.text = Html.fromHtml("<b>"+message+"</b>")
        }
    }

    /**
     * Colours the result view green or red, shows the message as a centred bold toast, and updates
     * the counter only for accepted tickets.
     */
    internal fun procesaRespuestaQR(ok: Boolean, message: String) {
        val textResult = findViewById<TextView>(R.id.textResult)

        textResult.setTextColor(blank_color)
        if(ok) {
            textResult.setBackgroundColor(success_color)
        }else{
            textResult.setBackgroundColor(error_color)
        }

        var toast = Toast.makeText(this
            ,  Html.fromHtml(getHtmlTextMessage(message))
            , Toast.LENGTH_LONG)

        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()

        if(ok) {
            // For an accepted ticket, the result view shows the running total instead of the
            // server message. For example, the third accepted scan shows the label followed by 3
            // in both text views.
            entradas_validadas += 1

            val entradasValidadasText = findViewById<TextView>(R.id.entradasValidadas)
            entradasValidadasText.setBackgroundColor(success_color)
            entradasValidadasText.text = (
                    getString(R.string.entradas_validadas)
                            +" "
                            + entradas_validadas
                    );

            textResult.setTextColor(blank_color)
            textResult.text = (
                    getString(R.string.entradas_validadas)
                            +" "
                            + entradas_validadas
                    );
        }else{
            textResult.setTextColor(blank_color)
            textResult.text = message
        }
    }

    internal fun getHtmlTextMessage(message: String) : String {
        // The message is placed into the HTML as it is, so any markup inside it is also
        // interpreted by Html.fromHtml.
        return "<font color='"+white_color+"'><b>"+message+"</b></font>"
    }
}
