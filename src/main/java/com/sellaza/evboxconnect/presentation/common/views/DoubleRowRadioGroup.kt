/*
 * Presents four radio buttons split across two RadioGroups as one single choice of DimmingLevel.
 * When a button becomes checked, its own listener records selectedId and selectedLevel. Each
 * group's change listener then sets every button in the other group to match selectedId, so only
 * one button stays checked across both rows. currentLevel reads selectedLevel, which is lateinit.
 * Reading it before any button is checked or the level is set throws
 * UninitializedPropertyAccessException.
 */
package com.sellaza.evboxconnect.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel.HIGH
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel.INTENSE
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel.MODERATE
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel.SUBTLE

class DoubleRowRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This holds the id of the most recently checked button and starts as null. syncOtherRow
     * checks each button against it.
     */
    private var selectedId: Int? = null
    private lateinit var selectedLevel: DimmingSettings.DimmingLevel
    var currentLevel: DimmingSettings.DimmingLevel
        get() = selectedLevel
        set(value) {
            // The else branch covers SUBTLE and any other level.
            when (value) {
                INTENSE -> findViewById<RadioButton>(R.id.intense).isChecked = true
                HIGH -> findViewById<RadioButton>(R.id.high).isChecked = true
                MODERATE -> findViewById<RadioButton>(R.id.moderate).isChecked = true
                else -> findViewById<RadioButton>(R.id.subtle).isChecked = true
            }
            selectedLevel = value
        }

    init {
        inflate(context, R.layout.view_double_column_radio_group, this)

        // syncOtherRow relies on selectedId already holding the newly checked button's id when
        // this runs.
        findViewById<RadioGroup>(R.id.first_row)
            .setOnCheckedChangeListener { _, _ ->
                syncOtherRow(findViewById<RadioGroup>(R.id.second_row))
            }

        findViewById<RadioGroup>(R.id.second_row)
            .setOnCheckedChangeListener { _, _ ->
                syncOtherRow(findViewById<RadioGroup>(R.id.first_row))
            }

        // Only checking updates the state. Unchecking is ignored, so the last selection stays
        // recorded.
        findViewById<RadioButton>(R.id.subtle).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                selectedId = compoundButton.id
                selectedLevel = SUBTLE
            }
        }

        findViewById<RadioButton>(R.id.moderate).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                selectedId = compoundButton.id
                selectedLevel = MODERATE
            }
        }

        findViewById<RadioButton>(R.id.high).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                selectedId = compoundButton.id
                selectedLevel = HIGH
            }
        }

        findViewById<RadioButton>(R.id.intense).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                selectedId = compoundButton.id
                selectedLevel = INTENSE
            }
        }
    }

    private fun syncOtherRow(otherGroup: RadioGroup) {
        for (index in 0 until otherGroup.childCount) {
            // The cast requires every child of the group to be a RadioButton.
            val child = otherGroup.getChildAt(index) as RadioButton
            // When selectedId belongs to the first row, every button here is unchecked. A sync
            // re-triggered on the first row compares against the same selectedId, so it sets the
            // same states again.
            child.isChecked = (child.id == selectedId)
        }
    }
}
