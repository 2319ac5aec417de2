/*
 * Shows a list of cards in one of two modes: in normal mode a tap reports the card id to the
 * listener, and in selection mode a tap toggles the row's checkbox and adds or removes the id in
 * selectedIds. updateItems replaces the list and clears selections. enterSelectionMode and
 * exitSelectionMode flip a flag and rebind the rows, so each CardViewHolder applies the layout for
 * the current mode on bind. An empty list is shown as one placeholder row: getItemViewType returns
 * the item_empty layout id, and onCreateViewHolder uses that id to pick EmptyViewHolder.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R

/**
 * Adapter of cards list.
 */
open class CardListAdapter(
    private val listener: CardActionListener? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Manage list of cards for adapter.
     */
    protected val items: MutableList<CardItem> = mutableListOf()

    /**
     * Every CardViewHolder reads this on bind. Changing it does not redraw rows, so the enter and
     * exit methods also notify a range change.
     */
    private var selectionMode = false
    /**
     * Ids of cards checked in selection mode, public so callers can read the choice. It is cleared
     * by updateItems and exitSelectionMode but not by enterSelectionMode.
     */
    val selectedIds = HashSet<String>()

    /**
     * Associate new list with adapter and notify changes;
     * [selectedIds] is reset.
     */
    open fun updateItems(newList: List<CardItem>) {
        items.clear()
        items.addAll(newList)
        selectedIds.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the placeholder is drawn: 0 items gives 1, 3
        // items give 3.
        return if (items.isEmpty()) 1 else items.size
    }

    /**
     * Unlike getItemCount, which returns 1 for an empty list, this is false when there are no
     * cards.
     */
    val hasItems: Boolean
        get() = items.isNotEmpty()

    /**
     * Exit selection mode
     */
    fun exitSelectionMode() {
        selectionMode = false
        selectedIds.clear()
        // With an empty list the range covers 0 rows, so the placeholder is not rebound.
        notifyItemRangeChanged(0, items.size)
    }

    /**
     * Enter selection mode
     */
    fun enterSelectionMode() {
        selectionMode = true
        notifyItemRangeChanged(0, items.size)
    }

    val isSelectionMode: Boolean
        get() = selectionMode

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            holder.bindEmpty()
        } else if (holder is CardViewHolder) {
            // Card holders exist only when the list is non-empty, so position is a valid index
            // into items here.
            holder.bind(listener, items[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // The view type doubles as the layout resource to inflate for the placeholder row.
        return if (viewType == R.layout.item_empty) {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_card, parent, false)
            CardViewHolder(view)
        }
    }

    /**
     * Only position 0 of an empty list gets the placeholder type. Every other position gets the
     * default type from super, which onCreateViewHolder maps to item_card.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == 0 && items.isEmpty()) R.layout.item_empty
        else super.getItemViewType(position)

    /**
     * Viewholder for cards list.
     */
    open inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(
            actionListener: CardActionListener?,
            viewModel: CardItem
        ) {

            if (isSelectionMode) {
                itemView.findViewById<CheckBox>(R.id.item_delete_select).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.next).visibility = View.GONE
                // The checkbox is restored from selectedIds because a recycled view may still show
                // another card's check.
                itemView.findViewById<CheckBox>(R.id.item_delete_select).isChecked =
                    selectedIds.contains(viewModel.id)
                itemView.setOnClickListener {
                    itemView.findViewById<CheckBox>(R.id.item_delete_select).isChecked =
                        !itemView.findViewById<CheckBox>(R.id.item_delete_select).isChecked

                    // The box is toggled first, and then the set is synced to the new checked
                    // state.
                    if (itemView.findViewById<CheckBox>(R.id.item_delete_select).isChecked) {
                        selectedIds.add(viewModel.id)
                    } else {
                        selectedIds.remove(viewModel.id)
                    }

                    // This reports only whether any card is selected; which cards are selected
                    // must be read from selectedIds.
                    actionListener?.onSelectionChanged(selected = selectedIds.isNotEmpty())

                }
                itemView.setBackgroundResource(R.color.white_10)
            } else {
                // Normal mode resets the background, the checkbox and the arrow, because a
                // recycled view may have been bound in selection mode.
                itemView
                    .setBackgroundResource(R.drawable.bg_item_charger_selector)
                itemView.findViewById<CheckBox>(R.id.item_delete_select).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.next).visibility = View.VISIBLE
                // This replaces the toggle listener that selection mode sets on the same view.
                itemView.setOnClickListener {
                    actionListener?.onCardClicked(viewModel.id)
                }
            }

            val title = itemView.findViewById<TextView>(R.id.card_name)
            Sydalio.setText(title, viewModel.title)
        }
    }

    /**
     * Viewholder for empty list.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindEmpty() {
            val emptyView = itemView.findViewById<TextView>(R.id.empty_view)
            val text = Sydalio.getString(R.string.charger_cards_no_cards_message, "")
            Sydalio.setText(emptyView, text)
        }
    }


    /**
     * Item of the list: [id] of the card and [title] shown in the UI.
     */
    data class CardItem(val id: String, val title: String)

    /**
     * Listener of action from UI
     */
    interface CardActionListener {
        fun onCardClicked(cardId: String)
        fun onSelectionChanged(selected: Boolean)
    }

}
