/*
 * Base for OAuth logins. It keeps the access token serialized in a file in the app's files
 * directory, named after the login type, and checks the profile's user with the server. Subclasses
 * set user from the downloaded profile before check runs.
 */
package com.welretia;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

abstract class OAuthLoginManager extends LoginManager {

	User user;
	
	/**
	 * There is one file per login type, so each provider's cached token is separate and can be
	 * deleted on its own.
	 */
	File getAccessTokenFile() {
		Context context = getContext();
		return new File(context.getFilesDir(), getType().name());
	}

	OAuthLoginManager(Context context, OnAuthenticationResult listener) {
		// OAuth logins pass no username or password here; check fills them in later from the
		// profile.
		super(context, null, null, listener);
	}
	
	/* (non-Javadoc)
	 * @see com.welretia.LoginManager#check()
	 */
	@Override
	void check() {
		// Check the user with the server.
		UsersAPI usersApi = new UsersAPI(progressHandler);
		// user must already be set from the profile; the check sends its email and no password.
		username = user.getEmail();
		password = null;
		usersApi.check(getContext(), username, null, getType(), false, this);
	}

	/**
	 * Returns null on any failure, such as no file yet or an unreadable object, so callers treat
	 * that as "no cached token".
	 */
	Object loadAccessToken() {
		File cacheFile = getAccessTokenFile();
		try (FileInputStream in = new FileInputStream(cacheFile);
			 ObjectInputStream ois = new ObjectInputStream(in)) {
			return ois.readObject();
		} catch (Exception e) {
			return null;
		}
	}
	
	private void saveAccessTokenToFile(AccessToken accessToken) throws IOException {
		File cacheFile = getAccessTokenFile();
		try (FileOutputStream out = new FileOutputStream(cacheFile);
			 ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(accessToken);
			oos.flush();
		}
	}

	/**
	 * A write failure reaches the listener as NOT_ACCEPTABLE instead of throwing. A null listener
	 * is allowed and gets nothing.
	 */
	void saveAccessToken(AccessToken accessToken, OnAccessTokenSaved listener) {
		try {
			saveAccessTokenToFile(accessToken);
			if (listener != null)
				listener.onSaved(accessToken);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(HttpStatus.NOT_ACCEPTABLE);
		}
	}

	@Override
	protected abstract void getAccessToken(@NonNull Intent intent);
}
