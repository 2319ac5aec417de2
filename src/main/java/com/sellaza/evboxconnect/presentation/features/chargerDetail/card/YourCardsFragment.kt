/*
 * Shows the cards stored for a charger and lets the user add cards by scanning a barcode or remove
 * them in a selection mode. The card list, alias text, add results and failures come from a
 * ChargerDetailViewModel shared with the activity, while scanned codes arrive through a
 * CameraViewModel scoped to the cards navigation graph. The add button changes role: normally it
 * opens the camera, but while the action mode started from the Edit menu item is open it removes
 * the selected cards, and onDestroyActionMode puts it back. Each cards update keeps adding enabled
 * only below the limit and rebuilds the options menu.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.barcode.CameraViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.deviceList.cache.ChargerCacheListFragmentDirections
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.liveData.showSnackbar
import kotlinx.android.synthetic.main.fragment_card_list.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class YourCardsFragment : BaseFragment(), CardListAdapter.CardActionListener, ActionMode.Callback {

    /**
     * Scoped to the activity, so this fragment and its detail screens see the same cards and
     * results.
     */
    private val sharedViewModel by sharedViewModel<ChargerDetailViewModel>(from = {
        activity ?: error("Parent activity should not be null")
    })
    private val cardAdapter: CardListAdapter by lazy { CardListAdapter(this) }
    private var actionMode: ActionMode? = null

    /**
     * Scoped to the cards_navigation graph, the same id passed to the camera screen, so the
     * barcode scanned there is read here.
     */
    private val cameraViewModel by sharedViewModel<CameraViewModel>(from = {
        findNavController().getViewModelStoreOwner(
            R.id.cards_navigation
        )
    })

    /**
     * Kept as a field so onDestroyActionMode can reattach the same listener after selection mode
     * replaced it.
     */
    private val addCardClickListener = { _: View ->
        findNavController().navigate(YourCardsFragmentDirections.actionYourCardsFragmentToCameraFragment(R.id.cards_navigation))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_card_list,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        setupViews()

        // A null value is ignored; clearing after the card is added keeps the same barcode from
        // being handled again when the observer is attached again.
        cameraViewModel.getBarcode().observe(viewLifecycleOwner, Observer { content ->
            val barcodeValue = content ?: return@Observer
            sharedViewModel.addCardToDevice(barcodeValue)
            cameraViewModel.clearBarcode()
        })

        observe(sharedViewModel.aliasFallbackLive) { aliasText ->
            alias.text = aliasText
        }
        sharedViewModel.cardsData.observe(viewLifecycleOwner) { cards ->
            updateCards(cards)
        }

        // Resetting cardAdded to false inside the observer keeps the snackbar from showing again
        // when LiveData redelivers its last value to a new view.
        sharedViewModel.cardAdded.observe(viewLifecycleOwner,
            CardAddedObserver(
                sharedViewModel,
                this@YourCardsFragment
            )
        )
        // Only Failure.Unspecified shows a message, and it is reported as a duplicate card; every
        // other failure, and null, is ignored.
        viewLifecycleOwner.observeFailure(sharedViewModel.failureLiveData, ::handleFailure)

        bindAddCardButton()
    }

    private fun bindAddCardButton() {
        add_new_card.setOnClickListener(addCardClickListener)
    }

    private fun setupViews() {
        your_cards_label.text = Sydalio.getString(R.string.charger_cards_title, "")
        add_new_card.setText(Sydalio.getString(R.string.charger_cards_add_new_card_button, ""))
        // Strings are fetched with an empty second argument.
        hint.text = Sydalio.getString(R.string.charger_cards_no_cards_hint, "").format()
        card_list.adapter = cardAdapter
    }

    private fun updateCards(cards: List<CardEntity>) {
        // The limit is exclusive: with 19 cards adding stays enabled, with 20 it is disabled.
        add_new_card.isEnabled = cards.size < MAX_CARDS_COUNT
        // A card without an alias is shown under its idTag.
        cardAdapter.updateItems(cards.map { CardListAdapter.CardItem(it.idTag, it.alias ?: it.idTag) })
        // Rebuilding the menu re-runs onCreateOptionsMenu, so the Edit item follows whether the
        // adapter now has items.
        requireActivity().invalidateOptionsMenu()
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onCardClicked(cardId: String) {
        findNavController().navigate(
            YourCardsFragmentDirections.actionYourCardsFragmentToCardDetailFragment(cardId)
        )
    }

    override fun onSelectionChanged(hasSelection: Boolean) {
        // In selection mode the button acts as the remove button, so it is usable only while
        // something is selected.
        add_new_card.setButtonEnabled(hasSelection)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val editBtnText = Sydalio.getString(
            R.string.edit_button,
            ""
        ).toUpperCase()
        // Item id 0 is used for Edit, separate from id 1, which onActionItemClicked treats as
        // Done.
        val editBtn = menu.add(Menu.NONE, 0, Menu.NONE, editBtnText)
        editBtn.isEnabled = cardAdapter.hasItems
        editBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        editBtn.setOnMenuItemClickListener {
            actionMode = activity?.startActionMode(this)
            // The click counts as handled only when no action mode could be started
            actionMode == null
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Switches the add button into a remove button until onDestroyActionMode restores it; the
     * button starts disabled because nothing is selected yet.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val inflater = mode.menuInflater
        inflater.inflate(R.menu.menu_info, menu)

        val doneBtnText = Sydalio.getString(
            R.string.done_button,
            ""
        ).toUpperCase()
        menu.add(Menu.NONE, 1, Menu.NONE, doneBtnText).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        add_new_card.setText(
            Sydalio.getString(
                R.string.charger_cards_remove_card_button,
                ""
            ).toUpperCase()
        )

        cardAdapter.enterSelectionMode()

        add_new_card.setOnClickListener {
            // Removes the ids selected at click time, then finishing the mode runs
            // onDestroyActionMode.
            sharedViewModel.removeCards(cardAdapter.selectedIds)
            mode.finish()
        }
        add_new_card.setButtonEnabled(false)

        return true
    }

    /**
     * Both handled items finish the mode first so the add button and adapter return to normal
     * before any navigation.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = when (item.itemId) {
        R.id.menu_info_btn -> {
            mode.finish()
            // Uses the FAQ action from ChargerCacheListFragmentDirections.
            findNavController().navigate(ChargerCacheListFragmentDirections.actionFaq())
            true
        }
        1 -> {
            mode.finish()
            true
        }
        else -> false
    }

    /**
     * Runs however the mode ends (Done, info, removal or back) and undoes each change made in
     * onCreateActionMode.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        actionMode = null
        add_new_card.setText(Sydalio.getString(R.string.charger_cards_add_new_card_button, ""))
        cardAdapter.exitSelectionMode()
        add_new_card.setOnClickListener(addCardClickListener)
        add_new_card.setButtonEnabled(true)
        // As in updateCards: at the card limit adding stays off.
        add_new_card.isEnabled = (sharedViewModel.cardsData.value?.size ?: 0) < MAX_CARDS_COUNT
    }

    private fun onCardAdded() {
        view?.showSnackbar(R.string.charger_cards_card_added_message)
    }

    private fun handleFailure(failure: Failure?) {
        when (failure) {
            is Failure.Unspecified -> view?.showSnackbar(R.string.charger_card_add_error_duplicated)
            else -> {}
        }
    }

    private class CardAddedObserver(
        private val sharedViewModel: ChargerDetailViewModel,
        private val fragment: YourCardsFragment
    ) : Observer<Boolean> {
        /**
         * A true value means a card has been added.
         */
        override fun onChanged(cardAdded: Boolean?) {
            // A null or false value does nothing.
            if (cardAdded == true) {
                fragment.onCardAdded()
                sharedViewModel.cardAdded.value = false
            }
        }
    }

    companion object {
        // Adding cards is disabled once this many are stored
        private const val MAX_CARDS_COUNT = 20
    }
}
