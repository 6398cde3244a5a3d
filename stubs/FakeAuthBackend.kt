package dz.techmology.mobot.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dz.techmology.mobot.core.auth.di.AuthModule
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * STAND-IN (tests only) for the Mobot auth backend (OAuthConfig.AUTH_BASE), an HTTP server on
 * localhost built on okhttp's MockWebServer.
 *
 * [start] starts it and sets the system property AuthModule reads for the base URL, so the app's
 * Retrofit client talks to it. It serves what AuthApiService calls:
 * - POST /api/auth/mobile/google {"idToken"}: reads a Google ID token made by [FakeGoogleSignIn]
 *   (signature and issuer checked, audience must be [GOOGLE_CLIENT_ID]) and answers with a new
 *   access token, refresh token and the user; an empty or unknown token gets 401.
 * - POST /oauth/token (form, grant_type=refresh_token): a refresh token it issued gets a new
 *   access token; any other gets 400 invalid_grant.
 * Anything else gets 404. Requests are recorded: [server].takeRequest().
 */
object FakeAuthBackend {
    /** The Google web client id the backend accepts ID tokens for: the one SignInRoute passes. */
    const val GOOGLE_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

    lateinit var server: MockWebServer
        private set

    /** Issued refresh token -> user id. */
    private val refreshTokens = ConcurrentHashMap<String, String>()

    fun start(): MockWebServer {
        refreshTokens.clear()
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = handle(request)
            }
            start()
        }
        System.setProperty(AuthModule.AUTH_BASE_URL_PROPERTY, server.url("/").toString())
        return server
    }

    fun shutdown() {
        System.clearProperty(AuthModule.AUTH_BASE_URL_PROPERTY)
        server.shutdown()
    }

    private fun handle(request: RecordedRequest): MockResponse = when {
        request.method != "POST" -> json(404, error("not_found"))
        request.path == "/api/auth/mobile/google" -> signIn(request.body.readUtf8())
        request.path == "/oauth/token" -> token(request.body.readUtf8())
        else -> json(404, error("not_found"))
    }

    private fun signIn(body: String): MockResponse {
        val idToken = runCatching { JsonParser.parseString(body).asJsonObject["idToken"].asString }.getOrNull()
        val claims = idToken?.let(::readGoogleIdToken) ?: return json(401, error("invalid_token"))
        val userId = "user-" + claims["sub"].asString
        val refreshToken = "rt-" + UUID.randomUUID()
        refreshTokens[refreshToken] = userId
        val user = JsonObject().apply {
            addProperty("id", userId)
            addProperty("email", claims["email"]?.asString)
            addProperty("name", claims["name"]?.asString)
            addProperty("picture", claims["picture"]?.takeUnless { it.isJsonNull }?.asString)
        }
        return json(200, JsonObject().apply {
            addProperty("accessToken", "at-" + UUID.randomUUID())
            addProperty("refreshToken", refreshToken)
            add("user", user)
        })
    }

    private fun token(body: String): MockResponse {
        val form = body.split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        if (form["grant_type"] != "refresh_token" || !refreshTokens.containsKey(form["refresh_token"] ?: "")) {
            return json(400, error("invalid_grant"))
        }
        return json(200, JsonObject().apply {
            addProperty("access_token", "at-" + UUID.randomUUID())
            addProperty("token_type", "Bearer")
            addProperty("expires_in", 3600)
        })
    }

    /** The payload of a well-formed ID token signed by the Google stand-in for our client, else null. */
    private fun readGoogleIdToken(idToken: String): JsonObject? {
        val parts = idToken.split(".")
        if (parts.size != 3) return null
        if (FakeGoogleSignIn.signature(parts[0] + "." + parts[1]) != parts[2]) return null
        val claims = runCatching {
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        }.getOrNull() ?: return null
        val valid = claims["iss"]?.asString == FakeGoogleSignIn.ISSUER &&
            claims["aud"]?.asString == GOOGLE_CLIENT_ID && claims.has("sub")
        return claims.takeIf { valid }
    }

    private fun error(code: String) = JsonObject().apply { addProperty("error", code) }

    private fun json(status: Int, body: JsonObject) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json")
        .setBody(body.toString())
}
