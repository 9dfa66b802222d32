package com.garvalix.se.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists Data.data entries in their order, so a row's position is the surah's index: each row shows
 * the trimmed name and the duration.
 */
public class SurahAdapter extends ArrayAdapter<String> {

	public SurahAdapter(Context context, String[] surahs) {
		// Passing text1 lets super fill and recycle the row; getView then overwrites both lines on
		// every call.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, surahs);
	}

	/** The name of a Data.data entry: what stands before its last comma, trimmed. */
	public static String name(String entry) {
		// Splitting at the last comma lets a name hold commas. An entry with no comma throws here.
		return entry.substring(0, entry.lastIndexOf(',')).trim();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		String entry = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(name(entry));
		((TextView) row.findViewById(android.R.id.text2)).setText(entry.substring(entry.lastIndexOf(',') + 1));
		return row;
	}
}
