/*
 * Turns a response body into a JSONObject for getContent; a null, empty or unparsable body leaves
 * the earlier value, initially null.
 */
package com.welretia;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonHttpResponseHandler extends HttpResponseHandler<JSONObject>
{
	private JSONObject object = null;

	@Override
	protected void parse(final byte[] data)
	{
		if (data != null && data.length > 0)
			try
			{
				object = new JSONObject( new String(data) );
			}
			catch (final JSONException e)
			{ }
	}

	@Override
	protected JSONObject getContent()
	{
		return object;
	}
}
