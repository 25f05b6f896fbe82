package com.torderel.app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torderel.app.AppTestBase
import com.torderel.app.waitFor
import com.torderel.app.R
import com.torderel.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ArticlesActivityTest : AppTestBase() {

    private fun launch(): ArticlesActivity {
        signIn()
        val activity = Robolectric.buildActivity(ArticlesActivity::class.java).setup().get()
        waitFor { server.requestCount == 1 && Session.articles.isNotEmpty() }
        return activity
    }

    private val ArticlesActivity.list get() = findViewById<RecyclerView>(R.id.list)

    @Test
    fun listShowsTheFirstPageAndLoadsMoreFromTheFooter() {
        val video = article(2, embed = "https://www.youtube.com/embed/abcdefghijk",
            extra = ""","author":"Chan","position_seconds":300,"duration_seconds":600""")
        reply(page(article(1), video, hasMore = true, cursor = "c1"))
        val activity = launch()
        waitFor { activity.list.adapter!!.itemCount == 3 }
        assertEquals("Unread (2+)", activity.supportActionBar!!.title)
        val row = activity.list.row(1)
        assertEquals("50% watched", row.findViewById<TextView>(R.id.watchedLabel).text)
        assertEquals("▶ Chan", row.findViewById<TextView>(R.id.author).text)

        reply(page(article(2), article(3)))
        activity.list.row(2).findViewById<View>(R.id.loadMoreButton).performClick()
        waitFor { Session.articles.size == 3 }
        assertEquals(3, activity.list.adapter!!.itemCount)
        assertEquals("Unread (3)", activity.supportActionBar!!.title)
        request()
        assertTrue(request().path!!.endsWith("limit=50&page_token=c1"))
    }

    @Test
    fun toggleReloadsTheScopeWithReadArticles() {
        reply(page(article(1)))
        val activity = launch()
        reply(page(article(1), article(5)))
        shadowOf(activity).clickMenuItem(R.id.action_toggle_all)
        waitFor { Session.articles.size == 2 }
        assertTrue(Session.showAll)
        request()
        assertEquals("/articles?unread_only=false&tag_id=0&limit=50", request().path)
    }

    @Test
    fun markAllReadAfterConfirmEmptiesTheUnreadList() {
        reply(page(article(1), hasMore = true, cursor = "c"))
        val activity = launch()
        reply()
        shadowOf(activity).clickMenuItem(R.id.action_mark_all)
        confirm()
        waitFor { Session.articles.isEmpty() }
        assertFalse(Session.hasMore)
        request()
        val sent = request()
        assertEquals("/articles/read_all", sent.path)
        assertEquals("""{"tag_id":0}""", sent.body.readUtf8())
        val empty = activity.findViewById<TextView>(R.id.empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.all_caught_up), empty.text)
    }

    @Test
    fun logOutForgetsTheTokensAndReturnsToLogin() {
        reply(page(article(1)))
        val activity = launch()
        reply()
        shadowOf(activity).clickMenuItem(R.id.action_logout)
        waitFor { activity.isFinishing }
        val login = started(activity)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("force", false))
        assertFalse(store.isLoggedIn)
        request()
        assertEquals("/auth/logout", request().path)
    }
}
