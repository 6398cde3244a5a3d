/*
 * Wraps a downstream collector and forwards only states whose allRequirementsMet is false; states
 * with every requirement met are dropped silently.
 */
package dz.techmology.mobot

import dz.techmology.mobot.core.requirements.AppRequirementsState

import kotlinx.coroutines.flow.FlowCollector

class RequirementsFilterCollector(
    private val collector: FlowCollector<AppRequirementsState>,
) : FlowCollector<AppRequirementsState> {
    override suspend fun emit(value: AppRequirementsState) {
        if (!value.allRequirementsMet) {
            collector.emit(value)
        }
    }
}
