package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import dz.techmology.mobot.core.bluetooth.BleDevice

/**
 * Renders a [DeviceRow] for the device at the given index in [items], with a connect
 * handler remembered per view model and device.
 */
private class DeviceItemContent(private val items: List<BleDevice>, private val viewModel: DeviceScannerViewModel, private val uiState: State<DeviceScannerUiState>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws if index is outside items; the index must come from the same list.
        val device = items[index]
        // The connecting flag is screen-wide, so every row sees the same value.
        val isConnecting = uiState.value.isConnecting
        // Keyed on view model and device, so a new handler is created only when either changes.
        val onConnect = remember(viewModel, device) { ConnectDeviceAction(viewModel, device) }
        DeviceRow(
            device = device,
            isConnecting = isConnecting,
            onConnect = onConnect,
        )
    }
}
