package dz.techmology.mobot.core.database

import androidx.room.RoomDatabase
import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao
import dz.techmology.mobot.core.database.dao.SettingsDao

/**
 * Room builds the concrete subclass; each DAO accessor is implemented by the code Room generates.
 */
abstract class MobotDatabase : RoomDatabase() {

    abstract fun connectedDevicesDao(): ConnectedDevicesDao
    abstract fun settingsDao(): SettingsDao

    companion object {
        /**
         * This name is the database file name on disk, so changing it opens a new, empty database.
         */
        const val DATABASE_NAME = "mobot_database"
    }
}
