/*
 * Feeds a RecyclerView with one row per Article, plus a trailing load-more row at position
 * items.size whenever hasMore is true. Setting items or changing hasMore redraws the whole list,
 * while loadingMore rebinds only the trailing row to swap its button for a spinner. Article rows
 * pass their adapter position to onClick, and the trailing row calls onLoadMore.
 */
package com.torderel.app.ui

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.torderel.app.R
import com.torderel.app.databinding.ItemArticleBinding
import com.torderel.app.databinding.ItemLoadMoreBinding
import com.torderel.app.model.Article

class ArticleAdapter(
    private val onClick: (position: Int) -> Unit,
    private val onLoadMore: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ARTICLE = 0
        private const val TYPE_LOAD_MORE = 1
    }

    var items: List<Article> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var hasMore: Boolean = false
        set(value) {
            // Notifies only on an actual change, so repeated assignments of the same value cause
            // no full redraw.
            if (field != value) { field = value; notifyDataSetChanged() }
        }

    var loadingMore: Boolean = false
        set(value) {
            field = value
            // The footer exists only while hasMore is true, so this skips notifying a position
            // that is not in the list.
            if (hasMore) notifyItemChanged(items.size)
        }

    class ArticleHolder(val b: ItemArticleBinding) : RecyclerView.ViewHolder(b.root)
    class LoadMoreHolder(val b: ItemLoadMoreBinding) : RecyclerView.ViewHolder(b.root)

    /**
     * Any index past the articles is the footer, which getItemCount adds only when hasMore is
     * true.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < items.size) TYPE_ARTICLE else TYPE_LOAD_MORE

    /**
     * For example, 20 articles with hasMore give 21 rows, with the footer at index 20.
     */
    override fun getItemCount(): Int = items.size + if (hasMore) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ARTICLE) {
            ArticleHolder(ItemArticleBinding.inflate(inflater, parent, false))
        } else {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadMoreHolder) {
            // INVISIBLE keeps the button's space, so the row keeps its height while the spinner
            // shows.
            holder.b.loadMoreButton.visibility = if (loadingMore) View.INVISIBLE else View.VISIBLE
            holder.b.loadMoreProgress.visibility = if (loadingMore) View.VISIBLE else View.GONE
            holder.b.loadMoreButton.setOnClickListener { onLoadMore() }
            return
        }

        val h = holder as ArticleHolder
        val a = items[position]

        h.b.title.text = a.title
        h.b.title.alpha = if (a.isRead) 0.55f else 1f

        // publishedAt is taken as seconds and converted to milliseconds; a value of 0 or less
        // shows no time.
        val rel = if (a.publishedAt > 0) {
            DateUtils.getRelativeTimeSpanString(a.publishedAt * 1000L)
        } else ""
        // Blank parts are dropped, so a missing feed title or time leaves no stray separator, e.g.
        // "Tech · 5 minutes ago".
        h.b.meta.text = listOf(a.feedTitle, rel.toString())
            .filter { it.isNotBlank() }
            .joinToString(" · ")

        if (a.author.isBlank()) {
            h.b.author.visibility = View.GONE
        } else {
            // A non-empty embedUrl marks a video, which sets the icon prefix, background and text
            // colour together.
            val isVideo = a.embedUrl.isNotEmpty()
            h.b.author.visibility = View.VISIBLE
            h.b.author.text = (if (isVideo) "▶ " else "✎ ") + a.author
            h.b.author.setBackgroundResource(
                if (isVideo) R.drawable.author_video_bg else R.drawable.author_bg
            )
            h.b.author.setTextColor(
                if (isVideo) 0xFF92400E.toInt() else 0xFF1D4ED8.toInt()
            )
        }

        // Watched/progress row — only videos with saved progress.
        val hasProgress = (a.embedUrl.isNotEmpty()) && a.positionSeconds > 0
        val pct = a.watchedPercent
        if (hasProgress) {
            h.b.progressRow.visibility = View.VISIBLE
            // A negative watchedPercent leaves the bar at 0 and labels by position instead; for
            // example, 522 seconds reads "8:42 watched".
            h.b.watched.progress = if (pct >= 0) pct else 0
            h.b.watchedLabel.text = if (pct >= 0) "$pct% watched" else "${clock(a.positionSeconds)} watched"
        } else {
            h.b.progressRow.visibility = View.GONE
        }

        // Cover.
        if (a.imageUrl.isNotEmpty()) {
            // Visibility is set again on every bind because a recycled row may have been hidden by
            // an earlier load error.
            h.b.cover.visibility = View.VISIBLE
            h.b.cover.load(a.imageUrl) {
                crossfade(true)
                transformations(RoundedCornersTransformation(16f))
                listener(onError = { _, _ -> h.b.cover.visibility = View.GONE })
            }
        } else {
            h.b.cover.visibility = View.GONE
            // Clearing the drawable keeps a recycled row from showing the previous article's
            // cover.
            h.b.cover.setImageDrawable(null)
        }

        // Summary.
        h.b.summary.text = a.listSummary
        h.b.summary.maxLines = if (a.embedUrl.isNotEmpty()) 4 else 2
        val hasSummary = a.listSummary.isNotBlank()
        h.b.summary.visibility = if (hasSummary) View.VISIBLE else View.GONE

        h.b.root.setOnClickListener { 
            // The position is read at click time, because the row may have moved since binding.
            val pos = h.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION && pos < items.size) onClick(pos)
        }
    }

    /** "8:42" under an hour, "1:08:42" longer. */
    private fun clock(seconds: Int): String {
        // For example, 4122 seconds give h=1, m=8, s=42, so the result is "1:08:42".
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }
}
