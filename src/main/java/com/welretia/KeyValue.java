/*
 * Holds string pairs and joins them into one comma-separated line of entries like key="value",
 * percent-encoding both sides, and orders pairs by key.
 */
package com.welretia;

import android.net.Uri;

import java.util.ArrayList;

class KeyValue
{
    final String key;
    final String value;

    KeyValue(final String key, final String value)
    {
        this.key = key;
        this.value = value;
    }
    
	private static String paste(final String key, final String value)
    {
        // Uri.encode escapes reserved characters, so key "a b" with value "x" gives a%20b="x".
        return Util.format("%s=\"%s\"", Uri.encode(key), Uri.encode(value));
    }

    /**
     * The list must not be empty, since the last element is read unconditionally. Earlier pairs
     * with a null key or value are dropped; the last pair is written without that check and has no
     * trailing separator.
     */
    static String join(final ArrayList<KeyValue> pairs)
    {
    	final StringBuilder builder = new StringBuilder();

    	for (int i = 0; i < pairs.size() - 1; ++i)
    	{
    		final KeyValue pair = pairs.get(i);

    		if (pair.key != null && pair.value != null)
    		{
    			builder.append(paste(pair.key, pair.value));
    			builder.append(", ");
    		}
		}

		final KeyValue pair = pairs.get(pairs.size() - 1);

		return builder.append(paste(pair.key, pair.value)).toString();
    }

	static class Comparator implements java.util.Comparator<KeyValue>
	{
		@Override
		public int compare(final KeyValue first, final KeyValue second)
		{
			// Compares keys by String.compareTo, so ordering is case-sensitive and by character
			// code.
			return first.key.compareTo(second.key);
		}
	}
}
