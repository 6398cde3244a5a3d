/*
 * Runs the system companion-device pairing flow for Bluetooth LE devices and publishes each
 * outcome to a StateFlow of AssociationResult. An Activity first registers a result launcher.
 * startAssociation then asks CompanionDeviceManager to associate with a filtered request. The
 * manager's callback returns an IntentSender, which that launcher starts to show the system
 * picker, and the picker's result is turned into a BluetoothDevice. On API 33+ an association may
 * also be created without the picker. The remaining methods list, check and remove existing
 * associations by MAC address.
 */
package dz.techmology.mobot.core.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.companion.AssociationInfo
import android.companion.AssociationRequest
import android.companion.BluetoothLeDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Parcelable
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.regex.Pattern
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Helper class for handling Android Companion Device Manager association flow.
 * 
 * IMPORTANT: You must call registerActivityLauncher() from your Activity's onCreate()
 * before using startAssociation().
 */
@Singleton
class CompanionDeviceHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "CompanionDeviceHelper"
        private val MOBOT_NAME_PATTERN = Pattern.compile("Mobot.*", Pattern.CASE_INSENSITIVE)
        /**
         * Public so other code can use the same company identifier; in startAssociation it goes
         * into the scan filter with empty manufacturer data.
         */
        const val MOBOT_COMPANY_ID = 0xF63    // 3939 decimal
    }

    /**
     * Without a launcher the picker cannot be shown and handleAssociationResult never runs, so
     * startAssociation and launchIntentSender both check it.
     */
    private var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null

    /**
     * Resolved on first use; null when the service is missing or not a CompanionDeviceManager, and
     * each method that needs it bails out on null.
     */
    private val companionDeviceManager: CompanionDeviceManager? by lazy {
        context.getSystemService(Context.COMPANION_DEVICE_SERVICE) as? CompanionDeviceManager
    }

    /**
     * Null means no outcome yet. A StateFlow drops a value equal to its current one, so a second
     * Cancelled, or an Error with the same message, reaches collectors only after a reset to null.
     */
    private val _associationResult = MutableStateFlow<AssociationResult?>(null)
    val associationResult: StateFlow<AssociationResult?> = _associationResult.asStateFlow()

    /**
     * Register the activity result launcher. Must be called from Activity.onCreate().
     */
    fun registerActivityLauncher(activity: ComponentActivity) {
        // registerForActivityResult must run before the activity is STARTED, hence onCreate; each
        // call replaces the stored launcher, so results go to the activity registered last.
        activityResultLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            handleAssociationResult(result.resultCode, result.data)
        }
        Log.d(TAG, "Activity result launcher registered")
    }

    /**
     * Unregister the activity result launcher.
     */
    fun unregisterActivityLauncher() {
        activityResultLauncher = null
        Log.d(TAG, "Activity result launcher unregistered")
    }

    /**
     * Start the companion device association flow.
     * Call registerActivityLauncher() from your Activity first.
     */
    fun startAssociation(activity: Activity) {
        // Sanity check - ensure we're not getting the Application context
        if (activity.javaClass.simpleName == "MobotApplication") {
            // Each early exit posts an Error instead of throwing, so the caller learns the outcome
            // only through associationResult.
            Log.e(TAG, "ERROR: Received Application instead of Activity!")
            _associationResult.value = AssociationResult.Error("Internal error: Invalid activity context")
            return
        }

        val cdm = companionDeviceManager
        if (cdm == null) {
            Log.e(TAG, "CompanionDeviceManager not available")
            _associationResult.value = AssociationResult.Error("Device pairing not supported")
            return
        }

        if (activityResultLauncher == null) {
            Log.e(TAG, "Activity result launcher not registered!")
            _associationResult.value = AssociationResult.Error("App not properly initialized. Please restart the app.")
            return
        }

        // Clear previous result
        _associationResult.value = null

        // A device must match both the name pattern and the scan filter; the empty payload only
        // requires manufacturer data under MOBOT_COMPANY_ID to be present.
        val deviceFilter = BluetoothLeDeviceFilter.Builder()
            .setNamePattern(MOBOT_NAME_PATTERN)
            .setScanFilter(
                ScanFilter.Builder()
                    .setManufacturerData(MOBOT_COMPANY_ID, byteArrayOf())
                    .build()
            )
            .build()

        // setSingleDevice(false) makes the system list every matching device for the user to
        // choose from.
        val request = AssociationRequest.Builder()
            .addDeviceFilter(deviceFilter)
            .setSingleDevice(false)
            .build()

        Log.d(TAG, "Starting companion device association...")

        // API 33+ uses the executor-based overload with the activity's main executor, so these
        // callbacks run on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cdm.associate(
                request,
                activity.mainExecutor,
                object : CompanionDeviceManager.Callback() {
                    // The IntentSender opens the system picker; its result returns through
                    // handleAssociationResult.
                    override fun onAssociationPending(intentSender: IntentSender) {
                        Log.d(TAG, "Association pending, launching device picker")
                        launchIntentSender(intentSender)
                    }

                    // No picker is shown here, so no activity result follows and the device is
                    // built from the MAC address.
                    override fun onAssociationCreated(associationInfo: AssociationInfo) {
                        Log.d(TAG, "Association created directly: ${associationInfo.deviceMacAddress}")
                        handleDirectAssociation(associationInfo)
                    }

                    // A null error text falls back to a generic message.
                    override fun onFailure(error: CharSequence?) {
                        Log.e(TAG, "Association failed: $error")
                        _associationResult.value = AssociationResult.Error(
                            error?.toString() ?: "Device discovery failed"
                        )
                    }
                }
            )
        } else {
            @Suppress("DEPRECATION")
            cdm.associate(
                request,
                object : CompanionDeviceManager.Callback() {
                    override fun onDeviceFound(chooserLauncher: IntentSender) {
                        Log.d(TAG, "Device found, launching chooser")
                        launchIntentSender(chooserLauncher)
                    }

                    override fun onFailure(error: CharSequence?) {
                        Log.e(TAG, "Association failed: $error")
                        _associationResult.value = AssociationResult.Error(
                            error?.toString() ?: "Device discovery failed"
                        )
                    }
                },
                null
            )
        }
    }

    /**
     * The launcher is checked again because it may have been unregistered since startAssociation;
     * a launch exception is caught and reported as an Error carrying its message.
     */
    private fun launchIntentSender(intentSender: IntentSender) {
        val launcher = activityResultLauncher
        if (launcher == null) {
            Log.e(TAG, "Activity result launcher not registered!")
            _associationResult.value = AssociationResult.Error("App not properly initialized. Please restart the app.")
            return
        }
        try {
            launcher.launch(IntentSenderRequest.Builder(intentSender).build())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to launch device picker", e)
            _associationResult.value = AssociationResult.Error("Could not open device picker: ${e.message}")
        }
    }

    private fun handleDirectAssociation(associationInfo: AssociationInfo) {
        // Convert MAC address to BluetoothDevice
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Uppercased because BluetoothAdapter.getRemoteDevice rejects lowercase hex, e.g.
            // aa:bb:cc:dd:ee:ff becomes AA:BB:CC:DD:EE:FF; a missing adapter yields an Error
            // instead of a device.
            val macAddress = associationInfo.deviceMacAddress?.toString()?.uppercase()
            if (macAddress != null) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val device = bluetoothAdapter?.getRemoteDevice(macAddress)
                if (device != null) {
                    _associationResult.value = AssociationResult.Success(device)
                } else {
                    _associationResult.value = AssociationResult.Error("Could not access device")
                }
            } else {
                _associationResult.value = AssociationResult.Error("No device address returned")
            }
        }
    }

    private fun handleAssociationResult(resultCode: Int, data: Intent?) {
        Log.d(TAG, "Association result: resultCode=$resultCode")

        // Any code other than RESULT_OK, including backing out of the picker, counts as Cancelled,
        // not Error.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "User cancelled device selection")
            _associationResult.value = AssociationResult.Cancelled
            return
        }

        if (data == null) {
            Log.e(TAG, "No data returned from device picker")
            _associationResult.value = AssociationResult.Error("No device selected")
            return
        }

        val device = extractDeviceFromResult(data)
        if (device != null) {
            Log.d(TAG, "Device selected: ${device.name ?: "Unknown"} (${device.address})")
            _associationResult.value = AssociationResult.Success(device)
        } else {
            Log.e(TAG, "Could not extract device from result")
            _associationResult.value = AssociationResult.Error("Could not access selected device")
        }
    }

    /**
     * Extract BluetoothDevice from the result intent.
     */
    @Suppress("DEPRECATION")
    private fun extractDeviceFromResult(data: Intent): BluetoothDevice? {
        // On API 33+, EXTRA_DEVICE is tried first, then the MAC in EXTRA_ASSOCIATION is uppercased
        // for getRemoteDevice. Below 33, a ScanResult gives its device and a BluetoothDevice is
        // used as is. Anything else gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Try to get the device directly (API 33+)
            val device = data.getParcelableExtra(
                CompanionDeviceManager.EXTRA_DEVICE,
                BluetoothDevice::class.java
            )
            if (device != null) return device

            // Try to get association info and build device from MAC
            val association = data.getParcelableExtra(
                CompanionDeviceManager.EXTRA_ASSOCIATION,
                AssociationInfo::class.java
            )
            if (association != null) {
                val macAddress = association.deviceMacAddress?.toString()?.uppercase()
                if (macAddress != null) {
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    return bluetoothAdapter?.getRemoteDevice(macAddress)
                }
            }
            return null
        } else {
            // Older API - try the deprecated extra; with a BLE device filter it holds a ScanResult
            return when (val extra = data.getParcelableExtra<Parcelable>(CompanionDeviceManager.EXTRA_DEVICE)) {
                is ScanResult -> extra.device
                else -> extra as? BluetoothDevice
            }
        }
    }

    /**
     * Returns uppercased MAC addresses, or an empty list when the manager is missing; on API 33+
     * associations without an address are skipped.
     */
    fun getAssociatedDevices(): List<String> {
        val cdm = companionDeviceManager ?: return emptyList()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cdm.myAssociations.mapNotNull { it.deviceMacAddress?.toString()?.uppercase() }
        } else {
            @Suppress("DEPRECATION")
            cdm.associations.map { it.uppercase() }
        }
    }

    /**
     * Ignores case, so aa:bb:cc:dd:ee:ff matches AA:BB:CC:DD:EE:FF; false whenever the manager is
     * unavailable.
     */
    fun isDeviceAssociated(macAddress: String): Boolean {
        return getAssociatedDevices().any { it.equals(macAddress, ignoreCase = true) }
    }

    /**
     * On API 33+ the first association whose address matches, ignoring case, is removed by id, and
     * no match does nothing silently; older versions pass the address directly. Exceptions are
     * logged and swallowed, so callers get no failure signal.
     */
    fun disassociate(macAddress: String) {
        val cdm = companionDeviceManager ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val association = cdm.myAssociations.find { assoc ->
                    assoc.deviceMacAddress?.toString().equals(macAddress, ignoreCase = true)
                }
                association?.let {
                    cdm.disassociate(it.id)
                    Log.d(TAG, "Disassociated device: $macAddress")
                }
            } else {
                @Suppress("DEPRECATION")
                cdm.disassociate(macAddress)
                Log.d(TAG, "Disassociated device: $macAddress")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to disassociate device: $macAddress", e)
        }
    }

    /**
     * Clear the result state. Call this after handling the result.
     */
    fun clearResult() {
        // Lets an outcome equal to the last one be emitted again.
        _associationResult.value = null
    }
}
