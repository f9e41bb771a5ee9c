/*
 * Button whose three constructors each end by loading the regular asset font and applying it. This
 * overrides any typeface from XML attributes or style, and the font file is read from assets for
 * every instance.
 */
package com.garvedor.freelivestream.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class GoogleButton : AppCompatButton {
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
}
