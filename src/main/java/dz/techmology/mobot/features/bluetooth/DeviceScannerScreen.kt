package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import dz.techmology.mobot.core.bluetooth.BleDevice
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.ui.components.DismissibleErrorCard
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import dz.techmology.mobot.core.ui.R as UIR

/**
 * Scans while the screen is resumed and lists the robots found; tapping one connects to it, and
 * once a connection started here is up the screen leaves through onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceScannerScreen(
    onBack: () -> Unit,
    viewModel: DeviceScannerViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.startScanning()
                Lifecycle.Event.ON_PAUSE -> viewModel.stopScanning()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Leaves only after a connection this screen waited for, not for one already up on arrival.
    var connectStarted by remember { mutableStateOf(false) }
    LaunchedEffect(uiState.value.isConnecting, uiState.value.connectionState) {
        if (uiState.value.isConnecting) {
            connectStarted = true
        } else if (connectStarted && uiState.value.connectionState is ConnectionState.Connected) {
            onBack()
        }
    }

    val devices = uiState.value.devices
    // The hero's way out: the scanner's route leads back to Home.
    val onNavigateToMyMobot = onBack
    val heroItem = ScannerHeroItem(onNavigateToMyMobot, viewModel, uiState)
    val deviceItem = DeviceItemContent(devices, viewModel, uiState)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(UIR.string.scanner_nearby_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = stringResource(UIR.string.scanner_back),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            item { with(heroItem) { invoke() } }

            uiState.value.errorMessage?.let { message ->
                item {
                    DismissibleErrorCard(
                        message = message,
                        dismissLabel = stringResource(UIR.string.common_close),
                        onDismiss = { viewModel.clearError() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                    )
                }
            }

            items(
                count = devices.size,
                key = ItemKeyAt({ device: BleDevice -> device.address }, devices),
                contentType = ItemContentTypeAt(NullContentType(), devices),
            ) { index -> with(deviceItem) { invoke(index) } }
        }
    }
}

@Composable
private fun ScannerHero(
    isScanning: Boolean,
    hasDevices: Boolean,
    deviceCount: Int,
    onNavigateToMyMobot: () -> Unit,
    onScan: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(
                if (hasDevices || isScanning) UIR.drawable.ic_mobot_avatar_robotics
                else UIR.drawable.mobot_no_scan_result
            ),
            contentDescription = stringResource(UIR.string.scanner_mobot_avatar),
            modifier = Modifier.size(96.dp),
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(UIR.string.scanner_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = when {
                hasDevices -> stringResource(
                    if (deviceCount == 1) UIR.string.scanner_found_devices
                    else UIR.string.scanner_found_devices_plural,
                    deviceCount,
                )
                isScanning -> stringResource(UIR.string.scanner_searching)
                else -> stringResource(UIR.string.scanner_no_devices_title)
            },
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        if (!hasDevices && !isScanning) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(UIR.string.scanner_no_devices_desc),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A second scan while one runs would start another collector, so the button waits.
            Button(
                onClick = onScan,
                enabled = !isScanning,
                modifier = Modifier.height(48.dp),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    containerColor = mobotPrimary,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp),
            ) {
                if (isScanning) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = mobotPrimary,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(text = stringResource(UIR.string.scanner_scanning))
                } else {
                    Text(text = stringResource(UIR.string.scanner_scan_devices), fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.width(8.dp))
            TextButton(onClick = onNavigateToMyMobot) {
                Text(text = stringResource(UIR.string.common_done), color = mobotPrimary)
            }
        }
    }
}

/**
 * Scanner row for one advertising robot: name, address and signal strength; a tap connects.
 */
@Composable
private fun DeviceRow(
    device: BleDevice,
    isConnecting: Boolean,
    onConnect: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isConnecting, onClick = onConnect)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(UIR.drawable.ic_mobot_avatar_robotics),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = Color.Unspecified,
        )
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = device.name ?: stringResource(UIR.string.scanner_unknown_mobot),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${device.address} · ${stringResource(signalLabel(device.rssi))} (${device.rssi} dBm)",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(UIR.string.scanner_tap_to_connect),
                style = MaterialTheme.typography.bodySmall,
                color = mobotPrimary,
            )
        }
        Spacer(Modifier.width(8.dp))
        if (isConnecting) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
                color = mobotPrimary,
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_bluetooth),
                contentDescription = null,
                tint = mobotPrimary,
            )
        }
    }
}

/**
 * Signal strength bands in dBm: -50 and above is excellent, below -80 very weak.
 */
private fun signalLabel(rssi: Int): Int = when {
    rssi >= -50 -> UIR.string.signal_excellent
    rssi >= -60 -> UIR.string.signal_good
    rssi >= -70 -> UIR.string.signal_fair
    rssi >= -80 -> UIR.string.signal_weak
    else -> UIR.string.signal_very_weak
}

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

private class ItemKeyAt<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = this.key(this.items[index])
}

private class ItemContentTypeAt<T>(val contentType: (T) -> Any?, val items: List<T>) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = this.contentType(this.items[index])
}

// Default content type for list items: always null.
private class NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

/**
 * Returned from a DisposableEffect so the observer is removed when the effect leaves composition,
 * avoiding a leaked lifecycle observer.
 */
private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
