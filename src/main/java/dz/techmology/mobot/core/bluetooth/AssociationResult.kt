/*
 * Outcome of one pairing attempt: the picked Bluetooth device, a user cancel, or an error message.
 */
package dz.techmology.mobot.core.bluetooth

import android.bluetooth.BluetoothDevice

sealed class AssociationResult {
    data class Success(val device: BluetoothDevice) : AssociationResult()
    data object Cancelled : AssociationResult()
    data class Error(val message: String) : AssociationResult()
}
