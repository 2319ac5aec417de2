/*
 * Shows the cards as a single-choice list. The adapter holds one selected card id, and each row's
 * bind compares its card id with it to set the row's selected state and whether it takes clicks. A
 * click stores the new id, which rebinds every row, and then reports the id to the listener.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.chargingSetting.auto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.features.chargerDetail.card.CardListAdapter

class SelectCardAdapter(callbacks: CardListAdapter.CardActionListener) : CardListAdapter(callbacks) {
    /**
     * Null means no selection, so every row binds unselected. A blank string still lets blank-id
     * rows match.
     */
    private var _selectedCardId: String? = null
    val selectedCardId: String? get() = _selectedCardId

    /**
     * Rebinding every row clears the old selection and gives that row its click listener back.
     */
    fun setSelectedCardId(id: String?) {
        _selectedCardId = id
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectCardViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)
        )
    }

    inner class SelectCardViewHolder(itemView: View) : CardListAdapter.CardViewHolder(itemView) {
        override fun bind(listener: CardActionListener?, item: CardItem) {
            selectedCardId?.let {
                // Blank on both sides counts as a match, so an id of spaces matches an empty
                // selection. Otherwise the ids must be equal: with "A1" selected, only the row
                // with id "A1" is marked.
                itemView.isSelected = if (item.id.isBlank() && selectedCardId.isNullOrBlank()) {
                    true
                } else {
                    item.id == selectedCardId
                }
            } ?: run {
                itemView.isSelected = false
            }
            // A click listener is set only when the row is bound unselected, and a row bound
            // selected loses the one of its earlier card. A click makes the row the selection and
            // notifies the fragment.
            if (!itemView.isSelected)
                itemView.setOnClickListener {
                    setSelectedCardId(item.id)
                    listener?.onCardClicked(item.id)
                }
            else itemView.setOnClickListener(null)

            // Hides the row's "next" icon and shows the card title.
            itemView.findViewById<ImageView>(R.id.next).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.card_name).text = item.title
        }
    }
}
