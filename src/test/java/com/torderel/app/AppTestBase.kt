package com.torderel.app

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torderel.app.api.Session
import com.torderel.app.api.TokenStore
import com.torderel.app.model.Tag
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper, frames included, while the API calls run on their own threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/** Each test gets a fresh Session and a local scripted server that the app's TokenStore points at. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val server = MockWebServer()
    val app get() = RuntimeEnvironment.getApplication()
    val store: TokenStore get() = Session.api(app).store

    @Before
    fun startServer() {
        server.start()
        Session::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
        Session.setScope(Tag(Tag.ALL, "Unread", 0, 0))
        store.baseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    fun signIn() = store.saveTokens("access", "refresh")

    /** Queues one answer. */
    fun reply(body: String = "{}", status: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))

    /** Answers by path prefix ("POST /articles/1/read"), for requests that run side by side. */
    fun route(vararg answers: Pair<String, MockResponse>) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers.firstOrNull { "${request.method} ${request.path}".startsWith(it.first) }?.second
                    ?: MockResponse().setResponseCode(404).setBody("""{"error":"unscripted"}""")
        }
    }

    fun ok(body: String = "{}") = MockResponse().setBody(body)

    /** The next request, waited for. */
    fun request(): RecordedRequest = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS)!!

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun RecyclerView.row(position: Int) = run {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun confirm() {
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun article(id: Int, url: String = "https://site.example/$id", embed: String = "", extra: String = "") =
        """{"id":$id,"feed_id":1,"feed_title":"Blog","title":"Article $id","url":"$url","embed_url":"$embed",
            "summary":"Summary $id","published_at":1700000000$extra}"""

    fun page(vararg articles: String, hasMore: Boolean = false, cursor: String = "") =
        """{"articles":[${articles.joinToString(",")}],"has_more":$hasMore,"next_cursor":"$cursor","unread_count":9}"""
}
