/*
 * Combines an EditText (cet_alias) with a counter TextView (cet_counter) that shows "length/max".
 * Init inflates the layout and applies XML attributes. It then replaces the max length with a
 * resource integer and installs the length filter, a watcher that refreshes the counter, and a
 * click-to-focus handler. The filters setter always puts a LengthFilter built from
 * maxLengthAllowed in front of the caller's filters. The maxLengthAllowed setter re-runs that
 * setter, which keeps the limit and the filters in step. Two nested InputFilters check each
 * inserted chunk against a regex and cancel it whole on a mismatch.
 */
package com.sellaza.evboxconnect.presentation.common.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import java.util.Locale
import java.util.regex.Pattern

class CounterEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The getter never returns null. The setter moves the cursor to the end, so setting "AB12"
     * leaves the cursor at 4.
     */
    var text: String?
        get() = findViewById<EditText>(R.id.cet_alias).text.toString()
        set(value) {
            findViewById<EditText>(R.id.cet_alias).setText(value)
            findViewById<EditText>(R.id.cet_alias).setSelection(findViewById<EditText>(R.id.cet_alias).text?.length ?: 0)
        }

    /**
     * The backing field only mirrors values set through this property. An android:hint from XML
     * goes through Sydalio and leaves it null.
     */
    var hint: String? = null
        set(value) {
            findViewById<EditText>(R.id.cet_alias).hint = value
            field = value
        }

    var filters: Array<InputFilter> = arrayOf()
        set(value) {
            // Include length filter always
            val filters = arrayOf<InputFilter>() + InputFilter.LengthFilter(maxLengthAllowed) + value.toList()
            findViewById<EditText>(R.id.cet_alias).filters = filters
            field = value
        }

    var inputType: Int = 0
        set(value) {
            // The field always gets these flags; the given value is only kept
            findViewById<EditText>(R.id.cet_alias).inputType =
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // An android:inputType from XML is written straight to the EditText, so this field
            // stays 0 unless the property is set.
            field = value
        }

    /**
     * The Int.MAX_VALUE default means no limit and hides the counter.
     */
    var maxLengthAllowed: Int = Int.MAX_VALUE
        set(value) {
            field = value
            // The field is updated first. Reassigning a copy of filters then runs its setter,
            // which rebuilds the LengthFilter with the new limit.
            filters = filters.drop(0).toTypedArray()
            updateCounter()
        }

    init {
        inflate(context, R.layout.view_counter_edit_text, this)
        val styledAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.CounterEditText,
            0, 0
        )
        // indexCount and getIndex cover only the attributes actually present in XML.
        val n = styledAttributes.indexCount
        for (i in 0 until n) {
            val attr = styledAttributes.getIndex(i)
            when (attr) {
                R.styleable.CounterEditText_android_maxLength -> {
                    // Any android:maxLength read here is replaced later by the resource integer.
                    maxLengthAllowed = styledAttributes.getInt(attr, maxLengthAllowed)
                    updateCounter()

                }
                R.styleable.CounterEditText_android_inputType -> {
                    // This writes directly and bypasses the inputType property. The person-name
                    // type is only a fallback if the value can't be read.
                    findViewById<EditText>(R.id.cet_alias).inputType = styledAttributes.getInt(
                        attr,
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                    )
                }
                R.styleable.CounterEditText_android_textColor -> {
                    findViewById<EditText>(R.id.cet_alias).setTextColor(styledAttributes.getColorStateList(attr))
                }
                R.styleable.CounterEditText_android_textColorHint -> {
                    findViewById<EditText>(R.id.cet_alias).setHintTextColor(styledAttributes.getColorStateList(attr))
                }
                R.styleable.CounterEditText_android_hint -> {
                    // Set through Sydalio's hint wrapper
                    Sydalio.setHint(findViewById<EditText>(R.id.cet_alias), styledAttributes.getText(attr))
                }
                R.styleable.CounterEditText_android_text -> {
                    // Set through Sydalio's text wrapper
                    Sydalio.setText(findViewById<EditText>(R.id.cet_alias), styledAttributes.getText(attr))
                }
            }
        }
        styledAttributes.recycle()

        // The resource value wins over XML. The setter runs while the filters field is still
        // empty, so the EditText gets only a LengthFilter.
        maxLengthAllowed = resources.getInteger(R.integer.max_evb_alias_length)

        val filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(maxLengthAllowed)
        )
        // This replaces the filters with a single LengthFilter at the same limit. It leaves the
        // same state the setter just produced.
        findViewById<EditText>(R.id.cet_alias).filters = filters

        findViewById<EditText>(R.id.cet_alias).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {}

            override fun afterTextChanged(s: Editable) {
                // Each edit rewrites the counter using the current limit, so 5 characters with a
                // max of 20 show "5/20". Visibility is changed only in updateCounter.
                Sydalio.setText(findViewById<TextView>(R.id.cet_counter), "${s.length}/$maxLengthAllowed")
            }
        })

        // Clicking the container will request access to the keyboard.
        // However this doesn't guaranty to actually show the keyboard.
        isClickable = true
        // This is the container's own listener. It focuses the field and asks for the soft
        // keyboard.
        setOnClickListener {
            findViewById<EditText>(R.id.cet_alias).requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(
                    findViewById<EditText>(R.id.cet_alias),
                    InputMethodManager.SHOW_IMPLICIT
                )
        }
    }

    private fun updateCounter() {
        // Zero, negative and Int.MAX_VALUE all count as "no limit" and hide the counter. For
        // example, a max of 20 on empty text shows "0/20".
        if (maxLengthAllowed < 0 || maxLengthAllowed == 0 || maxLengthAllowed == Int.MAX_VALUE) {
            findViewById<TextView>(R.id.cet_counter).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.cet_counter).visibility = View.VISIBLE
            Sydalio.setText(findViewById<TextView>(R.id.cet_counter), "${findViewById<EditText>(R.id.cet_alias).text?.length ?: 0}/$maxLengthAllowed")
        }
    }

    /**
     * Watchers added here run alongside the counter watcher installed in init.
     */
    fun addTextWatcher(watcher: TextWatcher) {
        findViewById<EditText>(R.id.cet_alias).addTextChangedListener(watcher)
    }

    /**
     * The default regex accepts a chunk only if every character is ASCII and not whitespace.
     * Pasting "ab c" is therefore rejected entirely.
     */
    class NoWhitespaceAsciiFilter @JvmOverloads constructor(pattern: Pattern? = Pattern
        .compile("^((?![ \\t\\r\\n\\f\\s])[\\x00-\\x7F])*$")) : InputFilter {

        /**
         * A null pattern makes construction fail with an IllegalArgumentException.
         */
        private val pattern: Pattern = pattern ?: throw IllegalArgumentException(
            "${UpperCaseAlphanumericFilter::class.java.simpleName} requires a regex."
        )

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // An empty source means a deletion. Returning null leaves it unchanged.
            if (source.isEmpty()) return null
            // The regex is matched against the whole source. Returning "" cancels the entire
            // insertion.
            return if (!pattern.matcher(source).matches()) {
                // Cancel
                ""
            } else {
                // Accept
                source
            }
        }
    }

    /**
     * Letters of either case and digits pass, then they are uppercased, so typing "ab1" inserts
     * "AB1". Any other character cancels the chunk.
     */
    class UpperCaseAlphanumericFilter @JvmOverloads constructor(pattern: Pattern? = Pattern
        .compile("^[A-Za-z0-9]*$")) : InputFilter {

        /**
         * Compiles the given regex into a pattern.
         */
        constructor(pattern: String) : this(Pattern.compile(pattern))

        private val pattern: Pattern = pattern ?: throw IllegalArgumentException(
            "${UpperCaseAlphanumericFilter::class.java.simpleName} requires a regex."
        )

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (source.isEmpty()) return null
            return if (!pattern.matcher(source).matches()) {
                // Cancel
                ""
            } else {
                // Process: toUpperCase
                source.toString().uppercase(Locale.ROOT)
            }
        }
    }

}
