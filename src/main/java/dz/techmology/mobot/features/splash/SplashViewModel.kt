/*
 * Turns the repository's logged-in flow into a one-shot routing decision for the splash. The state
 * starts at Loading, and each checkAuthStatus call reads only the first value the flow emits, then
 * sets Authenticated or Unauthenticated.
 */
package dz.techmology.mobot.features.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.auth.data.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Decides where the splash goes next: Requirements with a stored session, SignIn without one.
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Starts at Loading so the splash has something to show before checkAuthStatus has run or
     * finished.
     */
    private val _authState = MutableStateFlow<SplashAuthState>(SplashAuthState.Loading)
    val authState: StateFlow<SplashAuthState> = _authState.asStateFlow()

    fun checkAuthStatus() {
        viewModelScope.launch {
            // first() suspends until the flow emits and then stops collecting, so a later login or
            // logout does not change this state.
            _authState.value = if (authRepository.isLoggedIn().first()) {
                SplashAuthState.Authenticated
            } else {
                SplashAuthState.Unauthenticated
            }
        }
    }
}
