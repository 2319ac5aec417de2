/*
 * Builds the FAQ list at runtime from numbered string keys looked up through Sydalio, not from a
 * fixed data set. populateList walks section indices upward from 0 and adds a header for each
 * section. For each section, addSectionItems then appends that section's items right after its
 * header. Both loops stop at the first missing index. Each item row stores its title and
 * description in a FaqDetailViewModel and opens the detail screen when tapped.
 */
package com.sellaza.evboxconnect.presentation.features.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R

class FAQFragment : Fragment() {

    private fun populateList() {
        // Cleared first, so rebuilding the list does not duplicate rows.
        val listView = requireView().findViewById<LinearLayout>(R.id.faq_list).also {
            it.removeAllViews()
        }

        var sectionIndex = 0
        var sectionKey = ""
        var sectionTitle = ""
        do {
            sectionKey = "information_section_%s_title".format(sectionIndex)
            sectionTitle = Sydalio.getString(sectionKey, "")
            // A lookup counts as missing when it is empty or equals the key itself. The first
            // missing section ends the scan, so if section 1 is missing while section 2 exists,
            // section 2 and everything after it stay hidden.
            if (sectionTitle.isNotEmpty() && sectionTitle != sectionKey) {
                val itemView = layoutInflater.inflate(R.layout.layout_info_header, listView, false)
                val sectionText = itemView.findViewById<TextView>(R.id.info_header_title)
                Sydalio.setText(sectionText, sectionTitle)
                listView.addView(itemView)

                // now add the items in that section
                addSectionItems(sectionIndex)

                sectionIndex++
                continue // valid section was found so we might continue looking forward

            }
            break; // no section at this index was found so we finalize
        } while (true)
    }

    private fun addSectionItems(sectionIndex: Int) {
        // don't clear here, as this should be called subsequently after adding a section
        val listView = requireView().findViewById<LinearLayout>(R.id.faq_list)
        var itemIndex = 0
        var itemKey = ""
        var itemTitle = ""
        do {
            itemKey = "information_section_%s_item_%s_title".format(sectionIndex, itemIndex)
            itemTitle = Sydalio.getString(itemKey, "")
            // Example: in section 0, item titles exist at indices 0 and 1 but not at 2. The keys
            // information_section_0_item_0_title and information_section_0_item_1_title add two
            // rows, then index 2 ends the loop.
            if (itemTitle.isNotEmpty() && itemTitle != itemKey) {
                val itemView = layoutInflater.inflate(R.layout.layout_info_item, listView, false)
                val title = itemView.findViewById<TextView>(R.id.info_item_title)
                Sydalio.setText(title, itemTitle)
                val descriptionKey = "information_section_%s_item_%s_description".format(sectionIndex, itemIndex)
                // The description is read with an empty default and is not checked, so an item may
                // open with empty content.
                val description = Sydalio.getString(descriptionKey, "")
                val detailModel = FaqDetailViewModel(itemTitle, description)

                itemView.setOnClickListener {
                    findNavController().navigate(
                            FaqDirections.actionFaqToFaqDetail(detailModel)
                    )
                }
                listView.addView(itemView)

                itemIndex++
                continue // valid item was found so we might continue looking forward

            }
            break; // no items at this index was found so we finalize
        } while (true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_faq, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        populateList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
