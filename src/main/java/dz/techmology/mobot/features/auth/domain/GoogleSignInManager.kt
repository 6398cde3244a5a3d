package dz.techmology.mobot.features.auth.domain

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Gets a Google ID token through Credential Manager.
 */
class GoogleSignInManager @Inject constructor(
    @ApplicationContext private val appContext: Context
) {

    private val credentialManager = CredentialManager.create(appContext)

    /**
     * [context] should be an Activity, which the account picker is shown over; [webClientId] is
     * the backend's OAuth web client id, the audience of the returned ID token. Never throws.
     */
    suspend fun signIn(context: Context, webClientId: String): SignInResult {
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(webClientId)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return try {
            val credential = credentialManager.getCredential(context, request).credential
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                SignInResult.Success(GoogleIdTokenCredential.createFrom(credential.data).idToken)
            } else {
                SignInResult.Error("Unexpected credential type: ${credential.type}")
            }
        } catch (e: GetCredentialCancellationException) {
            SignInResult.Error("Sign-in cancelled")
        } catch (e: GetCredentialException) {
            SignInResult.Error(e.message ?: "Google sign-in failed")
        } catch (e: GoogleIdTokenParsingException) {
            SignInResult.Error("Invalid Google ID token")
        }
    }
}
