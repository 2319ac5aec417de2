/*
 * Shows a list of device rows, each with an alias and a last-access text. The list switches
 * between a browse mode, where tapping a row reports it to the listener, and a selection mode,
 * where tapping toggles the row's checkbox. The adapter owns the items, the mode flag and the set
 * of selected ids, and passes all three to the holder on every bind. The holder then installs the
 * click handler that matches the mode. The selected-id set is shared by reference, so row clicks
 * change it directly.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.devices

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
 * T is the type of the item each row carries, so any item type can be carried.
 */
class AuthorizedDeviceAdapter<T>(private val listener: SelectionListener<T>? = null) :
    RecyclerView.Adapter<AuthorizedDeviceAdapter.DeviceViewHolder<T>>() {

    /**
     * Read at every bind, so a change shows only after notifyDataSetChanged redraws the rows.
     */
    private var selectionMode: Boolean = false
    /**
     * Holds ItemViewModel.id values, and a duplicate id counts once, so rows sharing an id are
     * checked and unchecked together.
     */
    private var selectedDeviceIds: HashSet<String> = hashSetOf()
    private val items = ArrayList<ItemViewModel<T>>()


    interface SelectionListener<T> {
        fun onSelectionChanged(isSelected: Boolean)
        fun onItemClick(item: ItemViewModel<T>)
    }


    /**
     * Clears the selection as well, since old ids may not match the new rows, but leaves the mode
     * flag as it was.
     */
    fun setItems(newList: List<ItemViewModel<T>>) {
        items.clear()
        items.addAll(newList)
        selectedDeviceIds.clear()
        notifyDataSetChanged()
    }

    fun exitSelectionMode() {
        selectionMode = false
        selectedDeviceIds.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own set rather than a copy, so later toggles show up in it.
     */
    fun getSelectedDeviceIds(): HashSet<String> = selectedDeviceIds

    /**
     * Keeps any ids already selected, unlike exitSelectionMode and setItems.
     */
    fun enterSelectionMode() {
        selectionMode = true
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bt_device, parent, false)
        return DeviceViewHolder(view, items.size)
    }


    override fun onBindViewHolder(holder: DeviceViewHolder<T>, position: Int) {
        // Each bind replaces the row's click handler, so a recycled view does not keep the
        // previous item's handler.
        holder.bind(listener, items[position], selectionMode, selectedDeviceIds)
    }


    class DeviceViewHolder<T>(itemView: View, position: Int) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            listener: SelectionListener<T>?,
            viewModel: ItemViewModel<T>,
            selectionMode: Boolean,
            selectedDeviceIds: HashSet<String>
        ) {
            if (selectionMode) {
                itemView.findViewById<CheckBox>(R.id.item_delete_select).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.next).visibility = View.GONE
                // Restores the check state from the shared set, because a recycled view may still
                // show another row's state.
                itemView.findViewById<CheckBox>(R.id.item_delete_select).apply {
                    isChecked = selectedDeviceIds.contains(viewModel.id)
                }
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        itemView.findViewById<CheckBox>(R.id.item_delete_select).apply {
                            isChecked = !itemView.findViewById<CheckBox>(R.id.item_delete_select).isChecked

                        }
                        // Example: with ids {a}, tapping unchecked row b adds b to give {a, b} and
                        // the listener gets true; unchecking a and b empties the set and it gets
                        // false.
                        if (itemView.findViewById<CheckBox>(R.id.item_delete_select).isChecked) {
                            selectedDeviceIds.add(viewModel.id)

                        } else {
                            selectedDeviceIds.remove(viewModel.id)

                        }
                        listener?.onSelectionChanged(selectedDeviceIds.isNotEmpty())

                    }

                })

                itemView.setBackgroundResource(R.color.white_10)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_item_charger_selector)
                itemView.findViewById<CheckBox>(R.id.item_delete_select).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.next).visibility = View.VISIBLE
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        listener?.onItemClick(viewModel)

                    }

                })
            }
            // Text is set after the mode branch, so both modes show the same alias and last
            // access.
            Sydalio.setText(itemView.findViewById<TextView>(R.id.alias), viewModel.alias)
            Sydalio.setText(itemView.findViewById<TextView>(R.id.last_access), viewModel.lastAccess)
        }
    }

    data class ItemViewModel<T>(
        val id: String,
        val alias: String,
        val lastAccess: String?,
        val item: T
    )
}
