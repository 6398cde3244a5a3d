package dz.techmology.mobot.features.bluetooth

/**
 * Type 1 is the fallback; type 2 is the other known type.
 */
private const val DEVICE_TYPE_V1 = 1

private const val DEVICE_TYPE_V2 = 2
