package dz.techmology.mobot.core.auth.data.model

import com.google.gson.annotations.SerializedName

/**
 * Authentication response body with tokens and the user.
 */
data class AuthResponse(
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("refreshToken") val refreshToken: String,
    @SerializedName("user") val user: User
)
