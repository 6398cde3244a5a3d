package dz.techmology.mobot.stubs

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Build
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonObject
import java.util.Base64
import java.util.concurrent.Executor
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * STAND-IN (tests only) for Google sign-in, the service behind Credential Manager.
 *
 * A Robolectric shadow of the framework's android.credentials.CredentialManager, which
 * androidx.credentials calls on API 34+. It is registered for every test in
 * src/test/resources/robolectric.properties. A Google ID-token request is answered with a
 * credential for [account]: its ID token is JWT-shaped (header.payload.signature, base64url), the
 * payload carries iss, aud (the requested server client id), sub, email, name and picture, and
 * the signature is an HMAC-SHA256 with [SIGNING_KEY], which [FakeAuthBackend] checks.
 * [cancelNext] makes the next request fail as if the user closed the account picker.
 */
@Implements(value = CredentialManager::class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
class FakeGoogleSignIn {

    data class Account(val sub: String, val email: String, val name: String, val picture: String?)

    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val cancelled = cancelRequested
        cancelRequested = false
        /**
         * cancellationSignal is never looked at here, unlike the framework, which stops the
         * request once the signal is cancelled.
         */
        executor.execute {
            when {
                cancelled -> callback.onError(
                    GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "User closed the account picker")
                )
                option == null -> callback.onError(
                    GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google ID-token option")
                )
                else -> {
                    val audience = GetGoogleIdOption.createFrom(option.credentialRetrievalData).serverClientId
                    val credential = GoogleIdTokenCredential.Builder()
                        .setId(account.email)
                        .setIdToken(idToken(account, audience))
                        .setDisplayName(account.name)
                        .build()
                    callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
                }
            }
        }
    }

    companion object {
        const val ISSUER = "https://accounts.google.com"
        const val SIGNING_KEY = "fake-google-signing-key"
        val DEFAULT_ACCOUNT = Account("1001", "ada@example.com", "Ada Lovelace", "https://example.com/ada.png")

        @JvmStatic var account: Account = DEFAULT_ACCOUNT
        private var cancelRequested = false

        /** The next sign-in is cancelled by the user. */
        fun cancelNext() {
            cancelRequested = true
        }

        @Resetter
        @JvmStatic
        fun reset() {
            account = DEFAULT_ACCOUNT
            cancelRequested = false
        }

        fun idToken(account: Account, audience: String): String {
            val payload = JsonObject().apply {
                addProperty("iss", ISSUER)
                addProperty("aud", audience)
                addProperty("sub", account.sub)
                addProperty("email", account.email)
                addProperty("name", account.name)
                addProperty("picture", account.picture)
            }
            // Signed with HMAC-SHA256 over a fixed key, unlike Google's ID tokens, which are
            // RS256-signed with Google's keys; this payload also lacks exp and iat, which Google's
            // carry.
            val signed = base64Url("""{"alg":"HS256","typ":"JWT"}""") + "." + base64Url(payload.toString())
            return signed + "." + signature(signed)
        }

        fun signature(signed: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(SIGNING_KEY.toByteArray(), "HmacSHA256"))
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(signed.toByteArray()))
        }

        private fun base64Url(text: String) =
            Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())
    }
}
