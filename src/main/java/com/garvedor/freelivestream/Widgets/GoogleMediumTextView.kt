/*
 * Text view whose three constructors each call applyTypeface after super, so the medium asset font
 * overrides any typeface from XML attributes or style. The font is loaded from assets afresh for
 * each instance.
 */
package com.garvedor.freelivestream.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GoogleMediumTextView : AppCompatTextView {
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
        val tf = Typeface.createFromAsset(context.assets, "google_sans_medium.ttf")
        setTypeface(tf)
    }
}
