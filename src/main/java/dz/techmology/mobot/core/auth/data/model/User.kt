package dz.techmology.mobot.core.auth.data.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as the backend returns it.
 */
data class User(
    @SerializedName("id") val id: String,
    @SerializedName("email") val email: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("picture") val picture: String?
)
