package com.sellaza.evboxconnect.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import com.sellaza.evboxconnect.R

/**
 * The AC leakage (CCID) setting: a switch with its label, and a hint (R.id.setting_hint) for
 * chargers that do not allow the change. A tap goes to the view's click listener; only setChecked
 * moves the switch.
 */
class ACCIDSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val switch: Switch

    init {
        orientation = VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        inflate(context, R.layout.view_accid_switch, this)
        switch = findViewById(R.id.accid_switch)
    }

    val isAcEnabled: Boolean
        get() = switch.isChecked

    fun setChecked(checked: Boolean) {
        switch.isChecked = checked
    }

    fun setOnCheckedChangeListener(listener: (View, Boolean) -> Unit) {
        switch.setOnCheckedChangeListener { view, checked -> listener(view, checked) }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        switch.isEnabled = enabled
    }
}
