package dz.techmology.mobot.features.bluetooth

/**
 * Device type assumed when a connected device has no stored type.
 */
private const val DEVICE_TYPE_V1 = 1

private const val DEVICE_TYPE_V2 = 2
