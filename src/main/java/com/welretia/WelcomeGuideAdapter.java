/*
 * List adapter for a fixed five-row welcome guide whose rows are built once from array resources.
 * Each Item reads two string resource ids from its array and later writes them into the icon and
 * title text views of a row. getView reuses the recycled row view when one is given and rebinds
 * it. Every row is disabled, so none can be clicked or selected.
 */
package com.welretia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class WelcomeGuideAdapter extends BaseAdapter {
    private final Item[] items;

    private static class Item {
        @StringRes private final int title;
        /**
         * Both fields hold string resource ids, the icon included, because the icon is shown as
         * text in a TextView.
         */
        @StringRes private final int icon;

        @SuppressLint("ResourceType")
        Item(Context context, @ArrayRes int resource) {
            final TypedArray typedArray = context.getResources().obtainTypedArray(resource);

            // Index 0 is the icon and index 1 the title. A missing or non-resource entry falls
            // back to the empty string resource.
            this.icon = typedArray.getResourceId(0, R.string.empty_string);
            this.title = typedArray.getResourceId(1, R.string.empty_string);

            // Recycled once the ids are copied, because a typed array must not be read after
            // recycle.
            typedArray.recycle();
        }

        void render(View view) {
            setText((TextView) view.findViewById(R.id.welcome_page_list_item_icon), this.icon);
            setText(((TextView) view.findViewById(R.id.welcome_page_list_item_title)), this.title);
        }

        private void setText(TextView textView, @StringRes int text) {
            // A row layout that lacks one of the views skips it instead of failing.
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    /**
     * Items are read eagerly, so each resource array is parsed once per adapter, not once per row.
     */
    WelcomeGuideAdapter(Context context) {
        this.items = new Item[] {
                new Item(context, R.array.wp1),
                new Item(context, R.array.wp2),
                new Item(context, R.array.wp3),
                new Item(context, R.array.wp4),
                new Item(context, R.array.wp5)
        };
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check: positions outside 0 to 4 throw ArrayIndexOutOfBoundsException.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            view = View.inflate(parent.getContext(), R.layout.welcome_page_list_item, null);
        }

        updateViewContent(view, position);

        return view;
    }

    private void updateViewContent(View view, int position) {
        final Item item = (Item) getItem(position);

        item.render(view);
    }
}
