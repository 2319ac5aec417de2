/*
 * Shows a list of selectable rows in a RecyclerView. The adapter's selectedId decides which row is
 * marked. Each bind recomputes a row's checked flag from selectedId and then styles the row with
 * it. Clicking an active row stores its id through the private select listener, which redraws
 * every row, and then forwards the row to the optional caller listener. The generic item travels
 * inside each view model, so callers get their own object back.
 */
package com.sellaza.evboxconnect.ui.connections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.ui.common.extensions.tintDrawable

class ConnectionAdapter<T>(
        private val context: Context,
        private val itemClickListener: ItemClickListener<T>? = null
) : RecyclerView.Adapter<ConnectionAdapter.ConnectionViewHolder<T>>() {

    /**
     * Id of the chosen row, or null for none. Because item ids are non-null, null leaves every row
     * unchecked, and every row whose id matches is drawn checked.
     */
    private var selectedId: String? = null
    private val items = mutableListOf<ItemViewModel<T>>()

    /**
     * Replaces the contents but keeps selectedId, so a selection survives a reload whenever a row
     * with that id is still present.
     */
    fun setItems(newList: List<ItemViewModel<T>>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Returns the first row whose checked flag is true. The flags are only written in
     * onBindViewHolder, so they reflect the last binding of each row.
     */
    fun findSelectedItem(): ItemViewModel<T>? = items.find { it.checked }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ConnectionViewHolder<T>, position: Int) {
        val item = items[position]
        // Overwrites any checked value passed in through setItems, so selectedId alone decides the
        // selection.
        item.checked = item.id == selectedId
        holder.bind(itemClickListener, context, item, itemSelectListener)
    }

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): ConnectionViewHolder<T> {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_connection_item, parent, false)
        return ConnectionViewHolder(layout, items.size)
    }

    /**
     * This is initialized while the adapter is constructed, before any bind, so holders always
     * receive a usable listener.
     */
    private val itemSelectListener = object : ItemSelectListener<T> {
        override fun onItemSelected(viewModel: ItemViewModel<T>) {
            setSelectedId(viewModel.id)
        }
    }

    /**
     * Callers can preselect a row or clear the selection with null. A full rebind redraws both the
     * old and the new selection.
     */
    fun setSelectedId(id: String?) {
        selectedId = id
        notifyDataSetChanged()
    }

    class ConnectionViewHolder<T>(
            itemView: View, size: Int
    ) :
            RecyclerView.ViewHolder(itemView) {

        fun bind(
                itemClickListener: ItemClickListener<T>?,
                context: Context,
                viewModel: ItemViewModel<T>,
                selectItemListener: ItemSelectListener<T>,
        ) {
            // Inactive rows ignore clicks. For active rows, the selection is updated before the
            // caller's listener runs.
            itemView.setOnClickListener {
                if (viewModel.active) {
                    selectItemListener.onItemSelected(viewModel)
                    itemClickListener?.onItemClick(viewModel)
                }
            }

            val connection_text = itemView.findViewById<TextView>(R.id.connection_text)
            // Title is set through the Sydalio localization SDK
            Sydalio.setText(connection_text, viewModel.title)
            connection_text.isSelected = viewModel.checked

            val connection_item_next = itemView.findViewById<ImageView>(R.id.connection_item_next)
            if(viewModel.actionitem)
                connection_item_next.visibility = View.VISIBLE
            else
                connection_item_next.visibility = View.GONE

            val connection_item_image = itemView.findViewById<ImageView>(R.id.connection_item_image)
            viewModel.rowIcon?.let {
                connection_item_image.visibility = View.VISIBLE
                connection_item_image.setImageResource(it)
            } ?: run {
                connection_item_image.visibility = View.GONE
            }
            val connection_item_image_bottom_end = itemView.findViewById<ImageView>(R.id.connection_item_image_bottom_end)
            // Only visibility is set here. The bottom-end image itself is picked below from the
            // checked state.
            viewModel.rowIconBottomEnd?.let {
                connection_item_image_bottom_end.visibility = View.VISIBLE
            } ?: run {
                connection_item_image_bottom_end.visibility = View.GONE
            }

            if (viewModel.checked) {
                itemView.findViewById<ImageView>(R.id.connection_item_selected).visibility =
                        View.VISIBLE
                itemView.setBackgroundColor(context.getColor(R.color.elvi_blue_20))
                // Tints whatever drawable the image currently holds, normally the rowIcon set
                // above. It is skipped when rowIconShouldBeSelected is false or null.
                if (viewModel.rowIconShouldBeSelected == true) {
                    connection_item_image.setImageDrawable(connection_item_image.drawable.tintDrawable(context.getColor(R.color.elvi_blue)))
                }
                // When rowIconBottomEndSelected is null, the image keeps whatever resource it
                // already showed.
                viewModel.rowIconBottomEndSelected?.let {
                    connection_item_image_bottom_end.setImageResource(it)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.connection_item_selected).visibility =
                        View.INVISIBLE
                itemView.setBackgroundColor(context.getColor(R.color.white_10))
                // Unchecked rows get a white tint on the same drawable, under the same
                // rowIconShouldBeSelected condition as the checked branch.
                if (viewModel.rowIconShouldBeSelected == true) {
                    connection_item_image.setImageDrawable(connection_item_image.drawable.tintDrawable(context.getColor(R.color.white)))
                }
                // Unchecked rows use rowIconBottomEnd as the bottom-end image.
                viewModel.rowIconBottomEnd?.let {
                    connection_item_image_bottom_end.setImageResource(it)
                }
            }
        }

    }

    /**
     * checked is mutable because the adapter rewrites it on every bind. item is the caller's
     * payload, handed back in callbacks.
     */
    data class ItemViewModel<T>(
            val id: String,
            val title: String,
            val lastUpdated: String? = null,
            val active: Boolean,
            var checked: Boolean,
            val actionitem: Boolean,
            val rowIcon: Int?,
            val rowIconShouldBeSelected: Boolean? = true,
            val rowIconBottomEnd: Int?,
            val rowIconBottomEndSelected: Int?,
            val item: T?
    )

    /**
     * Used by the adapter to move selectedId when a row is clicked.
     */
    interface ItemSelectListener<T> {
        fun onItemSelected(viewModel: ItemViewModel<T>)
    }

    /**
     * Optional callback from the caller. It runs only for active rows, after the selection
     * changes, and can be given as a lambda.
     */
    fun interface ItemClickListener<T> {
        fun onItemClick(viewModel: ItemViewModel<T>)
    }


}
