package dz.techmology.mobot.core.database.repository

import dz.techmology.mobot.core.database.dao.SettingsDao
import dz.techmology.mobot.core.database.entity.SettingEntity
import dz.techmology.mobot.core.database.entity.SettingType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Typed access to the settings table: each value is stored as a string row under its key
 * (see SettingsKeys), with its SettingType telling how to read it back.
 */
class SettingsRepository(
    private val settingsDao: SettingsDao
) {

    /**
     * Only exactly "true" or "false" parse. "True" or "1" read as the default.
     */
    fun observeBoolean(key: String, default: Boolean): Flow<Boolean> =
        observe(key, default) { it.toBooleanStrictOrNull() }

    /**
     * "12" gives 12. "12.5" or a number outside Int's range gives the default.
     */
    fun observeInt(key: String, default: Int): Flow<Int> =
        observe(key, default) { it.toIntOrNull() }

    fun observeString(key: String, default: String): Flow<String> =
        observe(key, default) { it }

    suspend fun setBoolean(key: String, value: Boolean) = set(key, value.toString(), SettingType.BOOLEAN)

    suspend fun setInt(key: String, value: Int) = set(key, value.toString(), SettingType.INT)

    suspend fun setString(key: String, value: String) = set(key, value, SettingType.STRING)

    suspend fun clearAllSettings() {
        settingsDao.deleteAllSettings()
    }

    private suspend fun set(key: String, value: String, type: SettingType) {
        // The key is unique, so REPLACE swaps the old row for this one.
        settingsDao.insertSetting(SettingEntity(key = key, value = value, type = type))
    }

    /**
     * A missing row or an unparsable value yields the default, and the stored type is not checked.
     * distinctUntilChanged drops repeats, so rewriting the same value emits nothing.
     */
    private fun <T> observe(key: String, default: T, parse: (String) -> T?): Flow<T> =
        settingsDao.observeSettingByKey(key)
            .map { setting -> setting?.value?.let(parse) ?: default }
            .distinctUntilChanged()
}
