/*
 * Callable object that clears the manager's stored read continuation whenever it is invoked.
 */
package dz.techmology.mobot.core.bluetooth

internal class ReadCancellationHandler(
    private val manager: BluetoothManager,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        manager.readContinuation = null
    }
}
