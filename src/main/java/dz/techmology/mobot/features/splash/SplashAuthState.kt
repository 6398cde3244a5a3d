package dz.techmology.mobot.features.splash

/**
 * Whether a stored session was found at start-up.
 */
sealed interface SplashAuthState {
    /**
     * The initial value, held until the stored session has been read once.
     */
    data object Loading : SplashAuthState
    data object Authenticated : SplashAuthState
    data object Unauthenticated : SplashAuthState
}
