/*
 * Lets the user pick a card from those held by the activity-scoped ChargerDetailViewModel. The
 * view model's card list fills the adapter. Its autoStartCardIdLive, or failing that its
 * selectedCardId, sets the highlighted row. Each row click calls back here, and the confirm button
 * is enabled only when the pick differs from that current choice. Confirming shows a dialog whose
 * secondary action writes the card to the view model and navigates up.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.chargingSetting.auto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.chargerDetail.card.CardListAdapter
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.DialogPresenter
import com.sellaza.evboxconnect.util.once.ConsumableValue
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelectCardFragment : BaseFragment(), CardListAdapter.CardActionListener {
    /**
     * Resolved against the activity's store, so this fragment shares one ChargerDetailViewModel
     * instance with the activity and its other fragments.
     */
    private val sharedViewModel by viewModel<ChargerDetailViewModel>(from = ParentActivityProvider(this))

    private val selectCardAdapter by lazy { SelectCardAdapter(this) }

    /**
     * Throws when the fragment has no activity, so the view model must first be touched only while
     * the fragment is attached.
     */
    private class ParentActivityProvider(private val fragment: Fragment): () -> ViewModelStoreOwner {
        override fun invoke(): ViewModelStoreOwner {
            return fragment.activity
                    ?: throw IllegalStateException("Parent activity should not be null")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        sharedViewModel.let {
            it.cardsData.observe(viewLifecycleOwner, Observer(::populateCards))
            it.autoStartCardIdLive.observe(viewLifecycleOwner, Observer { cardId ->
                // Without a whitelisted card, fall back to the currently selected card if there is one
                if (cardId.isNullOrBlank()) {
                    // When both ids are blank, cardId is passed on as it is. A blank string makes
                    // blank-id rows match, and null falls back in selectCard to the still-blank
                    // selected id.
                    if (sharedViewModel.selectedCardId.value.isNullOrBlank()) {
                        selectCard(cardId)
                    } else {
                        selectCard(sharedViewModel.selectedCardId.value)
                    }
                } else {
                    selectCard(cardId)
                }
            })
        }
        // Despite its id, this button confirms the adapter's current selection. It starts
        // disabled, and onCardClicked enables it.
        requireView().findViewById<ActionButton>(R.id.add_new_card).let {
            it.setOnClickListener(CardSelectClickListener(this))
        }
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.your_cards_label).let {
            it.text = Sydalio.getString(R.string.charging_settings_select_card_title, "")
        }
        requireView().findViewById<ActionButton>(R.id.add_new_card).let {
            it.setText(Sydalio.getString(R.string.charging_settings_select_card_select_button, "").toUpperCase())
        }
        requireView().findViewById<TextView>(R.id.hint).let { it.visibility = View.GONE }
        requireView().findViewById<RecyclerView>(R.id.card_list).let {
            it.adapter = selectCardAdapter
        }
        requireView().findViewById<ActionButton>(R.id.add_new_card).let {
            it.setButtonEnabled(false)
        }
    }

    private fun selectCard(selectedCardId: String?) {
        // Null keeps the view model's selection, while a blank string is used as it is.
        val id = selectedCardId ?: sharedViewModel.selectedCardId.value
        selectCardAdapter.setSelectedCardId(id)
    }

    override fun onCardClicked(cardId: String) {
        // The current choice is the auto-start id unless it is blank, else the selected id. With
        // auto-start "A", clicking "A" leaves the button disabled and clicking "B" enables it.
        val selectedCardTag = sharedViewModel.autoStartCardIdLive.value?.takeUnless { it.isBlank() } ?: sharedViewModel.selectedCardId.value
        requireView().findViewById<ActionButton>(R.id.add_new_card).let {
            it.setButtonEnabled(cardId != selectedCardTag)
        }
    }

    override fun onSelectionChanged(selectionMode: Boolean) {}

    private fun populateCards(cardsList: List<CardEntity>) {
        // Only the view model's selected id is checked here, not the auto-start id.
        val selectedCardTag = sharedViewModel.selectedCardId.value
        var selectedCardInList = false
        val cards = cardsList.map {
            selectedCardInList = selectedCardInList || it.idTag == selectedCardTag
            // Each row shows the alias, or the id tag when there is no alias.
            CardListAdapter.CardItem(it.idTag, it.alias ?: it.idTag)
        }.toMutableList()

        insertSelectedCard(selectedCardTag, selectedCardInList, cards)

        selectCardAdapter.updateItems(cards.toList())
    }

    // Puts the selected card on top when it is not among the listed cards
    private fun insertSelectedCard(
        selectedCardTag: String?,
        selectedCardInList: Boolean,
        cards: MutableList<CardListAdapter.CardItem>
    ) {
        // Skipped when the tag is null, blank, already listed or the dummy card id. With tag "X"
        // and cards A and B, the list becomes X, A, B, and the tag doubles as its title.
        if (selectedCardTag != null && !selectedCardInList && !selectedCardTag.isBlank() && selectedCardTag != EVBCard.DUMMY_CARD_ID) {
            cards.add(0, CardListAdapter.CardItem(selectedCardTag, selectedCardTag))
        }
    }

    private class CardSelectClickListener(private val fragment: SelectCardFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            // With no selection, the click does nothing.
            fragment.selectCardAdapter.selectedCardId?.let { cardId ->
                SelectAndGoBack(cardId, this).let {
                    // The dummy card id gets the no-session dialog and any other card the
                    // saving-session dialog. Both get the same secondary action.
                    val confirmDialog = if (cardId == EVBCard.DUMMY_CARD_ID) {
                        DialogFactory.noSessionDialog()
                    } else {
                        DialogFactory.savingSessionDialog()
                    }
                    confirmDialog.setSecondaryAction(it)
                    DialogPresenter(fragment.requireContext()).showDialog(ConsumableValue(confirmDialog))
                }
            }
        }

        private class SelectAndGoBack(private val cardId: String, private val listener: CardSelectClickListener): () -> Unit {
            override fun invoke() {
                // Runs only when the dialog's secondary action fires. It stores the card in the
                // shared view model and then leaves this screen.
                listener.fragment.sharedViewModel.selectCard(cardId)
                listener.fragment.findNavController().navigateUp()
            }
        }
    }
}
