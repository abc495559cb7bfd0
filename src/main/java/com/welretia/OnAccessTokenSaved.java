/*
 * Callback reporting whether an access token was written to the cache.
 */
package com.welretia;

interface OnAccessTokenSaved {
	public void onError(HttpStatus status);
	public void onSaved(AccessToken accessToken);
}
