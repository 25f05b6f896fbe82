package com.torderel.app.model

/** A tag list: the "All" aggregate, the user's tags and the optional "Untagged" row. */
data class TagList(val allUnread: Tag, val tags: List<Tag>, val untagged: Tag?)
