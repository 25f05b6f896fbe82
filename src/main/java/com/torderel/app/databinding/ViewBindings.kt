package com.torderel.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torderel.app.R

/**
 * View bindings of the app's layouts: each holds the inflated root and the views that the code
 * uses, looked up once by id.
 */
class ActivityLoginBinding(val root: View) {
    val serverUrl: EditText = root.findViewById(R.id.serverUrl)
    val email: EditText = root.findViewById(R.id.email)
    val password: EditText = root.findViewById(R.id.password)
    val loginButton: Button = root.findViewById(R.id.loginButton)
    val registerButton: Button = root.findViewById(R.id.registerButton)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val error: TextView = root.findViewById(R.id.error)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false))
    }
}

class ActivityTagsBinding(val root: View) {
    val swipe: SwipeRefreshLayout = root.findViewById(R.id.swipe)
    val list: RecyclerView = root.findViewById(R.id.list)
    val empty: TextView = root.findViewById(R.id.empty)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityTagsBinding(inflater.inflate(R.layout.activity_tags, null, false))
    }
}

class ItemTagBinding(val root: View) {
    val name: TextView = root.findViewById(R.id.name)
    val badge: TextView = root.findViewById(R.id.badge)
    val meta: TextView = root.findViewById(R.id.meta)
    val accent: View = root.findViewById(R.id.accent)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemTagBinding(inflater.inflate(R.layout.item_tag, parent, attach))
    }
}

class ActivityArticlesBinding(val root: View) {
    val swipe: SwipeRefreshLayout = root.findViewById(R.id.swipe)
    val list: RecyclerView = root.findViewById(R.id.list)
    val empty: TextView = root.findViewById(R.id.empty)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityArticlesBinding(inflater.inflate(R.layout.activity_articles, null, false))
    }
}

class ItemArticleBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val meta: TextView = root.findViewById(R.id.meta)
    val author: TextView = root.findViewById(R.id.author)
    val cover: ImageView = root.findViewById(R.id.cover)
    val summary: TextView = root.findViewById(R.id.summary)
    val progressRow: View = root.findViewById(R.id.progressRow)
    val watched: ProgressBar = root.findViewById(R.id.watched)
    val watchedLabel: TextView = root.findViewById(R.id.watchedLabel)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemArticleBinding(inflater.inflate(R.layout.item_article, parent, attach))
    }
}

class ItemLoadMoreBinding(val root: View) {
    val loadMoreButton: Button = root.findViewById(R.id.loadMoreButton)
    val loadMoreProgress: ProgressBar = root.findViewById(R.id.loadMoreProgress)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemLoadMoreBinding(inflater.inflate(R.layout.item_load_more, parent, attach))
    }
}

class ActivityFeedsBinding(val root: View) {
    val list: RecyclerView = root.findViewById(R.id.list)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val empty: TextView = root.findViewById(R.id.empty)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityFeedsBinding(inflater.inflate(R.layout.activity_feeds, null, false))
    }
}

class ItemFeedBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val meta: TextView = root.findViewById(R.id.meta)
    val badge: TextView = root.findViewById(R.id.badge)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemFeedBinding(inflater.inflate(R.layout.item_feed, parent, attach))
    }
}

class ActivityReaderBinding(val root: View) {
    val strip: View = root.findViewById(R.id.strip)
    val title: TextView = root.findViewById(R.id.title)
    val closeButton: Button = root.findViewById(R.id.closeButton)
    val prevButton: Button = root.findViewById(R.id.prevButton)
    val skipButton: Button = root.findViewById(R.id.skipButton)
    val doneButton: Button = root.findViewById(R.id.doneButton)
    val openButton: Button = root.findViewById(R.id.openButton)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val web: WebView = root.findViewById(R.id.web)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityReaderBinding(inflater.inflate(R.layout.activity_reader, null, false))
    }
}
