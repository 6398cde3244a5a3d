/*
 * Error and Loading extend AuthResult<Nothing>, so with out T they fit any AuthResult.
 */
package dz.techmology.mobot.core.auth.domain

/**
 * Outcome of an auth call.
 */
sealed class AuthResult<out T> {
    data class Success<out T>(val data: T) : AuthResult<T>()
    data class Error(val message: String) : AuthResult<Nothing>()
    data object Loading : AuthResult<Nothing>()
}
