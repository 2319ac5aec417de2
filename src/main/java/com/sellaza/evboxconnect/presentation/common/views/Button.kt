package com.sellaza.evboxconnect.presentation.common.views

import android.app.Activity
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
        LayoutInflater.from(context).inflate(R.layout.view_action_button, this)

        val styledAttributes =
            context?.obtainStyledAttributes(attrs, R.styleable.Button, defStyleAttr, 0)

        styledAttributes?.apply {
            try {
                // Text goes through Sydalio, by entry name when it references a string resource
                val textResourceId = getResourceId(4, -1)
                val text = Sydalio.getString(
                    if (textResourceId == -1) getString(4) else resources.getResourceEntryName(textResourceId),
                    ""
                )
                val icon = getResourceId(3, 0)
                val color = getColor(2, 0)
                val textColor = if (hasValue(6)) getColor(6, 0) else null
                val textFont = if (hasValue(7)) getResourceId(7, 0) else null
                val textSize =
                    if (hasValue(8)) getDimensionPixelSize(8, 3000) else null
                val textAllCaps = getBoolean(5, false)
                val background = getResourceId(0, 0)
                text?.apply { setText(this) }
                textColor?.apply { setTextColor(this) }
                if (!isInEditMode) textFont?.apply { setFontFamily(this) }
                // getDimensionPixelSize already returns pixels, so setTextSize uses
                // COMPLEX_UNIT_PX to avoid scaling the value a second time.
                textSize?.apply { setTextSize(this) }
                textAllCaps?.apply { setTextAllCaps(this) }
                // The background must be set before the colour, because setColor tints whatever
                // drawable is the background at that moment.
                background?.apply { setBackgroundResource(this) }
                // Zero means the colour or icon attribute was not given, so it is skipped. A fully
                // transparent colour therefore cannot be chosen from XML.
                color?.apply { if (this != 0) setColor(this) }
                icon?.apply { if (this != 0) setIcon(this) }
            } finally {
                recycle()
            }
        }
    }

    fun setColor(color: Int) {
        val backgroundDrawable = background
        // SRC mode replaces the colour and alpha of every drawn pixel with the filter colour.
        // Without a background nothing is tinted.
        backgroundDrawable?.setColorFilter(color, PorterDuff.Mode.SRC)
    }

    fun setFontFamily(fontFamily: Int) {
        findViewById<TextView>(R.id.textView).typeface = ResourcesCompat.getFont(context, fontFamily)
    }

    fun setIcon(icon: Int?) {
        // A null icon hides the icon view. Any non-null id shows it.
        icon?.let {
            findViewById<ImageView>(R.id.iconView).setImageResource(it)
            findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        } ?: run {
            findViewById<ImageView>(R.id.iconView).visibility = View.GONE
        }
    }

    override fun setOnClickListener(item: OnClickListener?) {
        // The wrapper always passes this Button as the clicked view. A null item still installs a
        // listener, so the view stays clickable and a click does nothing.
        val listener = OnClickListener {
            item?.onClick(this@Button)
            if(context != null && context is Activity){
                val activity = context as Activity
            }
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
        // The icon is tinted with the text colour so both match.
        findViewById<ImageView>(R.id.iconView).setColorFilter(textColor)
    }

    fun setTextSize(textSize: Int) {
        findViewById<TextView>(R.id.textView).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize.toFloat()
        )
    }
}
