/*
 * Builds a query or form string from name/value pairs: each value is URL-encoded as UTF-8 when
 * added, and the pairs are joined as name=value with '&'.
 */
package com.welretia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

final class RequestParams {

	private class Param {

		private final String name;
		private String value;

		Param(String name, String value) throws UnsupportedEncodingException {
			this.name = name;

			// A null value becomes an empty string, giving "name="; names are never encoded.
			if (value == null) {
				this.value = "";
			} else {
				this.value = URLEncoder.encode(value, "UTF-8");
			}

		}

		@Override
		public String toString() {
			return Util.format("%s=%s", name, value);
		}
	}

	private final ArrayList<Param> params;

	RequestParams() {
		params = new ArrayList<Param>();
	}

	public void add(String name, int value) {
		try {
			params.add(new Param(name, Integer.toString(value)));
		} catch (UnsupportedEncodingException e) {
			Util.log(e);
		}
	}

	public void add(String name, String value) {
		try {
			params.add(new Param(name, value));
		} catch (UnsupportedEncodingException e) {
			Util.log(e);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// The last pair is appended after the loop so no trailing '&' appears: pairs a=1 and b=2
		// give "a=1&b=2", and no pairs give an empty string.
		for (int i = 0; i < params.size() - 1; ++i) {
			sb.append(params.get(i).toString());
			sb.append('&');
		}

		if (params.size() > 0) {
			sb.append(params.get(params.size() - 1).toString());
		}

		return sb.toString();
	}

}
