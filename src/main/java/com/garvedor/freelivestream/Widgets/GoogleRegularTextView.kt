/*
 * Text view whose three constructors each call applyTypeface once super returns, so the regular
 * asset font replaces any typeface from XML attributes or style. Every instance loads the font
 * from assets again.
 */
package com.garvedor.freelivestream.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GoogleRegularTextView : AppCompatTextView {
    constructor(context: Context?) : super(context) {
        applyTypeface()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyTypeface()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        applyTypeface()
    }

    fun applyTypeface() {
        val tf = Typeface.createFromAsset(context.assets, "googlesans_regular.ttf")
        setTypeface(tf)
    }
}
