/*
 * Drives a settings picker list whose first row is fixed. That row is an empty-state row when
 * there are no items, otherwise an option row showing the original value or a default hint, with
 * the supplied items below it. Two keys are tracked: originalKey, set through initSelection, and
 * currentKey, changed by tapping an item row, selectKey or setCurrentKey. Tapping an item reports
 * its key to the listener, and tapping the option row reports null as a reset. Subclasses provide
 * the item view holder, hint, label and optional empty text.
 */
package com.sellaza.evboxconnect.presentation.features.installermode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R

abstract class SettingsAdapter(private val listener: SelectionListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: MutableList<ItemViewModel> = mutableListOf()
    private var originalKey: String? = null
    private var currentKey: String? = null

    fun replaceItems(newList: List<ItemViewModel>) {
        items.clear()
        items.addAll(newList)
        // Any selection made against the old items is dropped.
        currentKey = null
        notifyDataSetChanged()
    }

    fun selectKey(key: String?) {
        currentKey = key
        notifyDataSetChanged()
    }

    fun hasChanged() = currentKey == originalKey

    open fun getEmptyText() = ""

    /**
     * A null key leaves both keys as they were; only the refresh happens.
     */
    fun initSelection(key: String?) {
        key?.let {
            originalKey = key
            currentKey = key
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One extra row for the fixed first row: three items give four rows, and no items give one
        // row, the empty row.
        return if (items.isEmpty()) 1 else items.size + 1
    }

    /**
     * Row 0 is the empty or option layout. Every other row falls to the default type 0, which
     * onCreateViewHolder hands to createCustomViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 && items.isEmpty() -> R.layout.item_empty
            position == 0 -> R.layout.item_menu_option
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is EmptyViewHolder -> holder.bind()
            holder is OptionViewHolder -> holder.bind()
            // Item rows are shifted by one because row 0 is the fixed row, so position 1 binds
            // items[0].
            holder is ServerViewHolder -> holder.bind(listener, items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_empty -> {
                EmptyViewHolder(
                  LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                )
            }
            R.layout.item_menu_option -> {
                OptionViewHolder(
                  LayoutInflater.from(parent.context).inflate(R.layout.item_menu_option, parent, false), listener
                )
            }
            else -> createCustomViewHolder(parent.context, parent)
        }
    }

    /**
     * Holders returned here are only bound if they are ServerViewHolder instances.
     */
    abstract fun createCustomViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder

    protected fun setCurrentKey(key: String?) {
        this.currentKey = key
    }

    protected fun getCurrentKey() = currentKey

    protected fun getOriginalKey() = originalKey

    protected abstract fun getDefaultHint(): String?

    protected abstract fun getLabel(): String?

    interface SelectionListener {
        fun onSelected(key: String?)
    }

    data class ItemViewModel(
            val key: String,
            val title: String? = null
    )

    open inner class ServerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(listener: SelectionListener?, viewModel: ItemViewModel) {
            // With no current key, no row is selected, so a recycled row drops its highlight.
            itemView.isSelected = currentKey == viewModel.key

            itemView.findViewById<TextView>(R.id.server_name).let {
                Sydalio.setText(it, viewModel.title)
            }

            itemView.setOnClickListener { itemView ->
                listener?.onSelected(viewModel.key)
                // Set before the refresh, so every bound row recomputes its highlight from the new
                // key.
                currentKey = viewModel.key
                (itemView).isSelected = true
                notifyDataSetChanged()
            }
        }
    }

    inner class OptionViewHolder(itemView: View, listener: SelectionListener?) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // Highlighted only when a selection exists and it still equals the original key.
            itemView.isSelected = currentKey != null && currentKey == originalKey
            if (originalKey != null) {
                Sydalio.setText(itemView.findViewById<TextView>(R.id.setting_hint), originalKey!!)

            } else {
                Sydalio.setText(itemView.findViewById<TextView>(R.id.setting_hint), getDefaultHint())
            }
        }

        init {
            Sydalio.setText(itemView.findViewById<TextView>(R.id.settings_label), getLabel())

            itemView.setOnClickListener {
                // null values signal reset
                listener?.onSelected(null)

            }
        }

    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            itemView.findViewById<TextView>(R.id.empty_view).let {
                Sydalio.setText(it, getEmptyText())
            }
        }

    }
}
