/*
 * Backs a RecyclerView list of satellites that can switch into a selection mode, where only
 * RF-connected rows show a checkbox. The owner pushes data with setSatellites, starts selection
 * with selectAllRf and ends it with clearSelection. Row clicks write straight into the set
 * returned by getSelectedIds, so the adapter and its caller share one mutable selection. An empty
 * list is shown as one placeholder row.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.connection.mapping.ConnectionType
import kotlinx.android.synthetic.main.item_empty.view.*
import kotlinx.android.synthetic.main.item_satellite.view.*

open class SatelliteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val satellites = mutableListOf<SatelliteItem>()
    private var selectionMode = false
    private val selectedIds = hashSetOf<String>()

    open fun setSatellites(newList: List<SatelliteItem>) {
        satellites.clear()
        satellites.addAll(newList)
        // Ids from a previous list may not exist in the new one, so the selection is dropped;
        // selectionMode itself is left as it is.
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectionMode = false
        selectedIds.clear()
        notifyItemRangeChanged(0, satellites.size)
    }

    fun selectAllRf() {
        selectionMode = true
        selectedIds.addAll(satellites.filter {
            it.connectionType == ConnectionType.RF
        }.map {
            it.id
        })
        notifyItemRangeChanged(0, satellites.size)
    }

    fun isSelectionMode() = selectionMode
    // Returns the adapter's own set, not a copy, so callers see later clicks and clears.
    fun getSelectedIds() = selectedIds
    fun hasSatellites() = satellites.isNotEmpty()

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && satellites.isEmpty()) {
            R.layout.item_empty
        } else {
            R.layout.item_satellite
        }
    }

    override fun getItemCount(): Int {
        // There is one row when the list is empty so getItemViewType can show the placeholder: 0
        // satellites give a count of 1, while 3 give 3.
        return if (satellites.isEmpty()) 1 else satellites.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.item_empty) {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            SatelliteViewHolder(view)
        }
    }

    // Satellite rows index the list directly; with an empty list the only row is the placeholder
    // type, so satellites[position] is never reached then.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SatelliteViewHolder -> holder.bind(satellites[position])
            is EmptyViewHolder -> holder.bindEmpty()
        }
    }

    open inner class SatelliteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(viewModel: SatelliteItem) {
            // Holders are recycled, so both branches set the checkbox visibility and the click
            // listener; without the else branch, a non-RF row could keep a toggle listener left
            // over from an earlier RF row.
            if (isSelectionMode() && viewModel.connectionType == ConnectionType.RF) {
                itemView.check.visibility = View.VISIBLE
                itemView.check.isChecked = getSelectedIds().contains(viewModel.id)
                itemView.setOnClickListener {
                    itemView.check.isChecked = !itemView.check.isChecked
                    if (itemView.check.isChecked)
                        getSelectedIds().add(viewModel.id)
                    else
                        getSelectedIds().remove(viewModel.id)
                }
            } else {
                itemView.check.visibility = View.GONE
                itemView.setOnClickListener(null)
            }
            itemView.icon.visibility = View.VISIBLE
            itemView.icon.setImageResource(viewModel.rowIcon)
            itemView.name.text = viewModel.title

        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindEmpty() {
            itemView.empty_view.text = Sydalio.getString(R.string.pair_satellites_empty, "")
        }
    }
}
