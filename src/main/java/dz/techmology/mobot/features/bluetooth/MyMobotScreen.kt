/*
 * Shows the user's saved robots from the view model's UI state, either as an empty-state prompt or
 * as a scrollable list. The screen collects `uiState` and branches on whether `savedDevices` is
 * empty. In the list, each row works out its own status by matching the shared connection state
 * and connected address against its device address. Row taps go to the details route, the per-row
 * connect action calls `connectToDevice`, and both add actions call `startScan` with the scanner
 * navigation callback.
 */
package dz.techmology.mobot.features.bluetooth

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary

/**
 * Entry composable. Navigation is supplied as callbacks, and the view model comes from Hilt by
 * default, so a caller can pass its own instance instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyMobotScreen(
    onNavigateBack: () -> Unit,
    onNavigateToScanner: () -> Unit,
    onNavigateToGamepad: () -> Unit,
    onNavigateToModes: () -> Unit,
    onNavigateToDeviceDetails: (String) -> Unit,
    model: MyMobotViewModel = hiltViewModel()
) {
    // Reading through the delegated `uiState` recomposes the screen on every new state emission,
    // so every branch below reflects the latest device list and connection status.
    val uiState by model.uiState.collectAsState()
    Scaffold(
        topBar = {

            TopAppBar(
                title = {
                    Text(text = stringResource(R.string.my_mobot_title))
                },

                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.my_mobot_back),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        floatingActionButton = {
                if (uiState.savedDevices.isNotEmpty()) {
                    // The add button appears only when at least one device is saved. The empty
                    // state has its own add button, so this avoids showing two. The scanner
                    // navigation is handed to `startScan` rather than called here, which leaves it
                    // to the view model to decide when to navigate.
                    ExtendedFloatingActionButton(
                        text = {
                            Text(text = stringResource(R.string.my_mobot_add))
                        },
                        icon = {
                            Icon(imageVector = Icons.Default.Add, contentDescription = null)
                        },
                        onClick = { model.startScan(onNavigateToScanner) },
                        shape = RoundedCornerShape(50),
                        containerColor = mobotPrimary,
                        contentColor = Color.White,
                    )
                }

        },

        ) { paddingValues ->
        if (uiState.savedDevices.isEmpty()) {
            // Padding from the scaffold keeps the empty-state content clear of the top bar.
            EmptyDevicesScreen(
                modifier = Modifier.padding(paddingValues),
                onClick = { model.startScan(onNavigateToScanner) },
            )
        } else {
            // The connection state and the connected address are passed separately, so each row
            // can decide for itself whether it is the device being connected.
            DeviceListScreen(
                modifier = Modifier.padding(paddingValues),
                list = uiState.savedDevices,
                state = uiState.connectionState,
                connectedDeviceAddress = uiState.connectedDeviceAddress,
                deviceTelemetry = uiState.deviceTelemetry,
                onDeviceClick = { device -> model.connectToDevice(device) },
                onNavigateToDeviceDetails = onNavigateToDeviceDetails,
            )
        }
    }
}

@Composable
private fun EmptyDevicesScreen(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The column fills the screen and centres its children on both axes, so the prompt sits in the
    // middle of the available space.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.mobot_no_device),
            contentDescription = null,
            modifier = Modifier.size(160.dp),
            tint = Color.Unspecified,
        )

        Spacer(Modifier.height(24.dp))

        Text(
            text = stringResource(R.string.my_mobot_no_devices_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = stringResource(R.string.my_mobot_no_devices_desc),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(24.dp))

        // Pill-shaped primary button. Its fixed 48dp height and zero vertical padding keep the
        // label centred.
        Button(
            onClick = onClick,
            modifier = Modifier.height(48.dp),
            shape = RoundedCornerShape(50.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = mobotPrimary,
                contentColor = Color.White,
            ),
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 0.dp),
        ) {
            Text(
                text = stringResource(R.string.my_mobot_add_new_device),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Lazily renders the saved devices. Clicks are reported upward and no state is kept here.
 */
@Composable
private fun DeviceListScreen(
    modifier: Modifier = Modifier,
    list: List<ConnectedDeviceEntity>,
    state: ConnectionState,
    connectedDeviceAddress: String?,
    deviceTelemetry: Map<String, DeviceTelemetry>,
    onDeviceClick: (ConnectedDeviceEntity) -> Unit,
    onNavigateToDeviceDetails: (String) -> Unit,
) {
    // The 80dp bottom padding lets the last row scroll clear of the floating add button, which the
    // scaffold draws over the list.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 80.dp),
    ) {
        // The leading spacer is a list item, so it scrolls away with the rows instead of staying
        // fixed.
        item {
            Spacer(Modifier.height(12.dp))
        }

        // A row counts as connected or connecting only when both the state type and the address
        // match. For example, with state Connected and address "A", row "A" is connected and row
        // "B" is neither. A null address matches no row.
        items(list) { entity ->
            val isConnected = state is ConnectionState.Connected &&
                connectedDeviceAddress == entity.address
            val isConnecting = state is ConnectionState.Connecting &&
                connectedDeviceAddress == entity.address
            // The battery level is null when there is no telemetry entry for this address or the
            // entry has no level.
            val batteryLevel = deviceTelemetry[entity.address]?.batteryLevel
            DeviceRow(
                entity = entity,
                isConnected = isConnected,
                isConnecting = isConnecting,
                batteryLevel = batteryLevel,
                onConnectClick = { onDeviceClick(entity) },
                onRowClick = { onNavigateToDeviceDetails(entity.address) },
            )
        }
    }
}

/**
 * One device row. It is `internal`, so other screens in the module can reuse it with their own
 * flags and callbacks.
 */
@Composable
internal fun DeviceRow(
    entity: ConnectedDeviceEntity,
    isConnected: Boolean,
    isConnecting: Boolean,
    batteryLevel: Int?,
    onConnectClick: () -> Unit,
    onRowClick: () -> Unit,
) {
    // A tap anywhere on the row opens details. The connect button inside handles its own clicks,
    // so pressing it does not also open details.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onRowClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_mobot_avatar_robotics_cartoon),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = Color.Unspecified,
        )

        Spacer(Modifier.width(14.dp))

        // `weight(1f)` gives the text column the leftover width. This keeps the trailing widget
        // pinned to the end and lets long names ellipsize.
        Column(modifier = Modifier.weight(1f)) {
            // A null device name falls back to the localized unknown-device label.
            Text(
                text = entity.deviceName ?: stringResource(R.string.my_mobot_unknown_device),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The status line is shown only for the connected device, so other rows show just
            // their name.
            if (isConnected) {
                Text(
                    text = buildString {
                        append(stringResource(R.string.home_connected))
                        // The battery suffix is appended only when known. A level of 80 renders as
                        // the connected label followed by " · 80%".
                        if (batteryLevel != null) append(" · $batteryLevel%")
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = mobotPrimary,
                )
            }
        }

        Spacer(Modifier.width(8.dp))

        // The order of cases matters. Connecting is checked first, so if a caller passes both
        // flags as true, the spinner wins over the chevron.
        when {
            isConnecting -> CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
                color = mobotPrimary,
            )
            // A connected row shows a chevron instead of a connect button, so tapping it can only
            // open details.
            isConnected -> Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> TextButton(onClick = onConnectClick) {
                // Default case for rows that are neither connected nor connecting. Tapping
                // triggers `onConnectClick`, which the list wires to `connectToDevice`.
                Text(
                    text = stringResource(R.string.home_connect),
                    style = MaterialTheme.typography.labelMedium,
                    color = mobotPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
