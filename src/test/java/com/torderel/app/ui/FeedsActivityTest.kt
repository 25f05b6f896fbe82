/*
 * Robolectric tests for the feed list screen, run against the mock server from the base class.
 * launch() signs in, queues the feed list, waits for both rows and then takes that first GET off
 * the request log. After that, request() and server.requestCount only reflect what each test
 * triggers. Each reply is queued before the action that sends its request, in the order the
 * activity sends them.
 */
package com.torderel.app.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torderel.app.AppTestBase
import com.torderel.app.waitFor
import com.torderel.app.R
import com.torderel.app.api.Session
import com.torderel.app.model.Article
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FeedsActivityTest : AppTestBase() {

    /**
     * Fixture with two feeds: the second has no counts but has last_error, so its meta line shows
     * the error in place of kind, count and URL.
     */
    private val feeds = """{"feeds":[
        {"id":1,"title":"Blog","url":"https://b.example/rss","kind":"rss","unread_count":2,"article_count":5},
        {"id":2,"title":"Broken","url":"https://x.example/","kind":"atom","last_error":"HTTP 404"}]}"""

    private fun launch(): FeedsActivity {
        signIn()
        reply(feeds)
        val activity = Robolectric.buildActivity(FeedsActivity::class.java).setup().get()
        // Loading runs asynchronously, so the test polls until both rows exist before it consumes
        // the initial GET.
        waitFor { activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 2 }
        request()
        return activity
    }

    /**
     * Opens the add dialog from the menu, types the URL and confirms, which is what sends the
     * subscribe request.
     */
    private fun add(activity: FeedsActivity, url: String) {
        shadowOf(activity).clickMenuItem(R.id.action_add)
        dialog().findViewById<EditText>(R.id.url).setText(url)
        confirm()
    }

    @Test
    fun listsFeedsAndSubscribesByUrl() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The meta line is built from the upper-cased kind, article_count and url; unread_count
        // does not appear in it.
        assertEquals("RSS · 5 articles · https://b.example/rss", list.row(0).findViewById<TextView>(R.id.meta).text)
        assertEquals("Error: HTTP 404", list.row(1).findViewById<TextView>(R.id.meta).text)

        // The first reply answers the POST and the second answers the list reload that follows it.
        reply("""{"title":"News","new_articles":4,"already_subscribed":false}""")
        reply(feeds)
        add(activity, " https://n.example/feed ")
        // Three requests: the initial GET, the POST and the reload.
        waitFor { server.requestCount == 3 }
        val sent = request()
        assertEquals("POST /feeds", "${sent.method} ${sent.path}")
        // The body holds the trimmed URL with its slashes escaped, as JSONObject writes them.
        assertEquals("""{"url":"https:\/\/n.example\/feed"}""", sent.body.readUtf8())
        assertEquals("Subscribed to News (4 articles)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blankUrlSendsNothingAndARepeatIsNamed() {
        val activity = launch()
        add(activity, "   ")
        // The count is still 1, the initial load, so a whitespace-only URL is rejected before any
        // request is sent.
        assertEquals(1, server.requestCount)

        // already_subscribed true gives the "Already subscribed" toast instead of the count
        // message.
        reply("""{"title":"Blog","new_articles":0,"already_subscribed":true}""")
        reply(feeds)
        add(activity, "https://b.example/rss")
        waitFor { ShadowToast.getTextOfLatestToast() == "Already subscribed" }
    }

    @Test
    fun longPressUnsubscribesAfterConfirmAndDropsTheFeedsArticles() {
        // Only the second article is moved to feed 2; the assertion at the end expects the first
        // one to be removed along with feed 1.
        Session.articles = mutableListOf(
            Article.fromJson(JSONObject(article(1))), Article.fromJson(JSONObject(article(2)).put("feed_id", 2)))
        val activity = launch()
        activity.findViewById<RecyclerView>(R.id.list).row(0).performLongClick()
        // Empty reply for the DELETE, then an empty feed list for the reload; both are queued
        // before confirm() sends the request.
        reply()
        reply("""{"feeds":[]}""")
        confirm()
        waitFor { activity.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        // This is the DELETE, because launch() already consumed the initial GET.
        assertEquals("DELETE /feeds/1", request().let { "${it.method} ${it.path}" })
        assertEquals(listOf(2L), Session.articles.map { it.id })
        assertTrue(activity.findViewById<View>(R.id.progress).visibility == View.GONE)
    }
}
