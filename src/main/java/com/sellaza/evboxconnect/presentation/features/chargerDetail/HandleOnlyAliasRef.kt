package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconnect.data.db.card.CardEntity

internal class HandleOnlyAliasRef(private val viewModel: ChargerDetailViewModel) {
    /**
     * Passes the card through unchanged, including null, to handleOnlyAlias.
     */
    operator fun invoke(it: CardEntity?) {
        viewModel.handleOnlyAlias(it)
    }
}
