package dz.techmology.mobot.core.auth.data.repository

import dz.techmology.mobot.core.auth.data.OAuthConfig
import dz.techmology.mobot.core.auth.data.api.AuthApiService
import dz.techmology.mobot.core.auth.data.local.TokenStorage
import dz.techmology.mobot.core.auth.data.model.GoogleAuthRequest
import dz.techmology.mobot.core.auth.data.model.User
import dz.techmology.mobot.core.auth.domain.AuthResult
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The backend session: signs in with a Google ID token, refreshes the access token and keeps
 * both tokens and the user in [TokenStorage].
 */
@Singleton
class AuthRepository @Inject constructor(
    private val authApiService: AuthApiService,
    private val tokenStorage: TokenStorage
) {

    /**
     * Passed straight through from TokenStorage; both emit null after logout.
     */
    val userName: Flow<String?> = tokenStorage.userName
    val userPicture: Flow<String?> = tokenStorage.userPicture

    /** A stored refresh token means a session that can be resumed. */
    fun isLoggedIn(): Flow<Boolean> = tokenStorage.refreshToken.map { it != null }

    /**
     * Only IOException becomes an Error; other exceptions, cancellation included, reach the
     * caller.
     */
    suspend fun authenticateWithGoogle(idToken: String): AuthResult<User> = try {
        val response = authApiService.authenticateWithGoogle(GoogleAuthRequest(idToken))
        val body = response.body()
        // A successful status with no body also counts as refused.
        if (response.isSuccessful && body != null) {
            // The whole session, user included, is replaced in one edit.
            tokenStorage.saveSession(body.accessToken, body.refreshToken, body.user)
            AuthResult.Success(body.user)
        } else {
            AuthResult.Error("Sign-in refused by the server (HTTP ${response.code()})")
        }
    } catch (e: IOException) {
        AuthResult.Error("Cannot reach the server: ${e.message}")
    }

    /** Trades the stored refresh token for a new access token. */
    suspend fun refreshToken(): AuthResult<String> {
        // Without a stored refresh token, no request is made.
        val refreshToken = tokenStorage.getRefreshToken()
            ?: return AuthResult.Error("No session to refresh")
        return try {
            val response = authApiService.refreshToken(
                clientId = OAuthConfig.CLIENT_ID,
                refreshToken = refreshToken
            )
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // The server may leave out a new refresh token; then the one just sent stays
                // stored.
                tokenStorage.saveTokens(body.accessToken, body.refreshToken ?: refreshToken)
                AuthResult.Success(body.accessToken)
            } else {
                AuthResult.Error("Token refresh refused by the server (HTTP ${response.code()})")
            }
        } catch (e: IOException) {
            AuthResult.Error("Cannot reach the server: ${e.message}")
        }
    }

    /** The signed-in user as stored with the session. */
    suspend fun getUser(): User = tokenStorage.getUser()

    suspend fun logout() {
        // Only the local session is removed; the server is not told.
        tokenStorage.clear()
    }
}
