package dz.techmology.mobot.features.bluetooth

/**
 * Device type codes; 1 is also the default deviceType.
 */
private const val DEVICE_TYPE_V1 = 1

private const val DEVICE_TYPE_V2 = 2
