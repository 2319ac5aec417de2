/*
 * Specializes SettingsAdapter for the server list by supplying its label, hint and empty-list
 * strings and by building rows from item_server. Each row's holder keeps the item and listener
 * from its last bind. A click reports that key to the listener, makes it the adapter's current
 * key, and redraws every row. Because bind marks a row selected only when its key equals the
 * current key, the redraw leaves a single highlighted row.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.server

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter.ItemViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter.SelectionListener
import kotlinx.android.synthetic.main.item_server.view.*

open class ServerAdapter(callbacks: SelectionListener) : SettingsAdapter(callbacks) {

    override fun getDefaultHint(): String? {
        return Sydalio.getString(R.string.server_settings_different_url_item_subtitle, "")
    }

    override fun getLabel(): String? {
        return Sydalio.getString(R.string.server_settings_different_url_item_title, "")
    }

    override fun getEmptyText(): String {
        return Sydalio.getString(R.string.installer_mode_no_server_message, "")
    }

    override fun createCustomViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflated without attaching to the parent, because RecyclerView attaches rows itself.
        return ServerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false))
    }

    open inner class ServerViewHolder(itemView: View) : SettingsAdapter.ServerViewHolder(itemView) {
        /**
         * Set only in bind, and the click listener reads it, so a row must be bound before it can
         * be clicked.
         */
        private lateinit var item: ItemViewModel

        /**
         * Left null when bind receives no listener, in which case clicks still move the selection
         * but notify nobody.
         */
        private var callbacks: SelectionListener? = null

        init {
            itemView.setOnClickListener {
                val key = item.key

                // The listener is notified before currentKey changes. notifyDataSetChanged then
                // redraws the other rows.
                callbacks?.onSelected(key)
                setCurrentKey(item.key)
                it.isSelected = true
                // Rebinds all rows so that the row selected before this click loses its highlight
                // in bind.
                notifyDataSetChanged()
            }
        }

        override fun bind(callbacks: SelectionListener?, viewModel: ItemViewModel) {
            item = viewModel
            this.callbacks = callbacks

            // A row is selected only when its key equals currentKey; with no current key, none is.
            itemView.isSelected = getCurrentKey() == viewModel.key

            Sydalio.setText(itemView.server_name, viewModel.title)
        }
    }
}
