/*
 * Shows a card identified by the cardId navigation argument, titled by its alias when the shared
 * view model supplies one and by the id otherwise. A rename action opens the rename screen for the
 * same id. On view creation it observes cardAlias, shows the id as a placeholder and asks the view
 * model to find the card. onResume reloads device details each time the fragment resumes,
 * including on return from the rename screen.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.liveData.observe
import kotlinx.android.synthetic.main.fragment_carddetail.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CardDetailFragment : BaseFragment() {
    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()

    private val args: CardDetailFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_carddetail, container, false)
    }

    override fun onResume() {
        super.onResume()
        sharedViewModel.loadDeviceDetails()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before findCard so the title changes as soon as the view model posts an
        // alias.
        observe(sharedViewModel.cardAlias, ::setCardAliasOrId)
        setupViews()
        sharedViewModel.findCard(args.cardId)
        setupRenameListener()
    }

    private fun setCardAliasOrId(cardAliasOrId: String?) {
        // Null or blank makes the card id the title; INVISIBLE hides the id line but keeps its
        // space.
        if (cardAliasOrId.isNullOrBlank()) {
            Sydalio.setText(carddetail_title, args.cardId)
            card_id.visibility = View.INVISIBLE
        } else {
            card_id.visibility = View.VISIBLE
            Sydalio.setText(carddetail_title, cardAliasOrId)
            Sydalio.setText(card_id, args.cardId)
        }
    }

    private fun setupRenameListener() {
        rename_card.setOnClickListener {
            // Passes the same cardId, so the rename screen works on this card.
            findNavController().navigate(CardDetailFragmentDirections.actionCardDetailFragmentToCardRenameFragment(args.cardId))
        }
    }

    private fun setupViews() {
        // Placeholder matching the null-or-blank alias case until cardAlias delivers a value.
        Sydalio.setText(carddetail_title, args.cardId)
        card_id.visibility = View.INVISIBLE
        Sydalio.setText(rename_card, Sydalio.getString(R.string.card_detail_rename_setting, ""))
    }
}
