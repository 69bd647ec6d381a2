/*
 * Feeds a ListView from a list of PremiumItem objects, each of which knows its own view type and
 * builds or refills its own row. The adapter only delegates: getItemViewType and getView forward
 * to the item at the given position. Because of that, the ListView recycles message rows only into
 * message rows and benefit rows only into benefit rows. The list is stored as passed, without a
 * copy.
 */
package ixlevel.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ixlevel.utils.R;

/**
 * List adapter for the premium dialog: an optional message row followed by one row per benefit.
 */
public class PremiumAdapter extends BaseAdapter {
	/**
	 * These constants double as the ListView's view type ids, so they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int VIEW_TYPE_MESSAGE = 0;
	private static final int VIEW_TYPE_BENEFIT = 1;

	public static abstract class PremiumItem {
		abstract int getViewType();

		abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
	}

	public static class PremiumMessageItem extends PremiumItem {
		private final String message;

		public PremiumMessageItem(String message) {
			this.message = message;
		}

		@Override
		int getViewType() {
			return VIEW_TYPE_MESSAGE;
		}

		@Override
		View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; it can only be a row of this same layout
			// because the adapter reports this item's view type to the ListView.
			View view = convertView != null ? convertView : inflater.inflate(R.layout.premium_row_message, parent, false);
			((TextView) view.findViewById(R.id.premium_row_message)).setText(message);
			return view;
		}
	}

	public static class PremiumBenefitItem extends PremiumItem {
		private final String title;
		private final String description;

		public PremiumBenefitItem(String title, String description) {
			this.title = title;
			this.description = description;
		}

		@Override
		int getViewType() {
			return VIEW_TYPE_BENEFIT;
		}

		@Override
		View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			// Same recycling rule as the message row, with the two-text benefit layout.
			View view = convertView != null ? convertView : inflater.inflate(R.layout.premium_row_benefit, parent, false);
			((TextView) view.findViewById(R.id.premium_row_benefit_title)).setText(title);
			((TextView) view.findViewById(R.id.premium_row_benefit_description)).setText(description);
			return view;
		}
	}

	private final LayoutInflater inflater;
	private final List<PremiumItem> items;

	public PremiumAdapter(Context context, List<PremiumItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PremiumItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct view type constants; the ListView accepts only types
		// below this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(inflater, convertView, parent);
	}
}
