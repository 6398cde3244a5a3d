/*
 * Holds fixed OAuth settings; the authorize and token URLs are both built from the one AUTH_BASE
 * host.
 */
package dz.techmology.mobot.core.auth.data

object OAuthConfig {
    const val AUTH_BASE = "https://auth.appvendor.example"

    const val CLIENT_ID = "YOUR_CLIENT_ID"
    const val REDIRECT_URI = "mobot://auth/callback"
    const val SCOPES = "openid email profile"

    /**
     * A getter with no backing field, so the URL is rebuilt from AUTH_BASE on every read.
     */
    val authorizeUrl: String
        get() = "$AUTH_BASE/oauth/authorize"

    val tokenUrl: String
        get() = "$AUTH_BASE/oauth/token"
}
