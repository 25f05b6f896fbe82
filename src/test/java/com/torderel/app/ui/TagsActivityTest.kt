/*
 * Robolectric tests for the tag list. Tapping a row writes the tag's id and name into Session as
 * the scope and starts the articles screen. The menu can switch Session to show all articles. A
 * refresh rejected with 401 sends the user to the login screen with the expired flag set. Both
 * tests sign in and queue the tags response before building the activity, because loading starts
 * during setup().
 */
package com.torderel.app.ui

import androidx.recyclerview.widget.RecyclerView
import com.torderel.app.AppTestBase
import com.torderel.app.waitFor
import com.torderel.app.R
import com.torderel.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TagsActivityTest : AppTestBase() {

    /**
     * Fixture that becomes three rows: "All unread", the Tech tag and "Untagged", so Tech is row
     * 1.
     */
    private val tags = """{"all":{"id":0,"name":"All unread","unread_count":3},
        "tags":[{"id":7,"name":"Tech","unread_count":2,"feed_count":2,"newest_at":1700000000}],
        "untagged":{"id":-1,"name":"Untagged","unread_count":1,"feed_count":1}}"""

    @Test
    fun tappingATagScopesTheSessionAndOpensItsArticles() {
        signIn()
        reply(tags)
        val activity = Robolectric.buildActivity(TagsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        waitFor { list.adapter!!.itemCount == 3 }

        val row = list.row(1)
        assertEquals("Tech", row.findViewById<android.widget.TextView>(R.id.name).text)
        // Only the first " · " segment is checked, the feed count; the rest of the meta line is
        // not asserted.
        assertEquals("2 feeds", row.findViewById<android.widget.TextView>(R.id.meta).text.split(" · ")[0])
        row.performClick()
        assertEquals(7, Session.scopeTagId)
        assertEquals("Tech", Session.scopeTitle)
        assertEquals(ArticlesActivity::class.java.name, started(activity)!!.component!!.className)
    }

    @Test
    fun allArticlesMenuShowsEverythingAndAnExpiredSessionGoesToLogin() {
        signIn()
        reply(tags)
        val activity = Robolectric.buildActivity(TagsActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_all_articles)
        assertEquals(true, Session.showAll)
        assertEquals(app.getString(R.string.all_articles), Session.scopeTitle)
        // Takes the articles-screen intent so that the later started() call returns the login
        // intent.
        started(activity)

        // Two 401 replies are queued; after them the test expects the activity to finish and open
        // login with expired set to true.
        reply("{}", 401)
        reply("{}", 401)
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        waitFor { activity.isFinishing }
        val login = started(activity)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(true, login.getBooleanExtra("expired", false))
    }
}
