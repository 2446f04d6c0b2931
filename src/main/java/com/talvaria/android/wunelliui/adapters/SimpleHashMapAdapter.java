/*
 * List adapter over key/value string pairs, each shown as a two-line row with the key as title and
 * the value as subtitle. It supports case-insensitive substring filtering on the key. add and sort
 * work on allItems, while getCount, getItem and getView read filteredItems. filteredItems starts
 * empty and changes only when a filter publishes results, so rows appear after a filter run. An
 * empty constraint publishes allItems itself, so both fields then refer to one list. The adapter's
 * own monitor guards allItems between add, sort and the filter's worker thread.
 */
package com.talvaria.android.wunelliui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SimpleHashMapAdapter extends BaseAdapter implements Filterable {
	/**
	 * Master list; every add and sort goes here.
	 */
	private ArrayList<MapPair>	allItems		= new ArrayList<MapPair>();
	/**
	 * Rows actually shown; replaced wholesale by publishResults.
	 */
	private ArrayList<MapPair>	filteredItems	= new ArrayList<MapPair>();

	LayoutInflater				inflater;

	public SimpleHashMapAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public void add(String key, String value) {
		synchronized (this) {
			allItems.add(new MapPair(key, value));
		}
		// Notified outside the lock so no list callbacks run while the monitor is held.
		notifyDataSetChanged();
	}

	public void add(Map<String, String> items) {
		synchronized (this) {
			// Row order follows the map's iteration order. Repeated add calls can produce
			// duplicate titles.
			for (String key : items.keySet()) {
				allItems.add(new MapPair(key, items.get(key)));
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, so it changes when the filter
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// inflate new view and setup the viewholder
			holder = new ViewHolder();
			// The platform two-line layout supplies text1 and text2.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
			holder.title = (TextView) convertView.findViewById(android.R.id.text1);
			holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);

			convertView.setTag(holder);
		} else {
			// view already defined use saved holder
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions index filteredItems, not allItems.
		MapPair item = (MapPair) this.getItem(position);
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getValue());

		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// With an empty constraint this is allItems itself, not a copy.
				filteredItems = (ArrayList<MapPair>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<MapPair> filtered = new ArrayList<MapPair>();
				if (allItems == null) {
					allItems = new ArrayList<MapPair>(filteredItems);
				}
				if (constraint == null || constraint.length() == 0) {
					results.count = allItems.size();
					// No copy is made, so later adds also change the shown list.
					results.values = allItems;
				} else {
					// Lowercases with the default locale; for example "Ab" matches the title
					// "Cabin".
					constraint = constraint.toString().toLowerCase();

					synchronized (SimpleHashMapAdapter.this) {
					for (int i = 0; i < allItems.size(); i++) {

						if (allItems.get(i).title.toLowerCase().contains(constraint.toString())) {
							// Matches are copied into new pairs, so the filtered list never shares
							// entries with allItems.
							filtered.add(new MapPair(allItems.get(i).title, allItems.get(i).value));
						}

					}
					}
					results.count = filtered.size();
					results.values = filtered;
				}
				return results;
			}
		};
		return filter;
	}

	/**
	 * Reorders allItems only and sends no change notification.
	 */
	public void sort() {
		synchronized (this) {
		Collections.sort(allItems, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return compareByTitle((MapPair) arg0, (MapPair) arg1);
			}

			public int compareByTitle(MapPair lhs, MapPair rhs) {
				// String.compareTo is case-sensitive by character code, so "Zed" sorts before
				// "apple".
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
		}
	}

	/**
	 * Inner class, so every pair keeps a reference to its adapter.
	 */
	public class MapPair {
		private String	title;
		private String	value;

		public MapPair(String _title, String _value) {
			this.title = _title;
			this.value = _value;
		}

		public String getValue() {
			return value;
		}

		public String getTitle() {
			return title;
		}

	}

	/*
	 * ViewHolder for recycled views Each view can have it's own holder to save the reference to it's inidvidual ui elements
	 */
	private class ViewHolder {

		TextView	title;
		TextView	subtitle;

	}
}
