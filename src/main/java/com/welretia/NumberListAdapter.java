/*
 * Shows the last 30 numbers in a RecyclerView, kept in a fixed array that works as a shift
 * register with the newest number at index 0 and empty slots as null. addNumber pushes a number in
 * at the front and drops the oldest; removeLastNumber pulls the newest back out. The list always
 * reports 30 items and draws null slots blank on a translucent background.
 */
package com.welretia;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.ViewHolder> {
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView view;

        ViewHolder(View view) {
            super(view);
            this.view = (TextView) view.findViewById(R.id.value);
            // The font is loaded from the app's assets once per holder.
            Typeface face = Typeface.createFromAsset(this.view.getContext().getAssets(),
                                                     "font/Oswald-Bold.ttf");
            this.view.setTypeface(face);
        }

        void setValue(Integer value) {
            if (value == null) {
                view.setText("");
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                                                               R.color.translucent_black));
            } else {
                view.setText(String.format(Locale.getDefault(), "%d", value));
                // The background color comes from RouletteChart.getColor for that number.
                view.setBackgroundColor(RouletteChart.getColor(value));
            }
        }
    }

    private static final int STATIC_FIXED_COUNT = 30;
    /**
     * Index 0 is the most recent number; slots never filled stay null.
     */
    private Integer[] numbers = new Integer[STATIC_FIXED_COUNT];

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.number_list_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setValue(numbers[position]);
    }

    void addNumber(int number) {
        // Shifts slots 0 to 28 up by one and overwrites slot 29, so once 30 numbers are stored the
        // oldest is lost. Example: [5, 17, null, ...] plus 3 gives [3, 5, 17, ...].
        System.arraycopy(numbers,
                         0,
                         numbers,
                         1,
                         numbers.length - 1);
        numbers[0] = number;
        notifyDataSetChanged();
    }

    void removeLastNumber() {
        // drop the newest number and shift the older ones back
        System.arraycopy(numbers,
                         1,
                         numbers,
                         0,
                         numbers.length - 1);
        // A number pushed off the end by addNumber does not come back here; the tail just becomes
        // empty.
        numbers[numbers.length - 1] = null;
        notifyDataSetChanged();
    }

    Integer[] getAll() {
        // Returns the live array itself; reset swaps in a new one.
        return numbers;
    }

    /**
     * Clear all the numbers.
     */
    void reset() {
        numbers = new Integer[STATIC_FIXED_COUNT];
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return STATIC_FIXED_COUNT;
    }
}
