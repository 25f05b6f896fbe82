/*
 * Shows a paged article list kept in the shared Session object, with pull-to-refresh, next-page
 * loading, an unread-only/show-all toggle, mark-all-read and logout. Each network action runs in a
 * lifecycleScope coroutine that calls into Session. After that call, render() copies Session's
 * articles, hasMore and showAll into the adapter, the empty label, the action bar title and the
 * menu. An AuthExpiredException from any of these calls clears the task and returns to
 * LoginActivity.
 */
package com.torderel.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torderel.app.R
import com.torderel.app.api.AuthExpiredException
import com.torderel.app.api.Session
import com.torderel.app.databinding.ActivityArticlesBinding
import java.io.IOException
import kotlinx.coroutines.launch

class ArticlesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityArticlesBinding
    /**
     * Built when the field is initialized, before onCreate. The first callback opens the reader at
     * a tapped position. The second is the adapter's request for the next page.
     */
    private val adapter = ArticleAdapter(::openReader) { loadMore() }
    /**
     * Keeps a second next-page request from starting while one is in flight. It is cleared in the
     * finally block whether the request succeeds or fails.
     */
    private var loadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityArticlesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        binding.list.adapter = adapter

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.swipe.setOnRefreshListener { load() }

        load()
    }

    override fun onResume() {
        super.onResume()
        // In unread-only mode, drops articles whose isRead flag is now true. For example, 10
        // listed with 3 now read leaves 7. Session.articles is reassigned only when something was
        // actually removed.
        if (!Session.showAll) {
            val visible = Session.articles.filter { !it.isRead }
            if (visible.size != Session.articles.size) Session.articles = visible.toMutableList()
        }
        render()
    }

    /** (Re)load the first page. */
    private fun load() {
        // The spinner is shown for both swipe and menu refreshes. The finally block hides it after
        // success, auth expiry or a network error.
        binding.swipe.isRefreshing = true
        lifecycleScope.launch {
            try {
                Session.loadFirstPage(this@ArticlesActivity)
                render()
            } catch (e: AuthExpiredException) {
                backToLogin(expired = true)
            } catch (e: IOException) {
                Toast.makeText(
                    this@ArticlesActivity,
                    getString(R.string.error_network, e.message ?: ""),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                binding.swipe.isRefreshing = false
            }
        }
    }

    /** Append the next page. */
    private fun loadMore() {
        // Returns early when a page request is already running or Session reports no further
        // pages. The flag is mirrored into the adapter.
        if (loadingMore || !Session.hasMore) return
        loadingMore = true
        adapter.loadingMore = true
        lifecycleScope.launch {
            try {
                Session.loadNextPage(this@ArticlesActivity)
                render()
            } catch (e: AuthExpiredException) {
                backToLogin(expired = true)
            } catch (e: IOException) {
                Toast.makeText(
                    this@ArticlesActivity,
                    getString(R.string.error_network, e.message ?: ""),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                loadingMore = false
                adapter.loadingMore = false
            }
        }
    }

    private fun render() {
        // toList hands the adapter a separate list, so later reassignment or resizing of
        // Session.articles does not change it until the next render.
        adapter.items = Session.articles.toList()
        adapter.hasMore = Session.hasMore
        binding.empty.text =
            getString(if (Session.showAll) R.string.no_articles else R.string.all_caught_up)
        binding.empty.visibility =
            if (Session.articles.isEmpty()) View.VISIBLE else View.GONE

        val name = Session.scopeTitle
        // With a scope title of "News", 20 articles and more pages, this gives "News (20+)". An
        // empty list gives just "News".
        supportActionBar?.title = when {
            Session.articles.isEmpty() -> name
            else -> "$name (${Session.articles.size}${if (Session.hasMore) "+" else ""})"
        }
        // Triggers onPrepareOptionsMenu so the toggle item's label follows the new showAll value.
        invalidateOptionsMenu()
    }

    private fun openReader(position: Int) {
        startActivity(Intent(this, ReaderActivity::class.java).putExtra(ReaderActivity.EXTRA_POSITION, position))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_articles, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_toggle_all)?.setTitle(
            if (Session.showAll) R.string.show_unread_only else R.string.show_all
        )
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_refresh -> load()
            R.id.action_toggle_all -> {
                Session.showAll = !Session.showAll
                // Clears the old mode's articles and paging flag and renders at once, so stale
                // rows are not shown while the new first page loads.
                Session.articles = mutableListOf()
                Session.hasMore = false
                render()
                load()    // then refresh from server
            }
            R.id.action_feeds -> startActivity(Intent(this, FeedsActivity::class.java))
            R.id.action_mark_all -> confirmMarkAll()
            // Empties the cached list before leaving, and passes expired = false because this is a
            // user-chosen logout.
            R.id.action_logout -> lifecycleScope.launch {
                Session.api(this@ArticlesActivity).logout()
                Session.articles = mutableListOf()
                backToLogin(expired = false)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun confirmMarkAll() {
        AlertDialog.Builder(this)
            .setMessage(R.string.mark_all_read)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                lifecycleScope.launch {
                    try {
                        val api = Session.api(this@ArticlesActivity)
                        // Marks read on the server for the current scope's tag, then updates the
                        // local list to match.
                        api.markAllRead(Session.scopeTagId)
                        if (Session.showAll) {
                            // everything is on screen — keep it visible, just mark read
                            Session.articles.forEach { it.isRead = true }
                        } else {
                            // unread-only view: every listed article is now read
                            Session.articles = mutableListOf()
                            // Nothing unread can remain in this scope, so paging stops as well.
                            Session.hasMore = false
                        }
                        render()
                    } catch (e: AuthExpiredException) {
                        backToLogin(expired = true)
                    } catch (e: IOException) {
                        Toast.makeText(this@ArticlesActivity, e.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun backToLogin(expired: Boolean) {
        startActivity(
            Intent(this, LoginActivity::class.java)
                .putExtra("force", true)
                .putExtra("expired", expired)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }
}
