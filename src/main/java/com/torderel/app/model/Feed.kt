/*
 * Holds one subscription as an immutable value, built from a JSON object by fromJson.
 */
package com.torderel.app.model

import org.json.JSONObject

/** One subscription. */
data class Feed(
    val id: Long,
    val title: String,
    val url: String,
    val kind: String,
    val unreadCount: Int,
    val articleCount: Int,
    val lastError: String,
) {
    companion object {
        /**
         * Only id is required: getLong throws when it is absent, while the opt calls fall back to
         * an empty string or 0.
         */
        fun fromJson(o: JSONObject) = Feed(
            id = o.getLong("id"),
            title = o.optString("title"),
            url = o.optString("url"),
            kind = o.optString("kind"),
            unreadCount = o.optInt("unread_count"),
            articleCount = o.optInt("article_count"),
            lastError = o.optString("last_error"),
        )
    }
}
