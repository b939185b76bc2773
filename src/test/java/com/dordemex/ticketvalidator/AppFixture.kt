package com.dordemex.ticketvalidator

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import com.github.kittinunf.fuel.core.FuelManager
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ticketserver.TicketServer
import java.nio.file.Path

/** The stub ticket server on a free loopback port, with the app's settings pointing at it. */
class TicketServerRule : ExternalResource() {
    lateinit var server: TicketServer

    override fun before() {
        FuelManager.instance.reset()
        server = TicketServer(0, Path.of("stubs/tickets.txt"), "KEY", "portero", "secreto")
        server.start()
        settings("url_servidor" to server.url(), "api_key" to "KEY", "restaurant" to "1")
    }

    override fun after() = server.stop()
}

fun settings(vararg values: Pair<String, Any>) {
    val editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
    for ((key, value) in values) {
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
    }
    editor.commit()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Launches the manifest's launcher activity, as the phone does. */
fun launchMain(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val launcher = Class.forName(intent.component!!.className).asSubclass(MainActivity::class.java)
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/** Fuel answers on the main looper: runs it until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out waiting for the server's answer", condition())
}

fun backgroundOf(view: View) = (view.background as ColorDrawable).color
