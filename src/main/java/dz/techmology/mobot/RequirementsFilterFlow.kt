package dz.techmology.mobot

import dz.techmology.mobot.core.requirements.AppRequirementsState

import kotlinx.coroutines.flow.FlowCollector

/**
 * A cold Flow that wraps the upstream and lets through only unmet requirement states, via
 * RequirementsFilterCollector.
 */
class RequirementsFilterFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<AppRequirementsState>,
) : kotlinx.coroutines.flow.Flow<AppRequirementsState> {
    override suspend fun collect(collector: FlowCollector<AppRequirementsState>) {
        // Each collect starts its own upstream collection with a fresh filter.
        upstream.collect(RequirementsFilterCollector(collector))
    }
}
