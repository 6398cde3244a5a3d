package dz.techmology.mobot.features.auth.domain

/**
 * Outcome of Google sign-in: the Google ID token to hand to the backend, or why there is none.
 */
sealed class SignInResult {
    data class Success(val idToken: String) : SignInResult()
    data class Error(val message: String) : SignInResult()
}
