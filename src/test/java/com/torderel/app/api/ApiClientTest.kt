package com.torderel.app.api

import com.torderel.app.AppTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ApiClientTest : AppTestBase() {

    @Test
    fun nextPageFollowsTheCursorAndSkipsRowsAlreadyListed() = runBlocking {
        signIn()
        reply(page(article(1), article(2), hasMore = true, cursor = "c/1"))
        reply(page(article(2), article(3)))
        Session.loadFirstPage(app)
        assertEquals(1, Session.loadNextPage(app))

        assertEquals(listOf(1L, 2L, 3L), Session.articles.map { it.id })
        assertFalse(Session.hasMore)
        val first = request()
        assertEquals("/articles?unread_only=true&tag_id=0&limit=50", first.path)
        assertEquals("Bearer access", first.getHeader("Authorization"))
        assertEquals("/articles?unread_only=true&tag_id=0&limit=50&page_token=c%2F1", request().path)
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRetried() = runBlocking {
        signIn()
        reply("""{"error":"expired"}""", 401)
        reply("""{"access_token":"access2","refresh_token":"refresh2"}""")
        reply(page(article(1)))
        Session.loadFirstPage(app)

        assertEquals(1, Session.articles.size)
        request()
        val refresh = request()
        assertEquals("/auth/refresh", refresh.path)
        assertEquals("""{"refresh_token":"refresh"}""", refresh.body.readUtf8())
        assertEquals("Bearer access2", request().getHeader("Authorization"))
        assertEquals("refresh2", store.refreshToken)
    }

    @Test
    fun refusedRefreshEndsTheSession() {
        signIn()
        reply("{}", 401)
        reply("""{"error":"Session expired"}""", 401)
        assertThrows(AuthExpiredException::class.java) { runBlocking { Session.loadFirstPage(app) } }
        assertFalse(store.isLoggedIn)
        assertEquals(null, store.accessToken)
    }

    @Test
    fun errorStatusCarriesTheServersMessage() {
        signIn()
        reply("""{"error":"Not a feed"}""", 422)
        val e = assertThrows(ApiException::class.java) {
            runBlocking { Session.api(app).subscribe("https://x.example/") }
        }
        assertEquals(422, e.status)
        assertEquals("Not a feed", e.message)
        assertEquals(true, store.isLoggedIn)
    }
}
