package dz.techmology.mobot.core.auth.data.model

import com.google.gson.annotations.SerializedName

/**
 * OAuth2 token endpoint reply; the refresh token is only present when the server rotates it.
 */
data class OAuthTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?
)
