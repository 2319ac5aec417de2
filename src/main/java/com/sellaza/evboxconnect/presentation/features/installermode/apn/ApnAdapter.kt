/*
 * Specializes SettingsAdapter for APN rows. Each row inflates item_apn, shows its key as the name,
 * and is highlighted when that key equals the adapter's current key. The empty-list text, label
 * and hint come from localized strings.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.apn

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter

open class ApnAdapter(
    callbacks: SettingsAdapter.SelectionListener
) : SettingsAdapter(callbacks) {
    override fun createCustomViewHolder(
        context: Context,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_apn, parent, false)
        return ApnViewHolder(itemView)
    }

    override fun getEmptyText(): String = Sydalio.getString(R.string.installer_mode_no_apn_message, "")

    /**
     * Holders are recycled, so bind replaces the stored item and listener that the click handler
     * set up in init reads.
     */
    open inner class ApnViewHolder(itemView: View) : ServerViewHolder(itemView) {
        private lateinit var item: ItemViewModel
        private var callbacks: SelectionListener? = null

        init {
            itemView.setOnClickListener { view ->
                callbacks?.onSelected(item.key)
                // After the click is reported, the key becomes current and every row is rebound.
                // Bind then clears the old highlight, so only this row stays selected.
                setCurrentKey(item.key)
                view.isSelected = true
                notifyDataSetChanged()
            }
        }

        override fun bind(callbacks: SelectionListener?, viewModel: ItemViewModel) {
            this.item = viewModel
            this.callbacks = callbacks
            // With no key set, no row is selected, so a recycled row drops its earlier highlight.
            itemView.isSelected = getCurrentKey() == viewModel.key
            Sydalio.setText(itemView.findViewById<TextView>(R.id.apn_name), viewModel.key)
        }
    }

    override fun getLabel(): String {
        return Sydalio.getString(R.string.server_settings_different_apn_item_title, "")
    }

    override fun getDefaultHint(): String {
        return Sydalio.getString(R.string.server_settings_different_apn_item_subtitle, "")
    }
}
