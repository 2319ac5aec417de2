package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconnect.ui.components.ValuePair

internal class SetCustomServerCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val value: String,
) {
    fun invokeSuspend() {
        // A known key reuses the listed pair and clears selectedServerKey. An unknown value
        // becomes both key and label.
        val existing = viewModel.serverList.firstOrNull { it.first == value }
        if (existing != null) {
            viewModel.selectedServerKey = null
            viewModel.applyServer(existing)
        } else {
            viewModel.selectedServerKey = value
            viewModel.applyServer(ValuePair(value, value))
        }
    }
}
