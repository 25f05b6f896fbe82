/*
 * Groups one fetched page of articles with its next-page cursor and the unread count.
 */
package com.torderel.app.model

data class ArticlePage(
    val articles: List<Article>,
    val hasMore: Boolean,
    val nextCursor: String,
    val unreadCount: Int
)
