/*
 * Reads and writes the session in a Preferences DataStore under six string keys. The flows follow
 * the stored values and emit again on each change, while the suspend getters take one snapshot
 * with first(). saveSession writes the tokens and the user in one edit, and saveTokens touches
 * only the two tokens. clear removes exactly the session keys and leaves any other preferences in
 * the same store.
 */
package dz.techmology.mobot.core.auth.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dz.techmology.mobot.core.auth.data.model.User
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The session (tokens and the signed-in user), kept in the app's preferences DataStore.
 */
@Singleton
class TokenStorage @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {

    val refreshToken: Flow<String?> = dataStore.data.map { it[REFRESH_TOKEN_KEY] }
    val userName: Flow<String?> = dataStore.data.map { it[USER_NAME_KEY] }
    val userPicture: Flow<String?> = dataStore.data.map { it[USER_PICTURE_KEY] }

    /**
     * Reads a single snapshot; the result is null when no session has been saved.
     */
    suspend fun getAccessTokenSync(): String? = dataStore.data.first()[ACCESS_TOKEN_KEY]

    suspend fun getRefreshToken(): String? = refreshToken.first()

    suspend fun getUser(): User = dataStore.data.first().let {
        // A missing id becomes an empty string, so a cleared store still yields a User with every
        // other field null.
        User(it[USER_ID_KEY] ?: "", it[USER_EMAIL_KEY], it[USER_NAME_KEY], it[USER_PICTURE_KEY])
    }

    suspend fun saveSession(accessToken: String, refreshToken: String, user: User) {
        // One edit call applies all the keys together, so readers never see new tokens paired with
        // the old user.
        dataStore.edit {
            it[ACCESS_TOKEN_KEY] = accessToken
            it[REFRESH_TOKEN_KEY] = refreshToken
            it[USER_ID_KEY] = user.id
            // Null optional fields are removed, so an email left by a previous user does not
            // survive.
            it.putOrRemove(USER_EMAIL_KEY, user.email)
            it.putOrRemove(USER_NAME_KEY, user.name)
            it.putOrRemove(USER_PICTURE_KEY, user.picture)
        }
    }

    suspend fun saveTokens(accessToken: String, refreshToken: String) {
        dataStore.edit {
            it[ACCESS_TOKEN_KEY] = accessToken
            it[REFRESH_TOKEN_KEY] = refreshToken
        }
    }

    suspend fun clear() {
        // Only keys listed in SESSION_KEYS are removed, so any new session key must be added there
        // too.
        dataStore.edit { prefs -> SESSION_KEYS.forEach { prefs.remove(it) } }
    }

    private fun MutablePreferences.putOrRemove(key: Preferences.Key<String>, value: String?) {
        if (value != null) this[key] = value else remove(key)
    }

    companion object {
        private val ACCESS_TOKEN_KEY = stringPreferencesKey("auth_access_token")
        private val REFRESH_TOKEN_KEY = stringPreferencesKey("auth_refresh_token")
        private val USER_ID_KEY = stringPreferencesKey("auth_user_id")
        private val USER_EMAIL_KEY = stringPreferencesKey("auth_user_email")
        private val USER_NAME_KEY = stringPreferencesKey("auth_user_name")
        private val USER_PICTURE_KEY = stringPreferencesKey("auth_user_picture")
        private val SESSION_KEYS = listOf(
            ACCESS_TOKEN_KEY, REFRESH_TOKEN_KEY, USER_ID_KEY, USER_EMAIL_KEY, USER_NAME_KEY, USER_PICTURE_KEY
        )
    }
}
