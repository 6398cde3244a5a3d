package dz.techmology.mobot.features.bluetooth

import dz.techmology.mobot.core.bluetooth.BleDevice

/**
 * Connect handler for a single device row; asks the view model to connect to [device].
 */
private class ConnectDeviceAction(
    val viewModel: DeviceScannerViewModel,
    val device: BleDevice,
) : () -> Unit {
    /**
     * Connects using the device captured at construction, even if the list changes afterward.
     */
    override fun invoke() {
        viewModel.connectToDevice(device)
    }
}
