/*
 * Builds a composite button by inflating view_action_button into a RelativeLayout. Its custom btn*
 * XML attributes are mapped onto the inner textView and iconView and onto the layout's own
 * background. Init reads every attribute first and then applies them in a fixed order: text, text
 * color, font, size, caps, background, tint, icon. The public setters change the same properties
 * later, and each one looks up its child by id on every call. Click listeners are wrapped so that
 * callers always receive this button as the clicked view.
 */
package com.sellaza.evboxconnect.presentation.common.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R

open class Button @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating must come first, because every setter below finds textView or iconView among
        // the children attached here.
        LayoutInflater.from(context).inflate(R.layout.view_action_button, this)

        val styledAttributes =
            context?.obtainStyledAttributes(attrs, R.styleable.Button, defStyleAttr, 0)

        styledAttributes?.apply {
            try {
                // Text goes through Sydalio, by entry name when it references a string resource
                val textResourceId = getResourceId(R.styleable.Button_btnText, -1)
                val text = Sydalio.getString(
                    if (textResourceId == -1) getString(R.styleable.Button_btnText) else resources.getResourceEntryName(textResourceId),
                    ""
                )
                val icon = getResourceId(R.styleable.Button_btnIcon, 0)
                val color = getColor(R.styleable.Button_btnColor, 0)
                // hasValue turns each missing optional attribute into null, so its setter is
                // skipped and the layout's own value stays.
                val textColor = if (hasValue(R.styleable.Button_btnTextColor)) getColor(R.styleable.Button_btnTextColor, 0) else null
                val textFont = if (hasValue(R.styleable.Button_btnTextFont)) getResourceId(R.styleable.Button_btnTextFont, 0) else null
                val textSize =
                    if (hasValue(R.styleable.Button_btnTextSize)) getDimensionPixelSize(R.styleable.Button_btnTextSize, 3000) else null
                // This Boolean is never null, so setTextAllCaps always runs. A missing attribute
                // therefore turns caps off.
                val textAllCaps = getBoolean(R.styleable.Button_btnTextAllCaps, false)
                // When btnBackground is missing, the id is 0. setBackgroundResource(0) then leaves
                // the view without a background, and a btnColor has nothing to tint.
                val background = getResourceId(R.styleable.Button_btnBackground, 0)
                text?.apply { setText(this) }
                textColor?.apply { setTextColor(this) }
                if (!isInEditMode) textFont?.apply { setFontFamily(this) }
                textSize?.apply { setTextSize(this) }
                textAllCaps?.apply { setTextAllCaps(this) }
                background?.apply { setBackgroundResource(this) }
                // The tint is applied after the background so that it affects the new drawable. A
                // color of 0 counts as unset and is skipped.
                color?.apply { if (this != 0) setColor(this) }
                // An icon is shown only for a non-zero id. Otherwise iconView keeps the visibility
                // set in the layout.
                icon?.apply { if (this != 0) setIcon(this) }
            } finally {
                recycle()
            }
        }
    }

    fun setColor(color: Int) {
        val backgroundDrawable = background
        // SRC mode replaces the drawable's colors with color instead of blending them. With no
        // background, nothing happens.
        backgroundDrawable?.setColorFilter(color, PorterDuff.Mode.SRC)
    }

    fun setFontFamily(fontFamily: Int) {
        findViewById<TextView>(R.id.textView).typeface = ResourcesCompat.getFont(context, fontFamily)
    }

    fun setIcon(icon: Int?) {
        // A null id hides the icon with GONE. A real id sets the image and makes it visible.
        icon?.let {
            findViewById<ImageView>(R.id.iconView).setImageResource(it)
            findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        } ?: run {
            findViewById<ImageView>(R.id.iconView).visibility = View.GONE
        }
    }

    override fun setOnClickListener(item: OnClickListener?) {
        // The caller's listener gets this Button as its view. A null item still installs a
        // listener that does nothing.
        val listener = OnClickListener {
            item?.onClick(this@Button)
        }
        super.setOnClickListener(listener)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.textView).text = text
    }

    fun setTextAllCaps(textAllCaps: Boolean) {
        findViewById<TextView>(R.id.textView).isAllCaps = textAllCaps
    }

    fun setTextColor(textColor: Int) {
        findViewById<TextView>(R.id.textView).setTextColor(textColor)
        // The icon is tinted with the same color, so btnTextColor colors both children.
        findViewById<ImageView>(R.id.iconView).setColorFilter(textColor)
    }

    fun setTextSize(textSize: Int) {
        // The size is applied in PX units because the attribute value is already in pixels. Using
        // SP here would scale it a second time.
        findViewById<TextView>(R.id.textView).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize.toFloat()
        )
    }
}
