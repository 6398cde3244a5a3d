/*
 * Link states: only Connected and Error carry data, a nullable device name or a message.
 */
package dz.techmology.mobot.core.bluetooth

sealed class ConnectionState {
    object Disconnected : ConnectionState()
    object Connecting : ConnectionState()
    data class Connected(val deviceName: String?) : ConnectionState()
    data class Error(val message: String) : ConnectionState()
}
