package com.torderel.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (see README), not part of the default test run: does the host's part for the app's
 * launcher activity, signs in with -Dserver, -Demail and -Dpassword (-Dregister=true creates the
 * account), opens the screen that the app starts next and prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val login = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        if (!login.isFinishing) {
            login.findViewById<EditText>(R.id.serverUrl).setText(System.getProperty("server"))
            login.findViewById<EditText>(R.id.email).setText(System.getProperty("email"))
            login.findViewById<EditText>(R.id.password).setText(System.getProperty("password"))
            val button = if (System.getProperty("register") == "true") R.id.registerButton else R.id.loginButton
            login.findViewById<View>(button).performClick()
            val error = login.findViewById<TextView>(R.id.error)
            waitFor { login.isFinishing || error.visibility == View.VISIBLE }
            check(login.isFinishing) { "Sign-in failed: ${error.text}" }
        }
        val screen = launch(shadowOf(login).nextStartedActivity)
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitFor { list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount }
        println("== ${screen.title} ==")
        for (i in 0 until list.childCount) println(texts(list.getChildAt(i)).joinToString("  |  "))
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
