/*
 * Compound header view that inflates common_header_layout into itself and fills an icon, title and
 * subtitle from the headerIcon, headerTitle and headerSubtitle XML attributes. The attributes are
 * read before the layout is inflated, and the typed array is recycled once they are copied out. A
 * missing icon or title leaves whatever the layout defines, while a missing subtitle clears the
 * subtitle text. setTitle can also be called later to replace the title.
 */
package com.welretia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WindowHeader extends LinearLayout {
    public WindowHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public WindowHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Neither constructor takes only a Context. getString and getDrawable return null for
        // attributes not set in XML.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WindowHeader, 0, 0);
        String title = attributeArray.getString(R.styleable.WindowHeader_headerTitle);
        String subTitle = attributeArray.getString(R.styleable.WindowHeader_headerSubtitle);
        Drawable icon = attributeArray.getDrawable(R.styleable.WindowHeader_headerIcon);

        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.common_header_layout, this);
        attributeArray.recycle();

        setIcon(icon);
        setSubTitle(subTitle);
        setTitle(title);
    }

    private void setIcon(Drawable icon) {
        // With no icon attribute, the layout's own image stays in place.
        if (icon != null) {
            ImageView iconView = findViewById(R.id.common_header_layout_icon);

            if (iconView != null) {
                iconView.setImageDrawable(icon);
            }
        }
    }

    /**
     * Passing null keeps the current text, so this method cannot clear the title.
     */
    void setTitle(String title) {
        if (title != null) {
            TextView titleTextView = findViewById(R.id.common_header_layout_title);

            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }

    private void setSubTitle(String subTitle) {
        TextView subTitleTextView = findViewById(R.id.common_header_layout_sub_title);

        if (subTitleTextView != null) {
            // Unlike the title and icon, a null subtitle clears the text instead of keeping the
            // layout's default.
            if (subTitle != null) {
                subTitleTextView.setText(subTitle);
            } else {
                subTitleTextView.setText("");
            }
        }
    }
}
