package dz.techmology.mobot.core.auth.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body carrying the Google ID token to exchange for a backend session.
 */
data class GoogleAuthRequest(
    @SerializedName("idToken") val idToken: String
)
