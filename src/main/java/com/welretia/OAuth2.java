package com.welretia;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Base for OAuth2 logins. Subclasses supply the URLs and parameters for the credential dialog, the
 * token request and the profile request, and this class runs them in that order.
 */
abstract class OAuth2 extends OAuthLoginManager {

	static final int ACCESS_TOKEN_METHOD_POST = 1;
	static final int ACCESS_TOKEN_METHOD_GET = 2;
	
	OAuth2(Context context, OnAuthenticationResult listener) {
		super(context, listener);
	}

	private OAuth2AccessToken getCachedAccessToken() {
		return (OAuth2AccessToken)loadAccessToken();
	}

	protected abstract String getCredentialDialogUrl();
	protected abstract RequestParams getCredentialDialogUrlParameters();
	
	protected abstract int getAccessTokenMethod();
	
	protected abstract String getGetAccessTokenUrl();
	protected abstract RequestParams getGetAccessTokenParameters(String code);
	
	protected abstract String getProfileUrl();
	protected abstract RequestParams getProfileParameters(String accessToken);
	
	@Override
	protected void authenticate() {
		// A cached token skips the web dialog. Any failure to read the cache yields null and falls
		// back to the dialog.
		OAuth2AccessToken cachedAccessToken = getCachedAccessToken();
		if (cachedAccessToken == null) {
			// Now get credential
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			RequestParams params = getCredentialDialogUrlParameters();
			// The parameters are appended after a '?' to form the full dialog URL.
			String url = Util.format("%s?%s", getCredentialDialogUrl(), params.toString());
			intent.putExtra(Util.URL, url);
			// The code the web view returns comes back through getAccessToken in the OAUTH2_CODE
			// extra.
			Util.startActivityForResult(getContext(), intent, Util.LOGIN_ACTIVITY);
		} else {
			// We already have an access token, then load user profile and return to caller class
			loadProfile(cachedAccessToken);
		}
	}
	
	/**
	 * Get access token for the code returned in the intent
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void getAccessToken(@NonNull Intent intent) {
		// The code may be null if the extra is absent. It is passed unchanged to the subclass's
		// parameters.
		String code = intent.getStringExtra(OAUTH2_CODE);
		
		HttpClient client = new HttpClient();
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			
			@Override
			void onCanceled() {
			}
			
			@Override
			public void onSuccess(HttpStatus status, JSONObject response) {
				// Only an OK status produces a token. Any other status ends here with no further
				// callback.
				switch(status) {
					case OK:
						// Get the access token, and then load user profile and finish activity
						OAuth2AccessToken accessToken = new OAuth2AccessToken(response);
						accessTokenReceived(accessToken);
						break;
					default:
						break;
				}
			}
			
			@Override
			public void onError(HttpStatus status, JSONObject content) {
				progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
			}
		};
		
		// Cancelling the progress dialog targets this client. Each request registers its own
		// client before it starts.
		progressHandler.setOnCancelListener(client);

		Context c = getContext();
		String title = c.getString(R.string.access_token_title);
		String message = c.getString(R.string.getting_access_token_message);
		progressHandler.setMessage(title, message);
		
		RequestParams params = getGetAccessTokenParameters(code);
		String url = getGetAccessTokenUrl();
		// Any value other than ACCESS_TOKEN_METHOD_POST, including ACCESS_TOKEN_METHOD_GET, sends
		// a GET.
		if (getAccessTokenMethod() == ACCESS_TOKEN_METHOD_POST)
			client.post(url, params, responseHandler, progressHandler);
		else
			client.get(url, params, responseHandler, progressHandler);
	}
	
	/**
	 * The token is saved before the profile is loaded. The profile is loaded only from onSaved, so
	 * a failed save ends the flow with an error.
	 */
	private void accessTokenReceived(OAuth2AccessToken accessToken) {
		// Store access token in cache file
		saveAccessToken(accessToken, new OnAccessTokenSaved() {
			
			@Override
			public void onSaved(AccessToken accessToken) {
				loadProfile((OAuth2AccessToken)accessToken);
			}
			
			@Override
			public void onError(HttpStatus status) {
				progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
			}
		});
	}
	
	/*
	 * This is the place where everything comes to an end in OAuth2.
	 * This method is called when we finally have an access token and from it
	 * we obtain user profile.
	 */
	private void reallyLoadProfile(final OAuth2AccessToken accessToken) {
		// Sequence: profile GET, then the user data is sent to the server, then check() runs once
		// that reply is OK.
		HttpClient client = new HttpClient();
		final ResponseCallback responseCallback = new ResponseCallback() {
			
			@Override
			public void canceled() {
			}

			@Override
			public void responded(HttpStatus status, JSONObject response) {
				if (status == HttpStatus.OK) {
					check();
				}
			}
		};
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
	
			@Override
			public void onSuccess(HttpStatus status, JSONObject response) {
				// Get user profile
				user = getUserFromResponse(response);
				// Get user data and session token
				UsersAPI usersAPI = new UsersAPI(progressHandler);
				// user is assigned just above. It must be set before this call and before check(),
				// which reads user.getEmail().
				usersAPI.sendUserData(getContext(), response, accessToken, user.getEmail(), user.getType(), responseCallback);
			}
	
			@Override
			void onError(HttpStatus status, JSONObject content) {
				progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
			}
	
			@Override
			void onCanceled() {
				
			}
		};
		
		progressHandler.setOnCancelListener(client);

		Context c = getContext();
		String title = c.getString(R.string.downloading_user_data_title);
		String message = c.getString(R.string.downloading_user_data_message);
		progressHandler.setMessage(title, message);

		// Uses the token handed over after refreshing, not necessarily the cached one.
		RequestParams params = getProfileParameters(accessToken.getTokenString());
		String url = getProfileUrl();
		client.get(url, params, jsonHandler, progressHandler);
	}
	
	/**
	 * Every profile load goes through refreshAccessToken first, even a freshly obtained token. The
	 * profile is requested only if the subclass calls onRefreshed.
	 */
	private void loadProfile(OAuth2AccessToken accessToken) {
		refreshAccessToken(accessToken, new AccessTokenRefreshListener() {
			
			@Override
			public void onRefreshed(OAuth2AccessToken newAccessToken) {
				reallyLoadProfile(newAccessToken);
			}
			
			@Override
			public void onError() {
				// The stale token is dropped, so the next login opens the dialog again.
				getAccessTokenFile().delete();
				progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
			}
		});
	}
	
	/** 	
	 * Refresh Access Token, and apply the new access token before return to caller.
	 * This method is called before get the User Profile from the social network.
	 */
	protected abstract void refreshAccessToken(OAuth2AccessToken accessToken, AccessTokenRefreshListener listener);

}
