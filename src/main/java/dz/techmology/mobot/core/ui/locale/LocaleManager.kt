package dz.techmology.mobot.core.ui.locale

import android.content.Context
import android.content.res.Configuration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The app language (en, fr, es, ar), kept in the preferences DataStore and applied to the
 * app's resources; Arabic lays the app out right-to-left.
 */
@Singleton
class LocaleManager @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {

    /**
     * With no stored value the language is "en".
     */
    val currentLanguage: Flow<String> = dataStore.data.map { it[LANGUAGE_KEY] ?: DEFAULT_LANGUAGE }

    suspend fun setLanguage(languageCode: String) {
        // The code is stored as given and is not checked against the supported languages.
        dataStore.edit { it[LANGUAGE_KEY] = languageCode }
    }

    /** Makes [languageCode] the default locale and returns [base] with its resources in it. */
    fun applyLanguage(base: Context, languageCode: String): Context {
        val locale = Locale.forLanguageTag(languageCode)
        // Changes the process-wide default locale, so formatting everywhere in the process follows
        // it, not just these resources.
        Locale.setDefault(locale)
        // A copy, so base's own configuration is left unchanged.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        // "ar" gives a right-to-left layout direction; the other languages give left-to-right.
        config.setLayoutDirection(locale)
        // A new context: only code that uses it sees the language.
        return base.createConfigurationContext(config)
    }

    companion object {
        const val DEFAULT_LANGUAGE = "en"
        private val LANGUAGE_KEY = stringPreferencesKey("app_language")
    }
}
