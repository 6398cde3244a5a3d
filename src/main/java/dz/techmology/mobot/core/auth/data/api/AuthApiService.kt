/*
 * Declares the Retrofit calls for token refresh and Google sign-in; each returns a raw Response,
 * so callers inspect the status and body themselves instead of catching HTTP errors.
 */
package dz.techmology.mobot.core.auth.data.api

import dz.techmology.mobot.core.auth.data.model.AuthResponse
import dz.techmology.mobot.core.auth.data.model.GoogleAuthRequest
import dz.techmology.mobot.core.auth.data.model.OAuthTokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApiService {
    /**
     * Sent form-encoded as the token endpoint expects; grantType has a default, so callers pass
     * only the client id and refresh token.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    suspend fun refreshToken(
        @Field("grant_type") grantType: String = "refresh_token",
        @Field("client_id") clientId: String,
        @Field("refresh_token") refreshToken: String
    ): Response<OAuthTokenResponse>

    /**
     * Sends the request object as the body rather than as form fields.
     */
    @POST("/api/auth/mobile/google")
    suspend fun authenticateWithGoogle(
        @Body request: GoogleAuthRequest
    ): Response<AuthResponse>
}
