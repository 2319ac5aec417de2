/*
 * Lists current options as cards and tracks the user's pick by its current value rather than by
 * row position. Tapping a card calls select, which stores that value and rebinds every row, so
 * only cards whose current matches are shown as selected. The inner view holder reads the
 * adapter's selectedCurrent directly.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R

import kotlinx.android.synthetic.main.item_card.view.*

class CurrentSettingAdapter(private val viewModels: List<ItemViewModel> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds the clicked item's current value; NO_POSITION (-1) means no row is selected yet.
    var selectedCurrent = RecyclerView.NO_POSITION
        internal set

    override fun getItemCount() = viewModels.size

    fun select(current: Int) {
        selectedCurrent = current
        // Redrawing the whole list clears the highlight on the previously chosen card, since each
        // row recomputes isSelected in bind.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_card, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(viewModels[position])
        }
    }

    open inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(viewModel: ItemViewModel) = with(viewModel) {
            // If two items share the same current value, both are highlighted.
            itemView.isSelected = current == selectedCurrent
            itemView.item_delete_select.visibility = View.GONE
            itemView.next.visibility = View.VISIBLE
            itemView.setOnClickListener { select(current) }
            Sydalio.setText(itemView.card_name, label)
            itemView.next.visibility = View.GONE
        }
    }

    data class ItemViewModel(
        val current: Int,
        val label: String
    )
}
