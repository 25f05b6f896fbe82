/*
 * Shows one item of the shared Session.articles list at a time in a WebView, tracking its index in
 * position, which survives recreation through the saved state. Items with an embed URL get a
 * generated page that loads the YouTube IFrame API; that page reports playback back through
 * PositionBridge, which updates the Article, sends the progress to the server and advances once
 * the video is nearly over. Every prev, skip and done action goes through moveTo, which first asks
 * the page to flush its position, then fetches another page from Session when stepping past the
 * end, or closes the reader if nothing more exists.
 */
package com.torderel.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.torderel.app.R
import com.torderel.app.api.AuthExpiredException
import com.torderel.app.api.Session
import com.torderel.app.databinding.ActivityReaderBinding
import com.torderel.app.model.Article
import java.io.IOException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * Reader. For YouTube items it renders the video INSIDE the app via the
 * IFrame API, records progress (resume + "watched"), and auto-advances to the
 * next video when one finishes. Articles open in the in-app WebView.
 */
class ReaderActivity : AppCompatActivity() {

    private lateinit var b: ActivityReaderBinding
    /**
     * Index into Session.articles; it can fall out of range, in which case current() yields null
     * and show() finishes the activity.
     */
    private var position: Int = 0

    // Fullscreen video host while an HTML5 <video> is fullscreen in the WebView.
    private var fullscreenView: View? = null
    /**
     * Set only while fullscreenView is set, so onHideCustomView can tell the WebView its custom
     * view was dismissed.
     */
    private var fullscreenCallback: WebChromeClient.CustomViewCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityReaderBinding.inflate(layoutInflater)
        setContentView(b.root)

        // Saved state is read before the intent extra, so after recreation the reader stays on the
        // item the user had moved to rather than the one it was opened with.
        position = savedInstanceState?.getInt("position") ?: intent.getIntExtra(EXTRA_POSITION, 0)

        // Bridge: the page calls TordeRel.savePosition(seconds, duration).
        b.web.addJavascriptInterface(PositionBridge(), "TordeRel")

        // JavaScript must be on for both the IFrame player and the TordeRel bridge used by the
        // embed page.
        b.web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true   // fit wide pages to the screen
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
        }
        b.web.webViewClient = object : WebViewClient() {
            // Returning true cancels the WebView's own load. On an embed page, an https link opens
            // the confirm dialog. On an ordinary article page, http(s) returns false and the
            // WebView follows the link. Any other scheme, such as mailto, goes to the system, and
            // a failure there is silently dropped.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme ?: ""
                val cur = current()
                // On an embedded video page, any http(s) navigation asks before
                // leaving; other schemes are handed to the system.
                if ((scheme == "http" || scheme == "https") && cur != null && cur.embedUrl.isNotEmpty()) {
                    confirmLeave(request.url)
                    return true
                }
                if (scheme != "http" && scheme != "https") {
                    try { startActivity(Intent(Intent.ACTION_VIEW, request.url)) } catch (_: Exception) {}
                    return true
                }
                return false
            }
            override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) {
                b.progress.visibility = View.VISIBLE
            }
            override fun onPageFinished(view: WebView, url: String) {
                b.progress.visibility = View.GONE
            }
        }
        b.web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                b.progress.progress = newProgress
            }
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                // A second fullscreen request while one is showing is refused immediately, so at
                // most one custom view is ever attached to the decor view.
                if (fullscreenView != null) { callback.onCustomViewHidden(); return }
                fullscreenView = view
                fullscreenCallback = callback
                b.strip.visibility = View.GONE
                // Both the strip and the WebView are hidden so the custom view, added full size to
                // the decor view, is the only thing visible.
                b.web.visibility = View.GONE
                (window.decorView as ViewGroup).addView(
                    view, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                WindowCompat.getInsetsController(window, window.decorView)
                    ?.hide(WindowInsetsCompat.Type.systemBars())
            }
            override fun onHideCustomView() {
                // Returns early when no fullscreen view is shown, so calls from both the WebView
                // and the back handler are harmless no-ops when nothing is fullscreen.
                val v = fullscreenView ?: return
                (window.decorView as ViewGroup).removeView(v)
                fullscreenView = null
                // The callback is told only after the view is removed from the decor view, so the
                // WebView can restore its inline player.
                fullscreenCallback?.onCustomViewHidden()
                fullscreenCallback = null
                b.strip.visibility = View.VISIBLE
                b.web.visibility = View.VISIBLE
                WindowCompat.getInsetsController(window, window.decorView)
                    ?.show(WindowInsetsCompat.Type.systemBars())
            }
        }

        b.closeButton.setOnClickListener { finish() }
        // No bounds check here: moveTo ignores negative indexes and handles stepping past the end.
        b.prevButton.setOnClickListener { moveTo(position - 1) }
        b.skipButton.setOnClickListener { moveTo(position + 1) }
        b.doneButton.setOnClickListener { markReadAndAdvance() }
        b.openButton.setOnClickListener {
            val cur = current() ?: return@setOnClickListener
            try {
                // Open the page we're actually showing (may have followed redirects).
                val live = b.web.url ?: cur.url
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(live)))
            } catch (e: Exception) {
                Toast.makeText(this, "No browser available", Toast.LENGTH_SHORT).show()
            }
        }
        b.title.setOnLongClickListener {
            current()?.let { Toast.makeText(this, "${it.feedTitle}\n${it.title}", Toast.LENGTH_LONG).show() }
            true
        }

        // Back: exit fullscreen video first, then page history, then close.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (fullscreenView != null) {
                    // Back reuses the same onHideCustomView path, so the strip, WebView and system
                    // bars are restored exactly as when the WebView exits fullscreen itself.
                    b.web.webChromeClient?.onHideCustomView()
                } else if (b.web.canGoBack()) b.web.goBack() else finish()
            }
        })

        // With an empty list there is nothing to show. The listeners above are already attached,
        // but show() is never reached.
        if (Session.articles.isEmpty()) { finish(); return }
        show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("position", position)
    }

    /**
     * getOrNull turns an out-of-range position into null instead of an exception.
     */
    private fun current(): Article? = Session.articles.getOrNull(position)

    private fun show() {
        val a = current() ?: run { finish(); return }
        b.title.text = a.title
        // Alpha only dims the buttons, and they stay clickable. moveTo does the real bounds
        // checks, and at index 0 prev does nothing.
        b.prevButton.alpha = if (position > 0) 1f else 0.35f
        // Skip is dimmed only on the last loaded item when Session reports no further pages.
        b.skipButton.alpha = if (position >= Session.articles.size - 1 && !Session.hasMore) 0.35f else 1f

        if (a.embedUrl.isNotEmpty()) {
            // YouTube: embed the player via the IFrame API and report progress.
            val vid = Regex("/embed/([A-Za-z0-9_-]{11})").find(a.embedUrl)?.groupValues?.get(1) ?: ""
            val resume = a.positionSeconds > 0
            // clock() formats the resume time, so 3725 saved seconds shows as "Resuming at
            // 1:02:05". The same seconds are passed as the player's start value.
            val resumeLine = if (resume) "<div class='r'>Resuming at ${clock(a.positionSeconds)}</div>" else ""
            // In the script, save() skips a report within 3 seconds of the last one unless the
            // video ended. On end, the position is forced to the duration. A 5 second timer runs
            // only while playing. __crSave resets last to -1, so a call from Kotlin always
            // reports.
            b.web.loadDataWithBaseURL(
                Session.api(this).store.baseUrl + "/",
                "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'>" +
                    "<style>" +
                    "body{margin:0;background:#06101F;color:#C9D7F2;font-family:sans-serif}" +
                    ".p{position:relative;width:100%;aspect-ratio:16/9;background:#000}" +
                    ".p iframe,.p #yt{position:absolute;inset:0;width:100%;height:100%;border:0}" +
                    "h2{font-size:18px;margin:14px 16px 6px;color:#fff}p{margin:0 16px 20px;font-size:14px;line-height:1.5;white-space:pre-line}" +
                    ".r{margin:0 16px 8px;color:#7DD3FC;font-size:13px;font-weight:bold}.a{display:inline-block;background:#3B2A0A;color:#FCD34D;border-radius:12px;padding:1px 9px;font-size:12px;font-weight:bold;margin:0 16px 8px}" +
                    "</style></head><body>" +
                    "<div class='p'><div id='yt'></div></div>" +
                    "<h2>${escape(a.title)}</h2>$resumeLine" +
                    (if (a.author.isNotBlank()) "<span class='a'>▶ ${escape(a.author)}</span>" else "") +
                    "<p>${linkify(a.summary)}</p>" +
                    "<script>" +
                    "var player=null,last=-1,timer=null;" +
                    "function save(ended){if(!player||!player.getCurrentTime)return;var p=Math.floor(player.getCurrentTime()||0),d=Math.floor(player.getDuration()||0);if(ended&&d>0)p=d;if(Math.abs(p-last)<3&&!ended)return;last=p;if(window.TordeRel)TordeRel.savePosition(p,d);}" +
                    "window.__crSave=function(){last=-1;save(false);};" +
                    "function onYouTubeIframeAPIReady(){player=new YT.Player('yt',{host:'https://www.youtube-nocookie.com',videoId:'$vid'," +
                    "playerVars:{rel:0,start:${a.positionSeconds},playsinline:1}," +
                    "events:{onStateChange:function(e){" +
                    "if(e.data===YT.PlayerState.PLAYING){if(!timer)timer=setInterval(save,5000);}" +
                    "else{if(timer){clearInterval(timer);timer=null;}if(e.data===YT.PlayerState.ENDED)save(true);else if(e.data===YT.PlayerState.PAUSED)save(false);}" +
                    "}}});}" +
                    "var s=document.createElement('script');s.src='https://www.youtube.com/iframe_api';document.head.appendChild(s);" +
                    "</script></body></html>",
                "text/html", "utf-8", null
            )
        } else if (a.url.isNotEmpty()) {
            // Plain articles load their own URL. In-page http(s) navigation then proceeds because
            // shouldOverrideUrlLoading returns false for them.
            b.web.loadUrl(a.url)
        } else {
            // Items with neither an embed nor a URL get a static page built from the escaped title
            // and summary.
            b.web.loadDataWithBaseURL(null,
                "<html><body style='font-family:sans-serif;padding:24px'>" +
                    "<h2>${escape(a.title)}</h2><p>${escape(a.summary)}</p>" +
                    "<p><i>This item has no link.</i></p></body></html>", "text/html", "utf-8", null)
        }
    }

    private fun moveTo(next: Int) {
        if (next < 0) return
        // Flushes the current video's position before switching. On pages without __crSave the
        // expression does nothing.
        b.web.evaluateJavascript("window.__crSave && window.__crSave()", null)
        if (next >= Session.articles.size) {
            if (Session.hasMore) {
                b.progress.visibility = View.VISIBLE
                lifecycleScope.launch {
                    // A network failure shows a toast and counts as zero added, which falls
                    // through to the no-more-articles branch and closes the reader.
                    val added = try { Session.loadNextPage(this@ReaderActivity) } catch (e: IOException) {
                        Toast.makeText(this@ReaderActivity, getString(R.string.error_network, e.message ?: ""), Toast.LENGTH_SHORT).show(); 0
                    }
                    b.progress.visibility = View.GONE
                    // Example: with 20 items at index 19, skip asks for index 20. If the page adds
                    // 10, the size becomes 30 and index 20 is shown. If nothing arrives, the
                    // reader closes.
                    if (added > 0 && next < Session.articles.size) { position = next; b.web.clearHistory(); show() }
                    else { Toast.makeText(this@ReaderActivity, R.string.no_more_articles, Toast.LENGTH_SHORT).show(); finish() }
                }
                return
            }
            Toast.makeText(this, R.string.no_more_articles, Toast.LENGTH_SHORT).show(); finish(); return
        }
        // clearHistory runs before show() loads the next item, dropping back entries collected
        // while browsing the previous one.
        position = next; b.web.clearHistory(); show()
    }

    private fun markReadAndAdvance() {
        val a = current() ?: return
        // Marked read locally before the request so the change is visible at once. Only an
        // IOException reverts it, while an expired session keeps the flag set.
        a.isRead = true
        // NonCancellable: the advance may close the reader, and the request outlives it.
        lifecycleScope.launch(NonCancellable) {
            try { Session.api(this@ReaderActivity).markRead(a.id, true) }
            catch (e: AuthExpiredException) { Toast.makeText(this@ReaderActivity, R.string.session_expired, Toast.LENGTH_LONG).show() }
            catch (e: IOException) { a.isRead = false; Toast.makeText(this@ReaderActivity, getString(R.string.error_network, e.message ?: ""), Toast.LENGTH_SHORT).show() }
        }
        // Advancing does not wait for the request; both proceed together.
        moveTo(position + 1)
    }

    private fun confirmLeave(url: Uri) {
        AlertDialog.Builder(this)
            .setTitle(R.string.leaving_title)
            .setMessage(getString(R.string.leaving_message, url.host ?: url.toString(), url.toString()))
            .setPositiveButton(R.string.leaving_open) { _, _ ->
                try { startActivity(Intent(Intent.ACTION_VIEW, url)) } catch (_: Exception) {
                    Toast.makeText(this, "No browser available", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.leaving_stay, null).show()
    }

    private fun clock(seconds: Int): String {
        // Example: 3725 seconds gives h=1, m=2, s=5, so "1:02:05". 65 seconds gives "1:05", with
        // no hour part.
        val h = seconds / 3600; val m = (seconds % 3600) / 60; val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    override fun onPause() {
        // Also flushes playback when the activity leaves the foreground.
        b.web.evaluateJavascript("window.__crSave && window.__crSave()", null)
        super.onPause()
    }

    /**
     * The ampersand is replaced first, so the entities added by the later replacements are not
     * escaped a second time.
     */
    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    // Escapes the text, then turns @handles into youtube.com/@handle links
    // and bare http(s) URLs into clickable links.
    private fun linkify(text: String): String {
        // Escaping comes first, so the anchors added below are the only markup in the result.
        var html = escape(text)
        // @mention
        html = Regex("""(?<![\w/.])@([A-Za-z0-9][A-Za-z0-9._-]{2,29})(?![\w.-])""").replace(html) { m ->
            val h = m.groupValues[1]
            "<a href='https://www.youtube.com/@$h' style='color:#7DD3FC;font-weight:bold;text-decoration:none'>@$h</a>"
        }
        // bare URL; trailing sentence punctuation stays OUTSIDE the link
        html = Regex("""(?<![=\"'>])https?://[^\s<>\"']+""").replace(html) { m ->
            var u = m.value; var trail = ""
            while (u.isNotEmpty() && u.last() in ".,;:!?)]}'\"") { trail = u.last() + trail; u = u.dropLast(1) }
            // URLs longer than 70 characters are labelled with their first 67 characters plus an
            // ellipsis, while the href keeps the whole URL.
            val label = if (u.length > 70) u.take(67) + "…" else u
            "<a href='$u' style='color:#7DD3FC;word-break:break-all'>$label ↗</a>$trail"
        }
        return html
    }
    /**
     * The WebView is stopped and destroyed before super.onDestroy, so no page keeps loading after
     * the activity is gone.
     */
    override fun onDestroy() { b.web.stopLoading(); b.web.destroy(); super.onDestroy() }

    inner class PositionBridge {
        @JavascriptInterface
        fun savePosition(seconds: Int, duration: Int) {
            val a = current() ?: return
            if (a.embedUrl.isEmpty()) return
            // The last 20 seconds count as finished. With duration 600, a report at 585 stores
            // position 0 so the next open starts from the beginning, while the server still
            // receives 585.
            val finished = duration > 0 && seconds >= duration - 20
            a.positionSeconds = if (finished) 0 else seconds
            a.durationSeconds = duration
            lifecycleScope.launch(NonCancellable) {
                try { Session.api(this@ReaderActivity).savePosition(a.id, seconds, duration) }
                catch (e: IOException) { /* saving progress is best effort */ }
            }
            // Setting isRead before posting stops repeated end reports from advancing twice. The
            // identity check skips the advance if the user already moved to another item.
            if (finished && !a.isRead) {
                a.isRead = true
                runOnUiThread {
                    if (current() === a) moveTo(position + 1)
                }
            }
        }
    }

    companion object { const val EXTRA_POSITION = "position" }
}
