/*
 * Names the five stages a requirements check can report; the interface is sealed, so a when over
 * them must handle each one.
 */
package dz.techmology.mobot.features.requirements

sealed interface RequirementsState {
    data object Loading : RequirementsState
    data object PermissionsNeeded : RequirementsState
    data object BluetoothDisabled : RequirementsState
    data object LocationDisabled : RequirementsState
    data object AllRequirementsMet : RequirementsState
}
