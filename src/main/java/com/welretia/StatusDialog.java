/*
 * Shows a status window with an image and phrase chosen by index, plus a list of three actions:
 * log out, clear history and open the instructions. Log out and clear hand off to listeners that
 * the caller sets, then close the window. The instructions action closes it and opens a second
 * dialog with an instructions list. The close button, or a tap on the content view itself, also
 * dismisses it.
 */
package com.welretia;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltemex.iasmi.BlurBehindDialog;

class StatusDialog extends BlurBehindDialog {
    private OnClearListener onClearListener;
    private OnLogoutListener onLogoutListener;

    /**
     * The layout is set in the constructor, so setStatusIndex can find its views before the dialog
     * is first shown.
     */
    StatusDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.status_window);
        View view = findViewById(android.R.id.content);
        if (view != null)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }

    /**
     * The logout listener must be set before this item is tapped. The window closes after the
     * listener returns.
     */
    private void logout() {
        onLogoutListener.onLogout();
        dismiss();
    }

    /**
     * Works like logout but uses the clear listener, which must likewise be set beforehand.
     */
    private void clearHistory() {
        onClearListener.onClear();
        dismiss();
    }

    /**
     * This window is dismissed before the instructions dialog is shown, so only one of them is on
     * screen. The list and close button are wired only when the layout contains them.
     */
    private void showInstructions() {
        final ExtendedAlertDialog dialog = new ExtendedAlertDialog(getContext());
        dialog.setContentView(R.layout.instructions_window);
        ListView instructionList = (ListView) dialog.findViewById(R.id.instructions_window_item_list);
        if (instructionList != null)
            instructionList.setAdapter(new InstructionsAdapter(getContext()));
        Button close = (Button) dialog.findViewById(R.id.instructions_window_close_button);
        if (close != null)
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dismiss();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Button close = (Button) findViewById(R.id.status_window_close_button);
        if (close != null)
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        ListView items = (ListView) findViewById(R.id.status_window_clickable_items);
        if (items != null) {
            items.setAdapter(new ClickableStatusItemsAdapter());
            // Positions follow the adapter's items array: 0 is logout, 1 is clear and 2 is the
            // user manual. Any other position is ignored.
            items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Care must be taken: if the list view indexes were changed,
                    // these values should be updated.
                    switch (position) {
                        case 0:
                            logout();
                            break;
                        case 1:
                            clearHistory();
                            break;
                        case 2:
                            showInstructions();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    void setOnClearListener(OnClearListener clearListener) {
        this.onClearListener = clearListener;
    }

    void setOnLogoutListener(OnLogoutListener logoutListener) {
        this.onLogoutListener = logoutListener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * A result of -1 from either lookup leaves that view's current image or text unchanged. The
     * index is logged first.
     */
    void setStatusIndex(int index) {
        Util.log("status index: %d", index);
        ImageView face = (ImageView) findViewById(R.id.status_monkey_face);
        if (face != null) {
            int drawable = Util.getStatusDrawable(index);
            if (drawable != -1)
                face.setImageResource(drawable);
        }
        TextView phrase = (TextView) findViewById(R.id.status_phrase);
        if (phrase != null) {
            int phraseId = Util.getStatusString(index);
            if (phraseId != -1)
                phrase.setText(phraseId);
        }
    }

    interface OnLogoutListener {
        void onLogout();
    }

    interface OnClearListener {
        void onClear();
    }


    /**
     * Holds three string resource ids. icon is a glyph string that an AwesomeIcon shows as text,
     * and help equal to R.string.empty_string means the row has no help.
     */
    private static class ClickableItem {
        @StringRes
        private final int title;
        @StringRes
        private final int help;
        @StringRes
        private final int icon;

        /**
         * The arguments come in icon, title, help order, which differs from the field order.
         */
        ClickableItem(@StringRes int icon, @StringRes int title, @StringRes int help) {
            this.icon = icon;
            this.title = title;
            this.help = help;
        }

        int getTitle() {
            return title;
        }

        int getHelp() {
            return help;
        }

        int getIcon() {
            return icon;
        }
    }

    private class ClickableStatusItemsAdapter extends BaseAdapter {
        /**
         * The order of this array defines the click positions handled in onCreate.
         */
        private final ClickableItem[] items = {
                new ClickableItem(R.string.fa_exit, R.string.logout, R.string.complete_reset),
                new ClickableItem(R.string.fa_clear, R.string.clear, R.string.delete_history_message),
                new ClickableItem(R.string.fa_book, R.string.user_manual, R.string.empty_string)
        };
        /**
         * All rows share one holder. getView points it at the row being bound and fills that row
         * before returning, so the holder never keeps a row between calls.
         */
        private final ClickableItemViewHolder viewHolder = new ClickableItemViewHolder();

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int index) {
            return items[index];
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated without a parent, and a recycled view is reused when the list
            // passes one. Each visible field is set again below.
            if (convertView == null)
                convertView = View.inflate(parent.getContext(), R.layout.status_window_clickable_item, null);
            this.viewHolder.setView(convertView);
            ClickableItem clickableItem = (ClickableItem) getItem(position);
            this.viewHolder.setIcon(clickableItem.getIcon());
            this.viewHolder.setTitle(clickableItem.getTitle());
            this.viewHolder.setHelp(clickableItem.getHelp());
            return convertView;
        }
    }

    private class ClickableItemViewHolder {
        private View view;

        void setView(View view) {
            this.view = view;
        }

        private View findViewById(@IdRes int id) {
            return this.view.findViewById(id);
        }

        void setTitle(@StringRes int title) {
            TextView view = (TextView) findViewById(R.id.status_window_clickable_item_title);
            if (view != null)
                view.setText(title);
        }

        void setIcon(@StringRes int icon) {
            AwesomeIcon view = (AwesomeIcon) findViewById(R.id.status_window_clickable_item_icon);
            if (view != null)
                view.setText(icon);
        }

        /**
         * Both branches set visibility, so a recycled row that showed help is hidden again for an
         * item without help. When shown, the info glyph briefly toasts the help text on tap.
         */
        void setHelp(final @StringRes int help) {
            AwesomeIcon view = (AwesomeIcon) findViewById(R.id.status_window_clickable_item_help);
            if (view != null) {
                final Context context = view.getContext();
                if (help == R.string.empty_string)
                    view.setVisibility(View.GONE);
                else {
                    view.setVisibility(View.VISIBLE);
                    view.setText(R.string.fa_info_circle);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, help, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }
    }
}
