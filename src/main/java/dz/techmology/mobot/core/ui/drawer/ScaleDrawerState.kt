package dz.techmology.mobot.core.ui.drawer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Open or closed state of [ScaleDrawer], snapshot-backed so the drawer animates on change. */
class ScaleDrawerState(initialValue: Boolean) {
    /**
     * Reading open in composition subscribes to it, so close() recomposes readers.
     */
    private var open by mutableStateOf(initialValue)

    fun isOpen(): Boolean = open

    suspend fun close() { open = false }
}
