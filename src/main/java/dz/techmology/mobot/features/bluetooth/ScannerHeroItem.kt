package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * Lazy list item for the scanner header; reads scanning state and device count from the shared UI
 * state on each recomposition.
 */
private class ScannerHeroItem(private val onNavigateToMyMobot: () -> Unit, private val viewModel: DeviceScannerViewModel, private val uiState: State<DeviceScannerUiState>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val isScanning = uiState.value.isScanning
        val hasDevices = uiState.value.devices.isNotEmpty()
        val deviceCount = uiState.value.devices.size
        // Remembered per view model so the scan callback keeps its identity across recompositions.
        val onScan = remember(viewModel) { { viewModel.startScanning() } }
        ScannerHero(
            isScanning = isScanning,
            hasDevices = hasDevices,
            deviceCount = deviceCount,
            onNavigateToMyMobot = onNavigateToMyMobot,
            onScan = onScan,
        )
    }
}
