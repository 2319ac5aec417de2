package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn

internal class SetCustomAPNInnerCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val apn: EVBApn,
) {
    fun invokeSuspend() {
        // Matches by equality. A known APN clears selectedApn, and an unknown one is stored as the
        // custom selection.
        val existing = viewModel.apnList.firstOrNull { it == apn }
        if (existing != null) {
            viewModel.selectedApn = null
            viewModel.applyApn(existing)
        } else {
            viewModel.selectedApn = apn
            viewModel.applyApn(apn)
        }
    }
}
