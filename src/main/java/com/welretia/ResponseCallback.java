/*
 * Receives either a response status with its JSON body, or a cancellation.
 */
package com.welretia;

import org.json.JSONObject;

interface ResponseCallback {

	void responded(HttpStatus statusCode, JSONObject responseObject);

	void canceled();
	
}
