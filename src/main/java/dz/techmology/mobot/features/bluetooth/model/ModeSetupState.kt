package dz.techmology.mobot.features.bluetooth.model

/**
 * Represents the state of the mode setup process.
 */
sealed class ModeSetupState {
    /** Initial state before mode setup begins */
    object Idle : ModeSetupState()

    /** Sending the mode command to the device */
    object SendingCommand : ModeSetupState()

    /** Waiting for the device to confirm mode change */
    object WaitingForModeConfirmation : ModeSetupState()

    /** Waiting for the device to restart after mode change */
    object WaitingForReboot : ModeSetupState()

    /** Reconnecting to the device after reboot */
    object Reconnecting : ModeSetupState()

    /** Mode setup completed successfully */
    data class Success(val mode: Int) : ModeSetupState()

    /** An error occurred during mode setup */
    data class Error(val message: String) : ModeSetupState()
}
