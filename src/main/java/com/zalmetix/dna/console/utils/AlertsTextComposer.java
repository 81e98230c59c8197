/*
 * Maps a numeric alert level to a localized label and a display color, both read from app
 * resources through the given Context.
 */
package com.zalmetix.dna.console.utils;

import android.content.Context;

import com.zalmetix.dna.console.R;

public class AlertsTextComposer {

	/**
	 * Levels -1 through 5 each map to one string resource; any other level, such as 6 or -2,
	 * returns null, so callers must handle a null label.
	 */
	public static String getText(Context context, int level) {
		if (level == -1)
			return context.getString(R.string.alertAdmin);
		else if (level == 0)
			return context.getString(R.string.critical);
		else if (level == 1)
			return context.getString(R.string.urgent);
		else if (level == 2)
			return context.getString(R.string.high);
		else if (level == 3)
			return context.getString(R.string.medium);
		else if (level == 4)
			return context.getString(R.string.low);
		else if (level == 5)
			return context.getString(R.string.info);
		else
			return null;
	}
	
	/**
	 * Colors go by range, not exact level: 2 or below (including -1 and any negative) is dark red,
	 * 3 to 5 is dark green, and anything above 5 is black.
	 */
	public static int getColor(Context context, int level) {
		if (level <= 2)
			return context.getResources().getColor(R.color.darkRed);
		else if (level <= 5)
			return context.getResources().getColor(R.color.darkGreen);
		else
			return context.getResources().getColor(android.R.color.black);
	}
}
