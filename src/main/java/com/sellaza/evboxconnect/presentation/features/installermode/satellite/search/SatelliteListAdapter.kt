/*
 * Keeps a list of SatelliteItem rows for a RecyclerView, along with a set of selected ids that
 * outlives view recycling. updateSatellites replaces the whole list, and addSatellite puts one
 * item at the top already marked selected. Each bind reads the check state from selectedIds, not
 * from the reused view. Only RF rows react to clicks: checking one adds its id and calls the
 * optional listener, and unchecking removes it. isWithinSelectionLimit compares the set against
 * maxSelections, but the click handler does not consult it.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.connection.mapping.ConnectionType
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteItem
import kotlinx.android.synthetic.main.item_satellite.view.*

open class SatelliteListAdapter(
    private val maxSelections: Int,
    val selectionListener: SelectionListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The adapter calls this only when a row turns checked, passing the item's id and type;
    // unchecking a row sends no call.
    interface SelectionListener {
        fun onSatelliteSelected(id: String, type: String)
    }

    private val satellites: MutableList<SatelliteItem> = mutableListOf()
    // Selection is stored by id rather than by position, so it stays correct when updateSatellites
    // replaces or reorders the list, and selecting the same id twice keeps only one entry.
    val selectedIds: HashSet<String> = hashSetOf()

    open fun updateSatellites(newList: List<SatelliteItem>) {
        satellites.clear()
        satellites.addAll(newList)
        notifyDataSetChanged()
    }

    // A newly added satellite starts out selected
    fun addSatellite(newSatellite: SatelliteItem) {
        selectedIds.add(newSatellite.id)
        // Index 0 shows the newest satellite first, and notifyItemInserted(0) shifts the existing
        // rows instead of rebinding all of them.
        satellites.add(0, newSatellite)
        notifyItemInserted(0)
    }

    override fun getItemCount() = satellites.size

    fun isWithinSelectionLimit(): Boolean {
        // The limit is inclusive: with maxSelections 3, three selected ids return true and a
        // fourth returns false.
        return selectedIds.size <= maxSelections
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SatelliteViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_satellite, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SatelliteViewHolder) {
            holder.bind(satellites[position])
        }
    }

    // Declared inner so that bind can read and change the adapter's selectedIds and
    // selectionListener.
    open inner class SatelliteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This runs once per created holder; bind then resets the check box visibility on every
         * bind.
         */
        init {
            itemView.setBackgroundResource(R.color.white_10)
            itemView.check.visibility = View.VISIBLE
            itemView.icon.visibility = View.VISIBLE
        }

        open fun bind(viewModel: SatelliteItem) {
            if (viewModel.connectionType == ConnectionType.RF) {
                // A recycled holder may have the check box hidden by another type
                itemView.check.visibility = View.VISIBLE
                itemView.setOnClickListener {
                    // The click flips the check box first, and then the new state decides whether
                    // the id is added (with the listener called first) or removed.
                    itemView.check.isChecked = !itemView.check.isChecked
                    if (itemView.check.isChecked) {
                        selectionListener?.onSatelliteSelected(viewModel.id, viewModel.type)
                        selectedIds.add(viewModel.id)
                    } else selectedIds.remove(viewModel.id)
                }
            } else {
                itemView.check.visibility = View.GONE
                // The click listener is cleared because a recycled holder may still carry an RF
                // row's handler.
                itemView.setOnClickListener(null)
            }

            // Set on every bind so that a reused holder shows this item's selection and not the
            // previous item's; setting it in code does not run the click handler.
            itemView.check.isChecked = selectedIds.contains(viewModel.id)
            itemView.icon.setImageResource(viewModel.rowIcon)
            Sydalio.setText(itemView.name, viewModel.title)
        }
    }
}
