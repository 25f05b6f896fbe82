/*
 * Robolectric tests for the reader, which pages through Session.articles starting at
 * EXTRA_POSITION. An article with a URL is loaded straight into the WebView. One without a URL, or
 * a video, is rendered as generated HTML through loadDataWithBaseURL. Marking done updates Session
 * at once and moves on, then undoes only the read flag if the request fails. On the last loaded
 * item it fetches the next page. Videos report their position through a JavaScript bridge, and
 * external links, mailto links and fullscreen are handled by the WebView clients.
 */
package com.torderel.app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.torderel.app.AppTestBase
import com.torderel.app.waitFor
import com.torderel.app.R
import com.torderel.app.api.Session
import com.torderel.app.model.Article
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReaderActivityTest : AppTestBase() {

    /**
     * Video fixture with an embed URL, a summary holding a handle and a bare URL, and a saved
     * position of 30 seconds, all checked in the rendered page below.
     */
    private val video = article(1, embed = "https://www.youtube.com/embed/abcdefghijk",
        extra = ""","summary":"By @chan_tv see https://x.example/a.","position_seconds":30""")

    /**
     * Articles are put straight into Session, so the reader starts with no list request; position
     * selects the first article shown.
     */
    private fun open(vararg items: String, position: Int = 0): ReaderActivity {
        signIn()
        Session.articles = items.map { Article.fromJson(JSONObject(it)) }.toMutableList()
        val intent = Intent(app, ReaderActivity::class.java).putExtra(ReaderActivity.EXTRA_POSITION, position)
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
    }

    private val ReaderActivity.web get() = shadowOf(findViewById<WebView>(R.id.web))
    private val ReaderActivity.shown get() = findViewById<TextView>(R.id.title).text.toString()
    private fun ReaderActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun articlesPagesAndStripButtons() {
        // Article 1 has a URL and is loaded directly; article 2 has an empty URL, so its title and
        // summary are rendered as HTML.
        val a = open(article(1), article(2, url = ""))
        assertEquals("https://site.example/1", a.web.lastLoadedUrl)
        a.click(R.id.skipButton)
        assertEquals("Article 2", a.shown)
        assertTrue(a.web.lastLoadDataWithBaseURL.data.contains("<h2>Article 2</h2><p>Summary 2</p>"))
        a.click(R.id.prevButton)
        assertEquals("Article 1", a.shown)
        a.click(R.id.openButton)
        // Open starts a view intent for the current article, which prev has set back to article 1.
        assertEquals(Uri.parse("https://site.example/1"), shadowOf(a).nextStartedActivity.data)
        a.findViewById<View>(R.id.title).performLongClick()
        // A long press on the title toasts the feed title and the article title on two lines.
        assertEquals("Blog\nArticle 1", ShadowToast.getTextOfLatestToast())
        a.click(R.id.closeButton)
        assertTrue(a.isFinishing)
    }

    @Test
    fun doneMarksReadAndAdvancesAndANetworkErrorRevertsTheMark() {
        // Only the read call for article 1 is routed; the second done is expected to end in a
        // network error.
        route("POST /articles/1/read" to ok())
        val a = open(article(1), article(2), article(3))
        a.click(R.id.doneButton)
        // The reader advances before the response arrives, so the next article shows at once.
        assertEquals("Article 2", a.shown)
        assertEquals("""{"read":true}""", request().body.readUtf8())
        assertTrue(Session.articles[0].isRead)

        a.click(R.id.doneButton)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Network error") == true }
        // The failed call reverts article 2's read flag, but the reader stays on article 3.
        assertFalse(Session.articles[1].isRead)
        assertEquals("Article 3", a.shown)
    }

    @Test
    fun doneOnTheLastLoadedItemLoadsTheNextPage() {
        route("POST /articles/1/read" to ok(), "GET /articles?" to ok(page(article(2))))
        val a = open(article(1))
        // Set after opening, so done on the only loaded article triggers a fetch with cursor c1.
        Session.hasMore = true
        Session.nextCursor = "c1"
        a.click(R.id.doneButton)
        waitFor { a.shown == "Article 2" }
        assertEquals(2, Session.articles.size)
    }

    @Test
    fun videoPositionIsSavedAndTheLastSecondsFinishTheVideo() {
        route("POST /articles/1/position" to ok(), "POST /articles/1/read" to ok())
        val a = open(video, article(2))
        val page = a.web.lastLoadDataWithBaseURL
        assertEquals(store.baseUrl + "/", page.baseUrl)
        // position_seconds 30 is shown as 0:30, and the video id is the last path segment of the
        // embed URL.
        assertTrue(page.data.contains("Resuming at 0:30") && page.data.contains("videoId:'abcdefghijk'"))
        // An @handle in the summary becomes a link to that channel.
        assertTrue(page.data.contains("<a href='https://www.youtube.com/@chan_tv'"))
        // A bare URL becomes a styled link with an arrow, and the trailing period stays outside
        // the link.
        assertTrue(page.data.contains("<a href='https://x.example/a' style='color:#7DD3FC;word-break:break-all'>https://x.example/a ↗</a>."))

        val bridge = a.web.getJavascriptInterface("TordeRel") as ReaderActivity.PositionBridge
        // The position is stored locally and posted with the duration.
        bridge.savePosition(100, 600)
        assertEquals(100, Session.articles[0].positionSeconds)
        assertEquals("""{"seconds":100,"duration":600}""", request().body.readUtf8())
        // 585 of 600 leaves 15 seconds, which counts as finished: the position resets to 0, the
        // article is marked read and the reader advances.
        bridge.savePosition(585, 600)
        assertEquals(0, Session.articles[0].positionSeconds)
        assertTrue(Session.articles[0].isRead)
        assertEquals("Article 2", a.shown)
    }

    @Test
    fun videoLinksAskBeforeLeavingAndBackLeavesFullscreen() {
        val a = open(video)
        val web = a.findViewById<WebView>(R.id.web)
        // Calls the WebViewClient directly with a main-frame GET made by a user gesture.
        fun go(url: String) = a.web.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // An http link is claimed (true) but starts nothing until the dialog is confirmed.
        assertTrue(go("https://news.example/story"))
        assertEquals(null, shadowOf(a).nextStartedActivity)
        confirm()
        assertEquals("https://news.example/story", shadowOf(a).nextStartedActivity.dataString)
        // A mailto link opens at once, with no dialog.
        assertTrue(go("mailto:ann@example.org"))
        assertEquals("mailto:ann@example.org", shadowOf(a).nextStartedActivity.dataString)

        var hidden = false
        // Entering fullscreen hides the button strip; the callback records when fullscreen is
        // left.
        a.web.webChromeClient.onShowCustomView(View(a), WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(View.GONE, a.findViewById<View>(R.id.strip).visibility)
        // Back while in fullscreen leaves fullscreen and brings the strip back instead of
        // finishing the activity.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(hidden)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.strip).visibility)
        assertFalse(a.isFinishing)
    }
}
