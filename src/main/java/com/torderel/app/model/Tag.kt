package com.torderel.app.model

import org.json.JSONObject

/**
 * A category that groups feeds.
 * [id]==ALL means the virtual "All unread" row.
 */
data class Tag(
    val id: Int,
    val name: String,
    val unreadCount: Int,
    val newestAt: Long,
    val feedCount: Int = 0,
) {
    companion object {
        /**
         * Real tags are expected to use ids other than ALL and UNTAGGED, so these rows never
         * collide with them.
         */
        const val ALL = 0       // virtual "All unread" row
        const val UNTAGGED = -1  // virtual "Untagged" row

        /**
         * "id" must be present; missing counts, timestamp and feed count default to zero rather
         * than failing.
         */
        fun fromJson(o: JSONObject) = Tag(
            id = o.getInt("id"),
            name = o.optString("name"),
            unreadCount = o.optInt("unread_count"),
            newestAt = o.optLong("newest_at"),
            feedCount = o.optInt("feed_count"),
        )
    }
}
