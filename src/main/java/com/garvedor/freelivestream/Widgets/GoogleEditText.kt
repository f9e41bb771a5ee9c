/*
 * Edit field that applies the regular asset font in each constructor. It adds a String hint setter
 * that wraps the hint in a span carrying the field's current typeface. The span applies that
 * typeface while measuring and drawing. It fakes bold or italic when the paint's earlier style
 * asks for one that the typeface lacks.
 */
package com.garvedor.freelivestream.Widgets

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class GoogleEditText : AppCompatEditText {
    constructor(context: Context?) : super(context) {
        setCustomTypeface()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setCustomTypeface()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setCustomTypeface()
    }

    private fun setCustomTypeface() {
        val tf = Typeface.createFromAsset(context.assets, "googlesans_regular.ttf")
        setTypeface(tf)
    }

    // Shows the hint in the view's own typeface
    fun setHint(
        text: String
    ) {
        // Reads the typeface at call time, which is the constructor's asset font unless
        // setTypeface was called later.
        val tf = getTypeface()
        val cs =
            CustomTypefaceSpan(this, tf)
        val ss = SpannableString(text)
        ss.setSpan(
            cs,
            0,
            ss.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The argument is a SpannableString, so this resolves to the framework's CharSequence
        // overload and does not recurse into this String version.
        setHint(ss)
    }

    class CustomTypefaceSpan : TypefaceSpan {
        val editText: GoogleEditText

        private val mNewType: Typeface

        constructor(
            text: GoogleEditText,
            type: Typeface
        ) : super("") {
            editText = text
            mNewType = type
        }

        constructor(
            text: GoogleEditText,
            family: String,
            type: Typeface
        ) : super(family) {
            editText = text
            mNewType = type
        }

        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds, mNewType)
        }

        /**
         * Measuring with the same typeface as drawing keeps the laid-out width consistent with the
         * rendered hint.
         */
        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint, mNewType)
        }

        // Fakes bold or italic when the previous style has it but the new typeface lacks it
        private fun applyCustomTypeFace(
            paint: Paint,
            tf: Typeface
        ) {
            val old = paint.typeface
            val oldStyle = old?.style ?: Typeface.NORMAL
            // This gives the style bits present in the old typeface but missing from the new one.
            // For example, an old BOLD_ITALIC (3) with a NORMAL (0) typeface gives 3, so both bold
            // and italic are faked. With a BOLD (1) typeface it gives 3 and not 1 = 2, so only
            // italic is faked.
            val fake = oldStyle and tf.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }
            paint.setTypeface(tf)
        }
    }
}
