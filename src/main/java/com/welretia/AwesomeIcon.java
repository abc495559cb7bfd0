/*
 * A text view that sets the typeface from FontAwesome.create in each of its three constructors,
 * always after the superclass constructor has run.
 */
package com.welretia;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that shows Font Awesome glyphs.
 */
class AwesomeIcon extends AppCompatTextView {
    public AwesomeIcon(Context context) {
        super(context);
        setTypeface(FontAwesome.create(context));
    }

    public AwesomeIcon(Context context, AttributeSet attrs) {
        // Attributes from XML are applied inside super, so any typeface they name is replaced by
        // the next line.
        super(context, attrs);
        setTypeface(FontAwesome.create(context));
    }

    public AwesomeIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontAwesome.create(context));
    }
}
