/*
 * Runs the sign-in chain end to end against FakeAuthBackend and FakeGoogleSignIn: AuthViewModel
 * and GoogleSignInManager on top, then AuthRepository, AuthModule's Retrofit and OkHttp stack, and
 * TokenStorage. setUp starts the backend per test and gives each test a new temporary DataStore
 * file, so neither requests nor stored sessions leak between tests. The view models publish
 * through StateFlows driven from Robolectric's main looper, so awaitNot idles that looper in a
 * polling loop instead of suspending. SplashViewModel is rebuilt for every check, so each check
 * reflects whatever session is stored at that moment.
 */
package dz.techmology.mobot.features.auth

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.auth.data.api.AuthInterceptor
import dz.techmology.mobot.core.auth.data.local.TokenStorage
import dz.techmology.mobot.core.auth.data.model.User
import dz.techmology.mobot.core.auth.data.repository.AuthRepository
import dz.techmology.mobot.core.auth.di.AuthModule
import dz.techmology.mobot.features.auth.domain.GoogleSignInManager
import dz.techmology.mobot.features.auth.viewmodel.AuthState
import dz.techmology.mobot.features.auth.viewmodel.AuthViewModel
import dz.techmology.mobot.features.splash.SplashAuthState
import dz.techmology.mobot.features.splash.SplashViewModel
import dz.techmology.mobot.stubs.FakeAuthBackend
import dz.techmology.mobot.stubs.FakeGoogleSignIn
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Sign-in, session restore and splash, through the Google sign-in and backend stand-ins. */
@RunWith(AndroidJUnit4::class)
class AuthSessionTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var tokenStorage: TokenStorage
    private lateinit var client: OkHttpClient
    private lateinit var repository: AuthRepository

    @Before
    fun setUp() {
        // Restarted per test and shut down in tearDown, so takeRequest in the interceptor test
        // sees only that test's requests, counted from the first.
        FakeAuthBackend.start()
        val file = File(Files.createTempDirectory("auth").toFile(), "prefs.preferences_pb")
        tokenStorage = TokenStorage(PreferenceDataStoreFactory.create { file })
        // The interceptor reads the same tokenStorage the repository writes, so a token saved by
        // sign-in or refresh is the one later requests carry.
        client = AuthModule.provideOkHttpClient(AuthInterceptor(tokenStorage))
        repository = AuthRepository(
            AuthModule.provideAuthApiService(AuthModule.provideRetrofit(client)), tokenStorage
        )
    }

    @After
    fun tearDown() = FakeAuthBackend.shutdown()

    private fun authViewModel() = AuthViewModel(repository, GoogleSignInManager(context))

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 10 ms per round, while the value is
     * one of the pending states. On timeout it returns the pending value anyway, so a hang
     * surfaces as a failed assertion.
     */
    private fun <T> StateFlow<T>.awaitNot(vararg pending: T): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (value in pending && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value
    }

    private fun splashState(): SplashAuthState = SplashViewModel(repository).run {
        checkAuthStatus()
        // Only Loading is waited past; the result is whichever state the splash settles on.
        authState.awaitNot(SplashAuthState.Loading)
    }

    @Test
    fun signInThroughGoogleAndBackendStoresTheSession() = runBlocking {
        assertEquals(SplashAuthState.Unauthenticated, splashState())

        val vm = authViewModel()
        vm.signInWithGoogle(context, FakeAuthBackend.GOOGLE_CLIENT_ID)
        val state = vm.authState.awaitNot(AuthState.Initial, AuthState.Loading)

        assertEquals("Ada Lovelace", (state as AuthState.Authenticated).user.name)
        // The name and picture returned by the backend are persisted in the repository, not only
        // held in the view model state.
        assertEquals("Ada Lovelace", repository.userName.first())
        assertEquals("https://example.com/ada.png", repository.userPicture.first())
        assertTrue(repository.isLoggedIn().first())
        assertEquals(SplashAuthState.Authenticated, splashState())

        // logout clears the stored session, so a new splash check reports Unauthenticated again.
        repository.logout()
        assertEquals(SplashAuthState.Unauthenticated, splashState())
    }

    @Test
    fun refusedTokenOrCancelledSignInLeavesAnError() = runBlocking {
        val vm = authViewModel()
        // an ID token minted for another app's client id: the backend refuses it
        vm.signInWithGoogle(context, "another-app.apps.googleusercontent.com")
        val refused = vm.authState.awaitNot(AuthState.Initial, AuthState.Loading)
        // The backend's refusal surfaces as an Error whose message contains the HTTP status 401.
        assertTrue((refused as AuthState.Error).message.contains("401"))
        // clearError returns the state to Initial, not to Unauthenticated.
        vm.clearError()
        assertEquals(AuthState.Initial, vm.authState.value)

        FakeGoogleSignIn.cancelNext()
        // With the next Google sign-in cancelled, a valid client id still ends in Error.
        vm.signInWithGoogle(context, FakeAuthBackend.GOOGLE_CLIENT_ID)
        assertTrue(vm.authState.awaitNot(AuthState.Initial, AuthState.Loading) is AuthState.Error)
        // Neither failure stored a session.
        assertEquals(false, repository.isLoggedIn().first())
    }

    @Test
    fun checkAuthStatusRefreshesTheStoredSession() = runBlocking {
        // Signing in through the repository directly seeds a stored session without involving a
        // view model.
        repository.authenticateWithGoogle(
            FakeGoogleSignIn.idToken(FakeGoogleSignIn.DEFAULT_ACCOUNT, FakeAuthBackend.GOOGLE_CLIENT_ID)
        )
        val firstAccessToken = tokenStorage.getAccessTokenSync()

        val vm = authViewModel()
        vm.checkAuthStatus()
        assertTrue(vm.authState.awaitNot(AuthState.Initial) is AuthState.Authenticated)
        // checkAuthStatus on a stored session refreshes it, so a new access token is saved.
        assertNotEquals(firstAccessToken, tokenStorage.getAccessTokenSync())

        // The refresh token is one the backend never issued, so the refresh fails and
        // checkAuthStatus reports Unauthenticated rather than Error.
        tokenStorage.saveSession("at-old", "rt-not-issued", User("u1", null, "Bob", null))
        val refused = authViewModel()
        refused.checkAuthStatus()
        assertEquals(AuthState.Unauthenticated, refused.authState.awaitNot(AuthState.Initial))
    }

    @Test
    fun interceptorAddsTheBearerTokenExceptOnAuthEndpoints() = runBlocking {
        repository.authenticateWithGoogle(
            FakeGoogleSignIn.idToken(FakeGoogleSignIn.DEFAULT_ACCOUNT, FakeAuthBackend.GOOGLE_CLIENT_ID)
        )
        // Four requests are sent in order: the first sign-in, a refresh, and a second sign-in
        // whose empty token is still sent. The fourth, /api/me, is made after a token is stored.
        repository.refreshToken()
        repository.authenticateWithGoogle("")
        client.newCall(Request.Builder().url(FakeAuthBackend.server.url("/api/me")).build()).execute().close()

        val server = FakeAuthBackend.server
        // takeRequest blocks until each request arrives, reading the four in arrival order as path
        // and Authorization header pairs.
        val headers = List(4) { server.takeRequest().let { it.path to it.getHeader("Authorization") } }
        // The refresh and the second sign-in carry no header even though a token is stored by
        // then.
        assertEquals("/oauth/token" to null, headers[1])
        assertEquals("/api/auth/mobile/google" to null, headers[2])
        // Only the protected endpoint carries a Bearer header, with the token current at the end
        // of the sequence.
        assertEquals("/api/me" to "Bearer ${tokenStorage.getAccessTokenSync()}", headers[3])
        // The first sign-in had no stored token yet, so its missing header follows from an empty
        // store.
        assertNull(headers[0].second)
    }
}
