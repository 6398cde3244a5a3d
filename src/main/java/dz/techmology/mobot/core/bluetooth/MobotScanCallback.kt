/*
 * Handles BLE scan callbacks: each result is optionally filtered by manufacturer data, parsed into
 * manufacturer data, device type and firmware version, deduplicated by address through the shared
 * foundDevices map, then sent into the scan producer channel as a DeviceFound. Scan failures
 * become an Error message in that same channel.
 */
package dz.techmology.mobot.core.bluetooth

import android.bluetooth.le.ScanCallback
import android.util.Log
import dz.techmology.mobot.core.bluetooth.utils.ManufacturerDataParser
import kotlinx.coroutines.channels.ProducerScope
import java.util.concurrent.ConcurrentHashMap

/**
 * A null manufacturerCompanyId turns the filter off, and parsing then falls back to
 * ManufacturerDataParser.MOBOT_COMPANY_ID. foundDevices is passed in, so whoever builds this
 * callback decides how long the deduplication lasts.
 */
internal class MobotScanCallback(
    private val manufacturerCompanyId: Int?,
    private val manager: BluetoothManager,
    private val foundDevices: ConcurrentHashMap<String, Boolean>,
    private val scope: ProducerScope<ScanResult>,
) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: android.bluetooth.le.ScanResult) {
        val device = result.device
        val scanRecord = result.scanRecord

        // Manufacturer-data filter (skipped when no company id is set)
        if (manufacturerCompanyId != null && !manager.hasValidMobotManufacturerData(scanRecord, manufacturerCompanyId)) {
            // Filtered devices return before the foundDevices check, so a rejected address is
            // never recorded and a later passing record from it can still be reported.
            Log.d(
                "BluetoothManager",
                "Device ${device.address} filtered out - no valid manufacturer data",
            )
            return
        }

        // Extract manufacturer data
        val (mfgData, deviceType, fwVersion) = manager.parseManufacturerData(
            scanRecord,
            manufacturerCompanyId ?: ManufacturerDataParser.MOBOT_COMPANY_ID,
        )

        // Only add if not already found
        if (foundDevices.putIfAbsent(device.address, true) == null) {
            // putIfAbsent returns null only on the first insert, so each address is sent once
            // while the map holds it; later results with a new RSSI are dropped.
            Log.d(
                "BluetoothManager",
                "Found Mobot device: ${device.name ?: "Unknown"} (${device.address}) " +
                        "Type: ${deviceType?.toString(16)?.let { "0x$it" } ?: "N/A"}, " +
                        "FW: ${fwVersion?.toString(16)?.let { "0x$it" } ?: "N/A"}, " +
                        "RSSI: ${result.rssi}",
            )
            // trySend returns without suspending, as this callback is not a suspend function.
            scope.trySend(
                ScanResult.DeviceFound(
                    BleDevice(
                        name = device.name,
                        address = device.address,
                        rssi = result.rssi,
                        device = device,
                        manufacturerData = mfgData,
                        deviceType = deviceType,
                        firmwareVersion = fwVersion,
                    ),
                ),
            )
        }
    }

    override fun onScanFailed(errorCode: Int) {
        // Codes outside the four listed keep their raw value, so a code N becomes "Unknown error:
        // N".
        val errorMessage = when (errorCode) {
            SCAN_FAILED_ALREADY_STARTED -> "Scan already started"
            SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "App registration failed"
            SCAN_FAILED_FEATURE_UNSUPPORTED -> "Feature unsupported"
            SCAN_FAILED_INTERNAL_ERROR -> "Internal error"
            else -> "Unknown error: $errorCode"
        }
        Log.e("BluetoothManager", "Scan failed: $errorMessage")
        scope.trySend(ScanResult.Error(errorMessage))
    }
}
