package dz.techmology.mobot.core.database.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt module for providing DataStore
 */
@Module
@InstallIn(SingletonComponent::class)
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

private val Context.mobotDataStore: DataStore<Preferences> by preferencesDataStore(name = "mobot_preferences")

/** The app's one preferences DataStore (the delegate keeps a single instance per process). */
fun Context.getDataStore(): DataStore<Preferences> = mobotDataStore
