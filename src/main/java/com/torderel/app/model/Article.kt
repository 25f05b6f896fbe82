/*
 * Holds one article parsed from a JSON object, including its read flag and saved playback
 * progress. It also derives a watched percentage from the saved playback position and total
 * duration.
 */
package com.torderel.app.model

import org.json.JSONObject

/**
 * isRead, positionSeconds and durationSeconds are vars, so a shown item can be updated in place,
 * and they take part in equals and hashCode. watchedPercent uses integer division and a cap: 90 of
 * 120 seconds gives 75, and full playback shows 99.
 */
data class Article(
    val id: Long,
    val feedId: Long,
    val feedTitle: String,
    val title: String,
    val url: String,
    val author: String,
    val summary: String,
    val listSummary: String,
    val publishedAt: Long,
    var isRead: Boolean,
    val embedUrl: String = "",
    // Playback position / total duration in seconds; 0 when unknown.
    var positionSeconds: Int = 0,
    var durationSeconds: Int = 0,
    val imageUrl: String = ""
) {
    /** Saved playback progress as a percent (0..99), or -1 if unknown. */
    val watchedPercent: Int
        get() = if (positionSeconds > 0 && durationSeconds > 0)
            (positionSeconds * 100 / durationSeconds).coerceIn(0, 99) else -1

    companion object {
        /**
         * Only "id" is required, and getLong throws JSONException if it is missing. Other missing
         * fields fall back to 0, false or an empty string. When "list_summary" is absent,
         * listSummary uses "summary" instead.
         */
        fun fromJson(o: JSONObject) = Article(
            id = o.getLong("id"),
            feedId = o.optLong("feed_id"),
            feedTitle = o.optString("feed_title"),
            title = o.optString("title"),
            url = o.optString("url"),
            author = o.optString("author"),
            summary = o.optString("summary"),
            listSummary = o.optString("list_summary", o.optString("summary")),
            publishedAt = o.optLong("published_at"),
            isRead = o.optBoolean("is_read"),
            embedUrl = o.optString("embed_url"),
            positionSeconds = o.optInt("position_seconds", 0),
            durationSeconds = o.optInt("duration_seconds", 0),
            imageUrl = o.optString("image_url")
        )
    }
}
