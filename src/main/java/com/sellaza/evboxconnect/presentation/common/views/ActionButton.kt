/*
 * Wraps the base Button and adds an enabled or disabled look to its inner text view. Init reads
 * android:enabled, with true as the default, and passes it to setButtonEnabled. That method sets
 * the view's clickable and enabled flags. It then picks a text color and a font weight for the
 * inflated textView. Fonts are loaded only outside the layout editor preview.
 */
package com.sellaza.evboxconnect.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellaza.evboxconnect.R

class ActionButton @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

    init {
        // Button's init has already inflated view_action_button; this one only styles it.
        val styledAttributes =
            context?.obtainStyledAttributes(
                attrs, R.styleable.ActionButton, defStyleAttr, 0
            )

        styledAttributes?.apply {
            try {
                // getBoolean returns a plain Boolean, so isEnabled is null only when
                // styledAttributes is null, and the next line always runs here.
                val isEnabled = styledAttributes?.getBoolean(
                    R.styleable.ActionButton_android_enabled,
                    true
                )
                isEnabled?.apply { setButtonEnabled(this) }
            } finally {
                // The finally block recycles the TypedArray even if reading the flag throws.
                recycle()
            }
        }
    }

    /**
     * This writes textView's color after Button's init has applied any btnTextColor, so that
     * attribute's text color is replaced here. The icon tint it set stays.
     */
    fun setButtonEnabled(enabled: Boolean) {
        isClickable = enabled
        isEnabled = enabled

        // This reads back the flag set just above, so it equals enabled.
        if (isEnabled) {
            findViewById<TextView>(R.id.textView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.elvi_blue
                )
            )

            // isInEditMode is true in the layout editor preview, so only the color changes there.
            if (!isInEditMode) {
                findViewById<TextView>(R.id.textView).typeface =
                    ResourcesCompat.getFont(
                        context, R.font.nunitosans_bold
                    )
            }
        } else {
            findViewById<TextView>(R.id.textView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white_30
                )
            )
            if (!isInEditMode) {
                findViewById<TextView>(R.id.textView).typeface =
                    ResourcesCompat.getFont(
                        context, R.font.nunitosans_semibold
                    )
            }
        }
    }
}
