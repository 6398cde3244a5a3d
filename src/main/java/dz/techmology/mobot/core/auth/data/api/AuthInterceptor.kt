/*
 * Adds a bearer token to outgoing OkHttp requests, reading it from TokenStorage on each call.
 * Token and sign-in paths pass through untouched, as does any request made while no token is
 * stored.
 */
package dz.techmology.mobot.core.auth.data.api

import dz.techmology.mobot.core.auth.data.local.TokenStorage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
    private val tokenStorage: TokenStorage
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Skip auth endpoints
        val path = request.url.encodedPath
        // These match the two paths in AuthApiService, so getting or refreshing a token never
        // depends on already holding one.
        if (path == "/oauth/token" || path.startsWith("/api/auth/mobile/")) {
            return chain.proceed(request)
        }

        // intercept is synchronous, so the suspend read blocks the calling OkHttp thread. A null
        // token sends the original request unchanged.
        val accessToken = runBlocking { tokenStorage.getAccessTokenSync() }
            ?: return chain.proceed(request)

        // header() replaces any Authorization value the request already carried instead of adding
        // a second one.
        val newRequest = request.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()

        return chain.proceed(newRequest)
    }
}
