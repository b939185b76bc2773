/*
 * Shows today's guest list for the restaurant code stored in preferences and lets staff validate
 * each guest through a REST API. onCreate calls showGuestsList, which builds the table header and
 * starts an asynchronous Fuel GET; its callback parses the JSON and hands the array to
 * processResponse, which adds one row per guest. Each row's two buttons call sendValidated, which
 * sends a PUT and passes the outcome to procesaRespuestaValidate. The spinner, the textLog banner
 * and the toasts are the shared views that every step updates, and a successful validation
 * restarts the activity so the list reloads.
 */
package com.dordemex.ticketvalidator

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPut
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap

/**
 * Screen with a guest table whose rows trigger validation calls, with results reported through the
 * textLog banner and centred toasts.
 */
class GuestsListActivity : AppCompatActivity() {
	/**
	 * Hex text inserted into the font tag built by getHtmlTextMessage, so every message renders in
	 * white bold text.
	 */
	private var white_color = "#FFFFFF"
	val success_color = Color.rgb(38, 151, 8)
	val error_color = Color.rgb(255, 0, 0)
	private val blank_color = Color.WHITE

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.guests_list_activity)

		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.commit()
		}

		showGuestsList()
	}

	/**
	 * The header is added before the request starts, so it appears even when loading fails; the
	 * guest rows are added later from the callback.
	 */
	private fun showGuestsList() {
		val loadingSpinner = findViewById<RelativeLayout>(R.id.loadingSpinner)
		createTableHeader()
		val textLog = findViewById<TextView>(R.id.textLog)
		textLog.setTextColor(blank_color)
		textLog.text = ""

		try {
			val preferences = PreferenceManager.getDefaultSharedPreferences(this)
			// Falls back to "0" when no restaurant has been saved, and the request is still sent
			// with that value.
			val restaurant_code = preferences.getString("restaurant", "0")

			("/api/ElementoGestion/Invitado/current").httpGet(
				listOf(
					"restaurant" to restaurant_code
				)
			)
				.jsonBody("")
				.responseJson { request, response, result ->
					try {
						// Fix exception "java.net.ConnectException: failed to connect to (UNRESOLVED)"
						val err = result.component2()
						// Connection failures are rethrown before the response is read, so the
						// outer handler in this callback shows the network message rather than a
						// parse error on an empty body.
						val err_message = err?.message?.lowercase()
						if(err_message?.startsWith("failed to connect to") == true)
							throw Exception(err_message.toString())

						var status_code = 0
						var response_string: String

						// A failed request can still carry a JSON body, so the status and body are
						// read here and parsed below like a normal reply.
						if (result is Result.Failure) {
							try {
								status_code = response.statusCode
								response_string = response.data.toString(Charsets.UTF_8)
							} catch (ex: Exception) {
								throw Exception("No se ha podido recuperar la respuesta de la API. Error: $status_code")
							}
						} else {
							response_string = result.get().content
						}

						loadingSpinner.visibility = View.GONE

						// An array body means guests were returned; any exception on this path,
						// including the empty-list one below, ends in the catch, which reads the
						// same text again as a JSON object.
						try {
							// Convert response from Array
							val arrayListResponse = Gson().fromJson(response_string, List::class.java)

							processResponse(arrayListResponse)

							// The check runs after processResponse, so with an empty array the
							// table keeps only its header.
							if (arrayListResponse.size == 0)
								throw Exception("No se han recuperado invitados para la fecha actual")
						} catch (ex: Exception) {
							// Convert response from LinkedTreeMap
							val objectResponse = Gson().fromJson(response_string, LinkedTreeMap::class.java) as LinkedTreeMap<String, Any?>

							// An object body is read through its "error" key.
							val error_message = objectResponse["error"].toString()

							if (objectResponse.size == 0)
								throw Exception("No se han recuperado invitados para la fecha actual")

							if (error_message != null && error_message != "")
								throw Exception("Error devuelto por la API: $error_message")
						}
					} catch (ex: Exception) {
						// Every failure in the callback ends here: the spinner is hidden, the
						// message is shown in a centred toast, and the same text is shown in the
						// red textLog banner.
						loadingSpinner.visibility = View.GONE

						ex.printStackTrace()

						val error_message = "Error al recuperar los datos de los invitados: " + ex.message
						val text = Html.fromHtml(getHtmlTextMessage(error_message))
						val toast2 = Toast.makeText(this, text, Toast.LENGTH_LONG)
						toast2.setGravity(Gravity.CENTER, 0, 0)
						toast2.show()

						textLog.setBackgroundColor(error_color)
						textLog.text = Html.fromHtml("<b>" + error_message + "</b>")
					}
				}


		} catch (ex: Exception) {
			loadingSpinner.visibility = View.GONE

			ex.printStackTrace()

			val error_message = "Error al recuperar los datos de los invitados: " + ex.message
            val text = Html.fromHtml(getHtmlTextMessage(error_message))
            val toast2 = Toast.makeText(this, text, Toast.LENGTH_LONG)
            toast2.setGravity(Gravity.CENTER, 0, 0)
            toast2.show()

            textLog.setBackgroundColor(error_color)
			textLog.text = Html.fromHtml(getHtmlTextMessage(error_message))
		}
	}

	/**
	 * Adds four header cells, one for each column that processResponse fills: name, pax and two
	 * empty headers above the buttons.
	 */
	private fun createTableHeader() {
		val rowLayoutParams = TableRow.LayoutParams(
			TableLayout.LayoutParams.FILL_PARENT,
			TableLayout.LayoutParams.FILL_PARENT, 1.0f
		)
		val tableLayout = findViewById<TableLayout>(R.id.tableLayout)

		// Begin Header
		val context: Context = this
		val newTableRow = TableRow(context)
		newTableRow.setPadding(10, 10, 10, 10)
		// The ARGB literal is a Long because its alpha byte puts it above Int.MAX_VALUE, so toInt
		// is needed to pass it as a colour.
		newTableRow.setBackgroundColor(0xff51b435.toInt())
		newTableRow.layoutParams = rowLayoutParams

		val newTextView = TextView(context)
		newTextView.text = "Nombre"
		newTextView.layoutParams = rowLayoutParams
		newTableRow.addView(newTextView)

		val newTextView2 = TextView(context)
		newTextView2.text = "Pax"
		newTextView2.gravity = Gravity.START
		newTextView2.layoutParams = rowLayoutParams
		newTableRow.addView(newTextView2)

		val newTextView4 = TextView(context)
		newTextView4.text = ""
		newTextView4.layoutParams = rowLayoutParams
		newTableRow.addView(newTextView4)

		val newTextView5 = TextView(context)
		newTextView5.text = ""
		newTextView5.layoutParams = rowLayoutParams
		newTableRow.addView(newTextView5)

		tableLayout.addView(newTableRow)
		// End of Header
	}

	/**
	 * Turns each element of the parsed array into a table row with a name cell, a pax cell and two
	 * validation buttons.
	 */
	fun processResponse(jsonArray: List<*>) {
		val iterator = jsonArray.listIterator()

		val rowLayoutParams = TableRow.LayoutParams(
			TableLayout.LayoutParams.FILL_PARENT,
			TableLayout.LayoutParams.FILL_PARENT, 1.0f
		)
		// The fixed width of 300 gives the name column a base size before the 1.0 weight shares
		// out the rest of the row.
		val nameLayoutParams = TableRow.LayoutParams(
			300,
			TableLayout.LayoutParams.FILL_PARENT, 1.0f
		)

		val cellLayoutParams = TableRow.LayoutParams(
			TableLayout.LayoutParams.FILL_PARENT,
			TableLayout.LayoutParams.FILL_PARENT,
			1f
		)
		val buttonLayoutParams = TableRow.LayoutParams(
			TableLayout.LayoutParams.FILL_PARENT,
			TableLayout.LayoutParams.FILL_PARENT, 1.0f
		)
		val tableLayout = findViewById<TableLayout>(R.id.tableLayout)

		while (iterator.hasNext()) {
			var aMap = iterator.next()
			// Cast element to LinkedTreeMap
			aMap = aMap as LinkedTreeMap<String, Any?>

			val empresa = aMap["empresa"].toString()
			val restaurante = aMap["restaurante"].toString()
			val codigo = aMap["codigo"].toString()
			val nombre = aMap["nombre"].toString()
			// Gson reads JSON numbers as Double, so a pax_total of 4 is shown as "4.0", and a
			// missing key becomes the text "null".
			val pax_total = aMap["pax_total"].toString()

			// Begin Table row
			val context: Context = this
			val newTableRow = TableRow(context)
			newTableRow.setPadding(10, 10, 10, 10)
			newTableRow.layoutParams = rowLayoutParams

			// Begin Cell data
			val nameTextView = TextView(context)
			nameTextView.text = nombre
			nameTextView.gravity = Gravity.CENTER_VERTICAL
			nameTextView.layoutParams = nameLayoutParams

			val paxTextView = TextView(context)
			paxTextView.text = pax_total
			paxTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
			paxTextView.gravity = Gravity.CENTER
			paxTextView.gravity = Gravity.CENTER_VERTICAL
			paxTextView.layoutParams = cellLayoutParams
			// End of Cell data

			// Begin Buttons Validate
			val button = Button(context)
			button.text = "Validar\ntodos"
			button.layoutParams = buttonLayoutParams

			// The lambda captures this row's empresa, restaurante and codigo, so each button
			// validates its own guest.
			button.setOnClickListener {
				println("validateGuest: $empresa $restaurante $codigo")

				sendValidated(empresa, restaurante, codigo, tableLayout, newTableRow, "S", "N")
			}
			// End of Validate

			// Begin Validar 1 pax
			val button1pax = Button(context)
			button1pax.text = "Validar\n1 pax"
			button1pax.layoutParams = buttonLayoutParams

			button1pax.setOnClickListener {
				println("validateGuest1Pax: $empresa $restaurante $codigo")

				// The flags are the reverse of the other button's: validated is "N" and
				// validar_1_pax is "S".
				sendValidated(empresa, restaurante, codigo, tableLayout, newTableRow, "N", "S")
			}
			// End of Validar 1 pax

			newTableRow.addView(nameTextView)
			newTableRow.addView(paxTextView)
			newTableRow.addView(button)
			newTableRow.addView(button1pax)
			// End of Buttons Validate

			// End of Table row

			// Add Table row to layout
			tableLayout.addView(newTableRow)
		}
	}

	fun sendValidated(empresa: String, restaurante: String, codigo: String, table: TableLayout, row: TableRow, validated: String = "S", validar_1_pax: String = "N") {
		val textLog = findViewById<TextView>(R.id.textLog)
		textLog.setTextColor(blank_color)

		val loadingSpinner = findViewById<RelativeLayout>(R.id.loadingSpinner)
		loadingSpinner.visibility = View.VISIBLE
		println("sendValidated")

		try {
			val formulario = LinkedHashMap<String, String>()
			formulario["validated"] = validated
			formulario["validar_1_pax"] = validar_1_pax

			val gson = Gson()
			val formulario_json = gson.toJson(formulario).toString()

			var error_message = ""

			println(formulario_json)

			("/api/ElementoGestion/Invitado/validate-guest/$empresa/$restaurante/$codigo").httpPut()
				.jsonBody(formulario_json)
				.responseJson { request, response, result ->
					try {

						var status_code = 0
						var response_string = ""

						var request_success = true

						if (result is Result.Failure) {
							request_success = false
							try {
								status_code = response.statusCode
							} catch (ex: Exception) {
								throw Exception("No se ha podido recuperar la respuesta de la API. Error: $status_code")
							}

							try {
								response_string = response.data.toString(Charsets.UTF_8)
							} catch (ex: Exception) {
								throw Exception("No se ha podido recuperar la respuesta de la API. Error: $status_code")
							}

						} else {
							response_string = result.get().content
						}

						// The reply must be a JSON object, whether the request succeeded or
						// failed; any other body throws and ends in the catch below.
						val res_map = Gson().fromJson(response_string, MutableMap::class.java) as MutableMap<String, Any?>

						// toString turns a missing key into "null", so the text picked is
						// "message", then "error", then the error_desconocido string. For example,
						// {"ok":false,"error":"X"} gives "X".
						error_message = res_map["message"].toString()

						if(error_message == null || error_message == "" || error_message == "null") {
							error_message = res_map["error"].toString()
						}

						if(error_message == null || error_message == "" || error_message == "null") {
							error_message = getString(R.string.error_desconocido)
						}

						var ok = false

						// Si ha habido una respuesta positiva de la petición y el campo ok viene con valor = "true", se recarga la pantalla
						if (request_success && res_map["ok"].toString() == "true") {
							finish()
							// Restarting with the same intent runs onCreate again, which fetches
							// the guest list again.
							startActivity(intent)

							// Ticket validado correctamente
							ok = true
						}

						// This call throws when ok is false, so the two lines below run only after
						// a success.
						procesaRespuestaValidate(ok, error_message)

						textLog.setBackgroundColor(success_color)
						textLog.text = Html.fromHtml(getHtmlTextMessage(error_message))
					} catch(ex: Exception) {
						// Also receives the exception that procesaRespuestaValidate raises, so a
						// rejected validation shows "Error al registrar el invitado: " followed by
						// the server message.
						loadingSpinner.visibility = View.GONE
						ex.printStackTrace()

						val errorMsg = "Error al registrar el invitado: " + ex.message
						val text = Html.fromHtml(getHtmlTextMessage(errorMsg))
						val toast2 = Toast.makeText(
							this,
							text,
							Toast.LENGTH_LONG
						)

						textLog.setBackgroundColor(error_color)
						textLog.text = Html.fromHtml(getHtmlTextMessage(errorMsg))

						toast2.show()
					}
				}
		} catch (ex: Exception) {
			ex.printStackTrace()

			val errorMsg = "Error al registrar la entrada: " + ex.message
			val text = Html.fromHtml(getHtmlTextMessage(errorMsg))
			val toast2 = Toast.makeText(
				this,
				text,
				Toast.LENGTH_LONG
			)

			toast2.show()

			textLog.setBackgroundColor(error_color)
			textLog.text = Html.fromHtml(getHtmlTextMessage(errorMsg))
		}
	}

	@Throws(Exception::class)
	fun procesaRespuestaValidate(ok: Boolean, message: String) {
		val loadingSpinner = findViewById<RelativeLayout>(R.id.loadingSpinner)

		val textLog = findViewById<TextView>(R.id.textLog)
		// The banner is set to the error colour first and changed to success only when ok is true.
		textLog.setBackgroundColor(error_color)
		// Ticket inválido, no se ha validado
		if (ok) {
			textLog.setBackgroundColor(success_color)
		}

		val text = Html.fromHtml(getHtmlTextMessage(message))

		val toast2 = Toast.makeText(
			this,
			text,
			Toast.LENGTH_LONG
		)

		toast2.setGravity(Gravity.CENTER, 0, 0)
		toast2.show()

		loadingSpinner.visibility = View.GONE

		if (!ok) {
			throw Exception("$message")
		}

	}

	/**
	 * Wraps the message in bold inside a font tag with white_color, for display through
	 * Html.fromHtml.
	 */
	fun getHtmlTextMessage(message: String): String {
		return "<font color='" + white_color + "'><b>" + message + "</b></font>"
	}


}
