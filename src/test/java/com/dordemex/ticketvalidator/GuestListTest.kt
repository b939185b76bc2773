package com.dordemex.ticketvalidator

import android.graphics.Color
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuestListTest {
    @get:Rule val server = TicketServerRule()

    /** Opens the guest list from the main screen's button, as the door staff does. */
    private fun openList(): GuestsListActivity {
        settings("show_guest_list" to true)
        val main = launchMain()
        main.findViewById<View>(R.id.btnGuests).performClick()
        return Robolectric.buildActivity(GuestsListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Each row's cells as text, once the server's guests are in. */
    private fun rows(list: GuestsListActivity): List<List<String>> {
        val table = list.findViewById<TableLayout>(R.id.tableLayout)
        waitUntil { table.childCount > 1 }
        return (0 until table.childCount).map { r ->
            val row = table.getChildAt(r) as TableRow
            (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
        }
    }

    private fun tap(list: GuestsListActivity, guest: String, button: String) {
        val table = list.findViewById<TableLayout>(R.id.tableLayout)
        val row = (1 until table.childCount).map { table.getChildAt(it) as TableRow }
            .first { (it.getChildAt(0) as TextView).text == guest }
        (2 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == button }.performClick()
    }

    /** After an ok the activity finishes and starts itself again, which reloads from the server. */
    private fun reloaded(list: GuestsListActivity): GuestsListActivity {
        waitUntil { list.isFinishing }
        return Robolectric.buildActivity(GuestsListActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    private fun log(list: GuestsListActivity): TextView {
        val textLog = list.findViewById<TextView>(R.id.textLog)
        waitUntil { textLog.text.isNotEmpty() }
        assertEquals(Color.RED, backgroundOf(textLog))
        return textLog
    }

    @Test
    fun guestListShowsTheRestaurantsGuests() {
        assertEquals(
            listOf(
                listOf("Nombre", "Pax", "", ""),
                listOf("Ana García", "3.0", "Validar\ntodos", "Validar\n1 pax"),
                listOf("Luis Pérez", "2.0", "Validar\ntodos", "Validar\n1 pax")),
            rows(openList()))
    }

    @Test
    fun validatingOnePaxOrAllReloadsTheList() {
        var list = openList()
        rows(list)
        tap(list, "Ana García", "Validar\n1 pax")
        list = reloaded(list)
        assertEquals(listOf("Ana García", "2.0"), rows(list)[1].take(2))

        tap(list, "Luis Pérez", "Validar\ntodos")
        list = reloaded(list)
        assertEquals(listOf("Nombre", "Ana García"), rows(list).map { it[0] })
    }

    @Test
    fun noGuestsApiErrorsAndRefusedValidationsShowInRed() {
        settings("restaurant" to "2")
        val other = openList()
        rows(other)
        settings("restaurant" to "9")
        assertTrue(log(openList()).text.contains("No se han recuperado invitados para la fecha actual"))

        settings("restaurant" to "2", "api_key" to "OTRA")
        assertTrue(log(openList()).text.contains("Error devuelto por la API: Credenciales no válidas"))

        // a second door validates Marta's pax first: the stale row is refused
        settings("api_key" to "KEY")
        val first = openList()
        tap(first, "Marta Ruiz", "Validar\ntodos")
        reloaded(first)
        tap(other, "Marta Ruiz", "Validar\n1 pax")
        assertEquals("Error al registrar el invitado: El invitado no tiene pax por validar", log(other).text.toString())

        // with the server gone the error shows and the spinner goes
        server.server.stop()
        tap(other, "Marta Ruiz", "Validar\ntodos")
        waitUntil { other.findViewById<View>(R.id.loadingSpinner).visibility == View.GONE }
        assertTrue(log(other).text.startsWith("Error al registrar el invitado: "))
    }
}
