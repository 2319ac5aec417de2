package com.sellaza.evboxconnect.liveData

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment

/**
 * The connect screens' names for the view and toolbar helpers of this package.
 */
fun Fragment.findToolbar() = ToolbarExtensionsKt.findToolbar(this)

fun EditText.addAfterTextChangedListener(cb: (String) -> Unit) = onAfterTextChange(cb)

fun hideKeyboard(view: View) = view.hideKeyboard()
