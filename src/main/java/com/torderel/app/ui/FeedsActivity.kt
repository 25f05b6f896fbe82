/*
 * Shows the user's subscribed feeds from Session.api, adds a feed by URL through the options menu
 * and unsubscribes when a row is long-pressed. Each network call runs in a lifecycleScope
 * coroutine. After a successful add or unsubscribe, load() fetches the whole list again and swaps
 * it into the feeds field, which the inner adapter reads directly. The progress bar is shown
 * before a call and hidden either by load's finally block or by subscribe's catch branch. Only
 * IOException is caught, and it is reported with a long toast.
 */
package com.torderel.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torderel.app.R
import com.torderel.app.api.Session
import com.torderel.app.databinding.ActivityFeedsBinding
import com.torderel.app.databinding.ItemFeedBinding
import com.torderel.app.model.Feed
import java.io.IOException
import kotlinx.coroutines.launch

class FeedsActivity : AppCompatActivity() {

    private lateinit var b: ActivityFeedsBinding
    /**
     * Read by index in the adapter. It is swapped whole on every load rather than edited, so the
     * adapter must be told to redraw everything.
     */
    private var feeds: List<Feed> = emptyList()
    /**
     * An inner class, so it reads this activity's feeds field directly instead of holding its own
     * copy.
     */
    private val adapter = FeedAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityFeedsBinding.inflate(layoutInflater)
        setContentView(b.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.feeds)

        b.list.layoutManager = LinearLayoutManager(this)
        b.list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        b.list.adapter = adapter
        load()
    }

    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    private fun load() {
        b.progress.isVisible = true
        lifecycleScope.launch {
            try {
                // Replaces the list before notifying the adapter, so getItemCount and
                // onBindViewHolder see the new data.
                feeds = Session.api(this@FeedsActivity).feeds()
                adapter.notifyDataSetChanged()
                b.empty.isVisible = feeds.isEmpty()
            } catch (e: IOException) {
                // A null exception message becomes an empty string inside the formatted resource
                // text.
                toast(getString(R.string.error_network, e.message ?: ""))
            } finally {
                // Runs on both success and failure, so the progress bar is hidden whichever path
                // the call takes.
                b.progress.isVisible = false
            }
        }
    }

    // ---- Add / unsubscribe ----

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_feeds, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add) { promptAdd(); return true }
        return super.onOptionsItemSelected(item)
    }

    private fun promptAdd() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_add_feed, null)
        val input = view.findViewById<EditText>(R.id.url)
        AlertDialog.Builder(this)
            .setTitle(R.string.add_feed)
            .setView(view)
            .setPositiveButton(R.string.subscribe) { _, _ -> subscribe(input.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun subscribe(url: String) {
        // Input is trimmed by the caller, so a URL of only spaces also returns here without
        // showing progress.
        if (url.isEmpty()) return
        b.progress.isVisible = true
        lifecycleScope.launch {
            try {
                val r = Session.api(this@FeedsActivity).subscribe(url)
                // optInt falls back to 0 when the key is missing, so the message reads "(0
                // articles)".
                val n = r.optInt("new_articles")
                toast(if (r.optBoolean("already_subscribed")) "Already subscribed"
                      else "Subscribed to ${r.optString("title")} ($n articles)")
                // load() hides the progress bar in its finally block, so this path does not hide
                // it itself.
                load()
            } catch (e: IOException) {
                toast(e.message ?: "Could not subscribe")
                // load() is not called on failure, so the progress bar must be hidden here.
                b.progress.isVisible = false
            }
        }
    }

    private fun confirmUnsubscribe(feed: Feed) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.unsubscribe_confirm, feed.title))
            .setPositiveButton(R.string.unsubscribe) { _, _ ->
                lifecycleScope.launch {
                    try {
                        Session.api(this@FeedsActivity).unsubscribe(feed.id)
                        // Drops the shared in-memory articles belonging to the removed feed before
                        // the list is refetched.
                        Session.articles.removeAll { it.feedId == feed.id }
                        load()
                    } catch (e: IOException) { toast(e.message ?: "Could not unsubscribe") }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

    // ---- list adapter ----

    private inner class FeedAdapter : RecyclerView.Adapter<FeedAdapter.Holder>() {
        inner class Holder(val b: ItemFeedBinding) : RecyclerView.ViewHolder(b.root)
        override fun getItemCount() = feeds.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFeedBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val f = feeds[position]
            holder.b.title.text = f.title
            // A non-empty lastError replaces the normal line. For example, kind "rss" with 12
            // articles gives "RSS · 12 articles · <url>".
            holder.b.meta.text =
                if (f.lastError.isNotEmpty()) "Error: ${f.lastError}"
                else "${f.kind.uppercase()} · ${f.articleCount} articles · ${f.url}"
            holder.b.badge.text = f.unreadCount.toString()
            // Dims the badge when nothing is unread instead of hiding it.
            holder.b.badge.alpha = if (f.unreadCount == 0) 0.4f else 1f
            // Set again on every bind so a recycled row always confirms for the feed it currently
            // shows.
            holder.b.root.setOnLongClickListener { confirmUnsubscribe(f); true }
        }
    }
}
