package com.torderel.app.api

import android.content.Context
import com.torderel.app.model.Article
import com.torderel.app.model.Tag

/**
 * App-wide state shared across screens: the API client and the article list
 * currently being read.
 */
object Session {

    /**
     * Volatile plus the second null check inside the lock gives one client even when several
     * threads call at once.
     */
    @Volatile
    private var client: ApiClient? = null

    fun api(context: Context): ApiClient =
        client ?: synchronized(this) {
            // Holds the application context so the shared client never keeps an activity alive.
            client ?: ApiClient(context.applicationContext).also { client = it }
        }

    /** Title of the article list currently displayed. */
    var scopeTitle: String = "Unread"

    /** Tag this list is scoped to. */
    var scopeTagId: Int = Tag.ALL

    /** Whether the list includes read articles. */
    var showAll: Boolean = false

    /** Accumulated articles for the current scope, in display order. */
    var articles: MutableList<Article> = mutableListOf()
    /**
     * Both are reset together with the list; loading more stops when either says there is nothing
     * further.
     */
    var hasMore: Boolean = false
    var nextCursor: String = ""

    /** Set a new browse scope and reset the loaded list. */
    fun setScope(tag: Tag) {
        scopeTagId = tag.id
        scopeTitle = tag.name
        showAll = false
        // A new list instance rather than clear(), so a reference to the old list keeps its rows.
        articles = mutableListOf()
        hasMore = false
        nextCursor = ""
    }

    /**
     * Reload the current scope's first page, replacing the list.
     */
    suspend fun loadFirstPage(context: Context) {
        val api = api(context)
        val page = api.articles(unreadOnly = !showAll, tagId = scopeTagId,
            limit = PAGE_SIZE)
        // The first page replaces the list outright and discards anything loaded earlier.
        articles = page.articles.toMutableList()
        hasMore = page.hasMore
        nextCursor = page.nextCursor
    }

    /**
     * Append the next page at [nextCursor]. Deduplicates by id so a page that
     * overlaps the loaded list can't double-list rows.
     * Returns the number of new articles added (0 when there was nothing to load).
     */
    suspend fun loadNextPage(context: Context): Int {
        // An empty cursor counts as the end even if hasMore is true.
        if (!hasMore || nextCursor.isEmpty()) return 0
        val api = api(context)
        val page = api.articles(unreadOnly = !showAll, tagId = scopeTagId,
            limit = PAGE_SIZE, pageToken = nextCursor)
        // Built from the list before appending, so duplicates within the incoming page itself are
        // not filtered.
        val known = articles.mapTo(HashSet()) { it.id }
        val fresh = page.articles.filter { it.id !in known }
        articles.addAll(fresh)
        hasMore = page.hasMore
        nextCursor = page.nextCursor
        return fresh.size
    }

    const val PAGE_SIZE = 50
}
