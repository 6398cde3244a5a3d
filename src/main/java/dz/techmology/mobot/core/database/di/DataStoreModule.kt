package dz.techmology.mobot.core.database.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * Hilt module for providing DataStore
 */
@Module
object DataStoreModule {
    
    /**
     * Provide DataStore singleton
     */
    @Provides
    @Singleton
    fun provideDataStore(
        @ApplicationContext context: Context
    ): DataStore<Preferences> {
        // Calls an extension on Context that is not shown here; being a singleton, only one
        // DataStore instance opens the file for the whole app.
        return context.getDataStore()
    }
}
