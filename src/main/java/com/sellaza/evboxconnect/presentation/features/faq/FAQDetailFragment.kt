/*
 * Shows a single FAQ entry. The title and body text arrive in the FaqDetailViewModel navigation
 * argument and are written into two TextViews once the view exists. The fragment also registers
 * for the options menu and then empties it, so this screen shows no menu actions.
 */
package com.sellaza.evboxconnect.presentation.features.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R

class FAQDetailFragment : Fragment() {

    private val args by navArgs<FaqDetailFragmentArgs>()

    /**
     * Clearing first removes any items already in the menu, so nothing appears on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_faq_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region Basic view setup
        val title = requireView().findViewById<TextView>(R.id.info_detail_title)
        Sydalio.setText(title, args.viewModel.title)

        val text = requireView().findViewById<TextView>(R.id.info_detail_text)
        Sydalio.setText(text, args.viewModel.content)
        // endregion
        setHasOptionsMenu(true)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
