/*
 * Checks ScheduleAdsHelper's native ad rotation, the asset fonts each Google widget loads,
 * GoogleEditText's hint span, and AppPreferences' defaults and logout. ScheduleAdsHelper keeps
 * static state, so the rotation test resets both its list and its iterator before loading.
 */
package com.garvedor.freelivestream

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.widget.TextView
import com.garvedor.freelivestream.Utils.*
import com.garvedor.freelivestream.Widgets.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 15 to 17: native ad rotation, the font widgets and the preferences. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * One Robolectric application shared by every widget and preference made here.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun nativeAdsRotateOnceLoaded() {
        // Other tests' pages loaded ads into the shared list already.
        (ScheduleAdsHelper::class.java.getDeclaredField("adsList").apply { isAccessible = true }.get(null) as ArrayList<*>).clear()
        // A new iterator over an empty list, so rotation starts from the first ad that loads.
        ScheduleAdsHelper.iterator = AdsIterator(ArrayList())
        ScheduleAdsHelper.loadAds(context)
        // Right after loadAds nothing has arrived, because the loads complete on the main looper,
        // so the first call gives null.
        assertNull(ScheduleAdsHelper.loadAndShowNativeAd())
        // Idling delivers the loaded ads.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = List(4) { ScheduleAdsHelper.loadAndShowNativeAd() }
        // Four calls over three ads: the first three differ and the fourth wraps back to the
        // first, so the iterator cycles.
        assertEquals(3, shown.take(3).toSet().size)
        assertSame(shown[0], shown[3])
    }

    @Test
    fun widgetsUseTheirAssetFonts() {
        val widgets = mapOf<TextView, String>(GoogleBoldTextView(context) to "googlesans_bold.ttf",
            GoogleMediumTextView(context) to "google_sans_medium.ttf", GoogleRegularTextView(context) to "googlesans_regular.ttf",
            GoogleButton(context) to "googlesans_regular.ttf", GoogleEditText(context) to "googlesans_regular.ttf")
        // Each typeface is identified by the asset file name it was created from.
        widgets.forEach { (widget, font) -> assertEquals(font, shadowOf(widget.typeface).fontDescription.familyName) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Paint keeps no fake bold
    fun hintSpanFakesOnlyTheStylesTheFontLacks() {
        val edit = GoogleEditText(context)
        // setHint wraps the whole hint in one CustomTypefaceSpan, here from 0 to 6 for the six
        // letters of "Search".
        edit.setHint("Search")
        val hint = edit.hint as Spanned
        val span = hint.getSpans(0, hint.length, GoogleEditText.CustomTypefaceSpan::class.java).single()
        assertEquals(0 to 6, hint.getSpanStart(span) to hint.getSpanEnd(span))

        val boldItalic = TextPaint()
        boldItalic.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        // The paint asks for bold italic, but the span's font is the widget's own typeface, so
        // both styles are faked: fake bold plus a skew of -0.25.
        span.updateDrawState(boldItalic)
        assertTrue(boldItalic.isFakeBoldText)
        assertEquals(-0.25f, boldItalic.textSkewX, 0f)
        assertSame(edit.typeface, boldItalic.typeface)

        val bold = TextPaint()
        bold.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        // With a bold font and a bold-italic paint, only the italic is faked, because the font
        // already has bold.
        GoogleEditText.CustomTypefaceSpan(edit, Typeface.create(Typeface.DEFAULT, Typeface.BOLD)).updateMeasureState(bold)
        assertFalse(bold.isFakeBoldText)
        assertEquals(-0.25f, bold.textSkewX, 0f)
    }

    @Test
    fun preferencesDefaultOnAndLogoutClears() {
        val preferences = AppPreferences(context)
        // All three flags default to true in fresh preferences.
        assertTrue(preferences.firstLaunch && preferences.shouldShowAds() && preferences.showRating)
        preferences.firstLaunch = false
        preferences.shouldShowAds(false)
        preferences.showRating = false
        assertFalse(preferences.firstLaunch || preferences.shouldShowAds() || preferences.showRating)
        // logout brings all three flags back to their default of true, first launch included.
        preferences.logout()
        assertTrue(preferences.firstLaunch && preferences.shouldShowAds() && preferences.showRating)
    }
}
