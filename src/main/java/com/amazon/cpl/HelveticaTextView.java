/*
 * Text view that takes its typeface from a bundled font asset. It uses the light face when the
 * styled weight attribute reads "light", and the medium face otherwise, including when there are
 * no attributes or the value is null.
 */
package com.amazon.cpl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaTextView extends TextView {

    public HelveticaTextView(Context context) {
        super(context);
        setFont(null);
    }

    public HelveticaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HelveticaTextView);
        // Index 0 is the first attribute of the styleable. The string is read out before
        // recycle(), so the array can be released at once.
        final String weight = attributes.getString(0);
        attributes.recycle();

        setFont(weight);
    }

    /**
     * A new typeface is created from the assets each time this runs, once per constructed view.
     */
    private void setFont(String weight) {
        Typeface helvetica = null;
        if (weight != null && weight.equals("light")) {
            helvetica = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticalt.ttf");
        } else {
            helvetica = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticamd.ttf");
        }
        setTypeface(helvetica);
    }
}
