/*
 * Kotlin extension helpers for Android views: looping Lottie animations, a left compound drawable,
 * an after-text-change callback, hiding the soft keyboard and showing a short snackbar. Each
 * function acts only on its receiver and keeps no state.
 */
@file:JvmName("ViewExtensionsKt")

package com.sellaza.evboxconnect.liveData

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.sydalio.android.Sydalio
import com.google.android.material.snackbar.Snackbar

fun LottieAnimationView.startInfiniteAnimation(@RawRes rawRes: Int) {
    // The raw resource's entry name picks the image folder, so a resource named charging loads its
    // images from lottie/charging.
    val resourceName = resources.getResourceEntryName(rawRes)
    setImageAssetsFolder("lottie/$resourceName")
    setAnimation(rawRes)
    playAnimation()
    repeatCount = LottieDrawable.INFINITE
}

fun TextView.setDrawableLeft(@DrawableRes drawableRes: Int) {
    // Zeros clear the top, right and bottom drawables, and the bounds come from the drawable's own
    // size.
    setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
}

fun EditText.onAfterTextChange(cb: (String) -> Unit) {
    // Each call adds another watcher, and any watchers added earlier stay registered.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            cb(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so the view must be attached for the keyboard to close.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showSnackbar(
    @StringRes resId: Int,
    duration: Int = Snackbar.LENGTH_SHORT
) = Snackbar.make(this, Sydalio.getString(resId, ""), duration).show()
