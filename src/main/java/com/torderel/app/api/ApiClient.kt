package com.torderel.app.api

import android.content.Context
import com.torderel.app.model.Article
import com.torderel.app.model.ArticlePage
import com.torderel.app.model.Feed
import com.torderel.app.model.Tag
import com.torderel.app.model.TagList
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The reader server's HTTP API. Paths are relative to [TokenStore.baseUrl]; request and answer
 * bodies are JSON; every call but those under auth/ sends "Authorization: Bearer <access token>".
 * An error status answers {"error": message}; 401 means a missing or expired token.
 *
 * - POST auth/register, auth/login {email, password} → {access_token, refresh_token}
 * - POST auth/refresh {refresh_token} → {access_token, refresh_token}
 * - POST auth/logout {refresh_token}: revokes it
 * - GET tags → {all, tags: [...], untagged (absent when no feed lacks a tag)}, as [Tag.fromJson]
 * - GET articles?unread_only&tag_id&limit[&page_token] → {articles: [...], has_more,
 *   next_cursor, unread_count}, as [Article.fromJson]; tag_id 0 is everything, -1 untagged
 * - POST articles/{id}/read {read}; POST articles/read_all {tag_id}
 * - POST articles/{id}/position {seconds, duration}
 * - GET feeds → {feeds: [...]}, as [Feed.fromJson]
 * - POST feeds {url} → {title, new_articles, already_subscribed}; DELETE feeds/{id}
 */
class ApiClient(context: Context) {

    val store = TokenStore(context)

    /** Held while the tokens are refreshed, so that calls that fail together refresh once. */
    private val refreshing = Mutex()

    suspend fun login(email: String, password: String) = signIn("auth/login", email, password)

    suspend fun register(email: String, password: String) = signIn("auth/register", email, password)

    private suspend fun signIn(path: String, email: String, password: String) {
        val r = call("POST", path, JSONObject().put("email", email).put("password", password), auth = false)
        store.saveTokens(r.getString("access_token"), r.getString("refresh_token"))
        store.email = email
    }

    /** Tells the server, then forgets the tokens; a network failure still logs out locally. */
    suspend fun logout() {
        try {
            call("POST", "auth/logout", JSONObject().put("refresh_token", store.refreshToken), auth = false)
        } catch (e: IOException) {
        }
        store.clearTokens()
    }

    suspend fun tags(): TagList {
        val r = call("GET", "tags")
        return TagList(
            Tag.fromJson(r.getJSONObject("all")),
            list(r.optJSONArray("tags"), Tag::fromJson),
            r.optJSONObject("untagged")?.let(Tag::fromJson)
        )
    }

    suspend fun articles(unreadOnly: Boolean, tagId: Int, limit: Int, pageToken: String = ""): ArticlePage {
        var path = "articles?unread_only=$unreadOnly&tag_id=$tagId&limit=$limit"
        if (pageToken.isNotEmpty()) path += "&page_token=" + URLEncoder.encode(pageToken, "UTF-8")
        val r = call("GET", path)
        return ArticlePage(
            list(r.optJSONArray("articles"), Article::fromJson),
            r.optBoolean("has_more"),
            r.optString("next_cursor"),
            r.optInt("unread_count")
        )
    }

    suspend fun markRead(id: Long, read: Boolean) {
        call("POST", "articles/$id/read", JSONObject().put("read", read))
    }

    suspend fun markAllRead(tagId: Int) {
        call("POST", "articles/read_all", JSONObject().put("tag_id", tagId))
    }

    suspend fun savePosition(id: Long, seconds: Int, duration: Int) {
        call("POST", "articles/$id/position", JSONObject().put("seconds", seconds).put("duration", duration))
    }

    suspend fun feeds(): List<Feed> = list(call("GET", "feeds").optJSONArray("feeds"), Feed::fromJson)

    /** The server's answer: title, new_articles, already_subscribed. */
    suspend fun subscribe(url: String): JSONObject = call("POST", "feeds", JSONObject().put("url", url))

    suspend fun unsubscribe(feedId: Long) {
        call("DELETE", "feeds/$feedId")
    }

    private fun <T> list(a: JSONArray?, parse: (JSONObject) -> T): List<T> =
        (0 until (a?.length() ?: 0)).map { parse(a!!.getJSONObject(it)) }

    /**
     * Sends the access token; on 401 refreshes the tokens once and retries. A refused refresh
     * clears the tokens and throws [AuthExpiredException].
     */
    private suspend fun call(method: String, path: String, body: JSONObject? = null, auth: Boolean = true): JSONObject =
        withContext(Dispatchers.IO) {
            if (!auth) return@withContext send(method, path, body, null)
            val token = store.accessToken
            try {
                send(method, path, body, token)
            } catch (e: ApiException) {
                if (e.status != HttpURLConnection.HTTP_UNAUTHORIZED) throw e
                // Another call may have refreshed the tokens meanwhile.
                refreshing.withLock { if (store.accessToken == token) refresh() }
                send(method, path, body, store.accessToken)
            }
        }

    private fun refresh() {
        val r = try {
            send("POST", "auth/refresh", JSONObject().put("refresh_token", store.refreshToken), null)
        } catch (e: ApiException) {
            store.clearTokens()
            throw AuthExpiredException()
        }
        store.saveTokens(r.getString("access_token"), r.getString("refresh_token"))
    }

    private fun send(method: String, path: String, body: JSONObject?, token: String?): JSONObject {
        val c = URL("${store.baseUrl}/$path").openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = 30_000
            if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = c.responseCode
            val text = (if (status < 400) c.inputStream else c.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            val json = try {
                if (text.isBlank()) JSONObject() else JSONObject(text)
            } catch (e: JSONException) {
                if (status < 400) throw IOException("Not a reader server: ${c.url}")
                JSONObject()
            }
            if (status >= 400) throw ApiException(status, json.optString("error").ifEmpty { "HTTP $status" })
            return json
        } finally {
            c.disconnect()
        }
    }
}
