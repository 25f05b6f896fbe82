package com.torderel.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torderel.app.R
import com.torderel.app.api.AuthExpiredException
import com.torderel.app.api.Session
import com.torderel.app.databinding.ActivityTagsBinding
import com.torderel.app.databinding.ItemTagBinding
import com.torderel.app.model.Tag
import java.io.IOException
import kotlinx.coroutines.launch

/** The screen after sign-in: "All unread", the user's tags and "Untagged", with unread counts. */
class TagsActivity : AppCompatActivity() {

    private lateinit var b: ActivityTagsBinding
    private var tags: List<Tag> = emptyList()
    private val adapter = TagAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityTagsBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.list.layoutManager = LinearLayoutManager(this)
        b.list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        b.list.adapter = adapter
        b.swipe.setOnRefreshListener { load() }
    }

    override fun onResume() {
        super.onResume()
        // Also on coming back from a list, whose reading changed the counts.
        load()
    }

    private fun load() {
        b.swipe.isRefreshing = true
        lifecycleScope.launch {
            try {
                val t = Session.api(this@TagsActivity).tags()
                tags = listOf(t.allUnread) + t.tags + listOfNotNull(t.untagged)
                adapter.notifyDataSetChanged()
                b.empty.isVisible = t.allUnread.unreadCount == 0
            } catch (e: AuthExpiredException) {
                backToLogin(expired = true)
            } catch (e: IOException) {
                Toast.makeText(
                    this@TagsActivity,
                    getString(R.string.error_network, e.message ?: ""),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                b.swipe.isRefreshing = false
            }
        }
    }

    private fun open(tag: Tag, showAll: Boolean = false) {
        Session.setScope(tag)
        Session.showAll = showAll
        startActivity(Intent(this, ArticlesActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tags, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_all_articles ->
                open(Tag(Tag.ALL, getString(R.string.all_articles), 0, 0), showAll = true)
            R.id.action_feeds -> startActivity(Intent(this, FeedsActivity::class.java))
            R.id.action_refresh -> load()
            R.id.action_logout -> lifecycleScope.launch {
                Session.api(this@TagsActivity).logout()
                Session.articles = mutableListOf()
                backToLogin(expired = false)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun backToLogin(expired: Boolean) {
        startActivity(
            Intent(this, LoginActivity::class.java)
                .putExtra("force", true)
                .putExtra("expired", expired)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    private inner class TagAdapter : RecyclerView.Adapter<TagAdapter.Holder>() {
        inner class Holder(val b: ItemTagBinding) : RecyclerView.ViewHolder(b.root)

        override fun getItemCount() = tags.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val t = tags[position]
            holder.b.name.text = t.name
            holder.b.badge.text = t.unreadCount.toString()
            holder.b.badge.alpha = if (t.unreadCount == 0) 0.4f else 1f
            holder.b.meta.text = listOfNotNull(
                if (t.feedCount > 0) resources.getQuantityString(R.plurals.feeds_count, t.feedCount, t.feedCount) else null,
                if (t.newestAt > 0) getString(R.string.newest_prefix) + " " +
                    DateUtils.getRelativeTimeSpanString(t.newestAt * 1000L) else null
            ).joinToString(" · ")
            holder.b.accent.setBackgroundResource(if (t.id == Tag.ALL) R.color.amber else R.color.brand)
            holder.b.root.setOnClickListener { open(t) }
        }
    }
}
