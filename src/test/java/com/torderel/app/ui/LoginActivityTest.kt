/*
 * Robolectric tests for the login screen. They cover sign-in, which posts the credentials, stores
 * the refresh token and e-mail, and finishes into the tags screen. They also cover register
 * validation and server error text, and the start-up path where an existing session skips the form
 * unless the intent carries force. fill() reaches the form through a view binding on the
 * activity's root view, so it edits the same widgets the activity reads.
 */
package com.torderel.app.ui

import android.content.Intent
import android.view.View
import com.torderel.app.AppTestBase
import com.torderel.app.waitFor
import com.torderel.app.R
import com.torderel.app.databinding.ActivityLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LoginActivityTest : AppTestBase() {

    /**
     * The default intent has no extras; the forced and expired case passes its own intent.
     */
    private fun launch(intent: Intent = Intent(app, LoginActivity::class.java)) =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    private fun fill(activity: LoginActivity, password: String): ActivityLoginBinding {
        val b = ActivityLoginBinding(activity.findViewById<View>(R.id.serverUrl).rootView)
        b.email.setText("ann@example.org")
        b.password.setText(password)
        return b
    }

    @Test
    fun signingInStoresTheTokensAndOpensTheTags() {
        val activity = launch()
        // Queued before the click, because the click sends the login request.
        reply("""{"access_token":"a1","refresh_token":"r1"}""")
        fill(activity, "secret").loginButton.performClick()

        // Finishing is the sign that navigation happened; the started intent and the request are
        // checked after it.
        waitFor { activity.isFinishing }
        assertEquals(TagsActivity::class.java.name, started(activity)!!.component!!.className)
        val sent = request()
        assertEquals("/auth/login", sent.path)
        assertEquals("""{"email":"ann@example.org","password":"secret"}""", sent.body.readUtf8())
        assertEquals("r1", store.refreshToken)
        assertEquals("ann@example.org", store.email)
    }

    @Test
    fun blankPasswordSendsNothingAndServerErrorsAreShown() {
        val activity = launch()
        val b = fill(activity, "")
        // With a blank password the error view appears and requestCount stays 0, so validation
        // happens before any network call.
        b.registerButton.performClick()
        assertEquals(View.VISIBLE, b.error.visibility)
        assertEquals(0, server.requestCount)

        // On a 409, the test expects the server's "error" text to be shown word for word in the
        // error view.
        reply("""{"error":"That e-mail already has an account"}""", 409)
        b.password.setText("secret")
        b.registerButton.performClick()
        waitFor { b.error.text == "That e-mail already has an account" }
        assertEquals("/auth/register", request().path)
    }

    @Test
    fun signedInGoesStraightToTheTagsUnlessForcedAndExpiryIsExplained() {
        signIn()
        val auto = launch()
        // When signed in, setup() already finishes the activity and starts the tags screen, with
        // no waiting needed.
        assertTrue(auto.isFinishing)
        assertEquals(TagsActivity::class.java.name, started(auto)!!.component!!.className)

        // force keeps the form open despite the session, and expired fills the error view with the
        // session_expired string.
        val forced = launch(Intent(app, LoginActivity::class.java).putExtra("force", true).putExtra("expired", true))
        val b = fill(forced, "")
        assertEquals(app.getString(R.string.session_expired), b.error.text.toString())
        // server.url("/") ends in a slash; the prefilled server field is expected to hold the same
        // URL without it.
        assertEquals(server.url("/").toString().trimEnd('/'), b.serverUrl.text.toString())
    }
}
