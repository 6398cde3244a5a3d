/*
 * Checks that a language set through LocaleManager is written to a Preferences DataStore file. A
 * second LocaleManager over the same file reads it back, and "en" is read before any choice is
 * made.
 */
package dz.techmology.mobot.core.ui.locale

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LocaleManagerTest {
    @Test
    fun aChosenLanguagePersistsInANewLocaleManager() = runBlocking {
        val file = File(Files.createTempDirectory("locale").toFile(), "prefs.preferences_pb")
        // DataStore allows one active instance per file in a process, so the first store gets its
        // own job, which is cancelled and joined before the second store opens the file.
        val firstJob = SupervisorJob()
        val firstScope = CoroutineScope(Dispatchers.IO + firstJob)
        val first = LocaleManager(PreferenceDataStoreFactory.create(scope = firstScope) { file })
        assertEquals("en", first.currentLanguage.first())
        first.setLanguage("ar")
        firstJob.cancelAndJoin()

        val second = LocaleManager(PreferenceDataStoreFactory.create { file })
        assertEquals("ar", second.currentLanguage.first())
    }
}
