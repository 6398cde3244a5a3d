/*
 * A Flow that runs its upstream through RequirementsFilterCollector, so its collectors receive
 * only states with unmet requirements, in upstream order.
 */
package dz.techmology.mobot

import dz.techmology.mobot.core.requirements.AppRequirementsState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RequirementsFilterFlow(
    private val upstream: Flow<AppRequirementsState>,
) : Flow<AppRequirementsState> {
    override suspend fun collect(collector: FlowCollector<AppRequirementsState>) {
        upstream.collect(RequirementsFilterCollector(collector))
    }
}
