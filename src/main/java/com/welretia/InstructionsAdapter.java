/*
 * Feeds a list view a fixed, read-only set of five instruction rows, each a title, message and
 * icon taken from string resources. The constructor fills the item array once. getView reuses a
 * recycled row or inflates the item layout, then update binds the position's three resources into
 * the row's three text views.
 */
package com.welretia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class InstructionsAdapter extends BaseAdapter
{
	/**
	 * Holds resource ids rather than text, so rows are resolved against the current resources each
	 * time they are bound.
	 */
	private final Item[] items;
	private final Context context;
	
	InstructionsAdapter(final Context context)
	{
		this.context = context;
		
		items = new Item[]
		{
			new Item(R.string.instructions_title_1, R.string.instructions_message_1, R.string.instructions_icon_1),
			new Item(R.string.instructions_title_2, R.string.instructions_message_2, R.string.instructions_icon_2),
			new Item(R.string.instructions_title_3, R.string.instructions_message_3, R.string.instructions_icon_3),
			new Item(R.string.instructions_title_4, R.string.instructions_message_4, R.string.instructions_icon_4),
			new Item(R.string.instructions_title_5, R.string.instructions_message_5, R.string.instructions_icon_5)
		};
	}

	@Override
	public int getCount()
	{
		return items.length;
	}

	@Override
	public Object getItem(final int position)
	{
		return items[position];
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(final int position)
	{
		// Every row is disabled, so the list treats none of them as clickable or selectable.
		return false;
	}
	
	@Override
	public View getView(final int position, final View existingView, final ViewGroup parent)
	{
		View view = existingView;
		
		// A recycled row is reused as is; only a missing one costs an inflation.
		if (view == null)
			view = View.inflate(context, R.layout.instructions_item, null);
		
		update(position, view);
		
		return view;
	}
	
	private void update(final int position, final View view)
	{
		final TextView icon = view.findViewById(R.id.instructions_item_icon);
		final TextView message = view.findViewById(R.id.instructions_item_message);
		final TextView title = view.findViewById(R.id.instructions_item_title);
		
		// A row whose layout lacks any of the three views is returned unbound instead of failing.
		if (icon == null || message == null || title == null)
			return;
		
		final Item item = (Item)getItem(position);
		
		title.setText( item.title );
		message.setText( item.message );
		// The icon is a string resource set as text, so it is drawn by the text view's font rather
		// than as an image.
		icon.setText( item.icon );
	}

	private static class Item
	{
		final int title;
		final int message;
		final int icon;
		
		Item(final int title, final int message, final int icon)
		{
			this.title = title;
			this.message = message;
			this.icon = icon;
		}
	}
}
