package dz.techmology.mobot.core.auth.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response body wrapping the current user.
 */
data class MeResponse(
    @SerializedName("user") val user: User
)
