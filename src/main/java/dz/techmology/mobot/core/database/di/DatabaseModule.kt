/*
 * Hilt singleton module that wires the Room persistence layer. It builds one MobotDatabase, takes
 * the settings and connected-devices DAOs from it, and wraps each DAO in its repository. Every
 * provider is a singleton in SingletonComponent, so all injection points share one database and
 * one instance of each DAO and repository. Hilt orders the calls: the database first, then the
 * DAOs, then the repositories.
 */
package dz.techmology.mobot.core.database.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao
import dz.techmology.mobot.core.database.dao.SettingsDao
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.database.repository.SettingsRepository
import javax.inject.Singleton

/**
 * Hilt module for providing database components
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    
    /**
     * Provide Room database
     */
    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): MobotDatabase {
        // When the schema version changes and no migration exists, the destructive fallback drops
        // and recreates the tables. All stored settings and connected devices are lost.
        return Room.databaseBuilder(
            context.applicationContext,
            MobotDatabase::class.java,
            MobotDatabase.DATABASE_NAME
        )
            .fallbackToDestructiveMigration()
            .build()
    }
    
    // Settings related providers
    
    /**
     * Provide settings DAO
     */
    @Provides
    @Singleton
    fun provideSettingsDao(database: MobotDatabase): SettingsDao {
        // The DAO comes from the singleton database, so it uses that database's connection.
        return database.settingsDao()
    }
    
    /**
     * Provide settings repository
     */
    @Provides
    @Singleton
    fun provideSettingsRepository(settingsDao: SettingsDao): SettingsRepository {
        return SettingsRepository(settingsDao)
    }
    
    // Connected devices related providers
    
    /**
     * Provide connected devices DAO
     */
    @Provides
    @Singleton
    fun provideConnectedDevicesDao(database: MobotDatabase): ConnectedDevicesDao {
        return database.connectedDevicesDao()
    }
    
    /**
     * Provide connected devices repository
     */
    @Provides
    @Singleton
    fun provideConnectedDevicesRepository(dao: ConnectedDevicesDao): ConnectedDevicesRepository {
        // The repository's only dependency is the singleton DAO.
        return ConnectedDevicesRepository(dao)
    }
}
