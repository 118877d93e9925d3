/*
 * Inflates the main layout into a bare Activity and reads back which font asset each
 * HelveticaTextView chose. A weight of "light" gives the light font, and no weight gives the
 * medium one.
 */
package com.amazon.cpl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelveticaTextViewTest {
    @Test
    public void lightWeightTakesLightFontAndOthersMedium() {
        // A plain Activity is used, so only the layout and its custom views run, not
        // MainActivity's own logic.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);

        // warning_msg has weight "light" in the layout, error_msg none.
        assertEquals("fonts/helveticalt.ttf", font((TextView) activity.findViewById(R.id.warning_msg)));
        assertEquals("fonts/helveticamd.ttf", font((TextView) activity.findViewById(R.id.error_msg)));
    }

    private static String font(TextView view) {
        // The Typeface shadow keeps the asset path it was created from as its family name, so that
        // path is what gets compared.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }
}
