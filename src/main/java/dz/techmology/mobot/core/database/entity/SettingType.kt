package dz.techmology.mobot.core.database.entity

/**
 * Enum representing different types of setting values
 */
enum class SettingType {
    /**
     * Which constant a setting gets decides how its stored string value is read back.
     */
    STRING,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    JSON
}
