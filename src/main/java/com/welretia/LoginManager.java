/*
 * Base for each login flow, turning server status codes into calls on OnAuthenticationResult. A
 * subclass supplies authenticate, check, getAccessToken and getType; responses arrive through
 * responded. A PRECONDITION_FAILED reply starts a CheckScheduler that waits two seconds and calls
 * check, so polling repeats until another status comes back or canceled stops it. CREATED also
 * leads to check, and NOT_FOUND closes the progress display before asking for account creation.
 */
package com.welretia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

abstract class LoginManager implements ResponseCallback
{
	static final String SOCIAL_LOGIN_TYPE = "social-login-type";
	static final String OAUTH2_CODE = "oauth2-code";
	
	private final OnAuthenticationResult onResult;
	private final Context context;

	final ProgressHandler progressHandler;

	String password;
	String username;

	private final UsersAPI api;

	/**
	 * Set only by canceled and never reset, so once set no new poll is scheduled.
	 */
	private boolean canceled;
	private CheckScheduler scheduler;
	
	Context getContext()
	{
		return context;
	}
	
	LoginManager(final Context context,
				 final String username,
				 final String password,
				 final OnAuthenticationResult onResult)
	{
		progressHandler = new ProgressHandler(context);
		api = new UsersAPI(progressHandler);
		
		this.password = password;
		this.username = username;
		this.context = context;
		this.onResult = onResult;
	}

	abstract void getAccessToken(final Intent data);
	
	abstract void check();
	abstract void authenticate();
	
	abstract AccountType getType();
	
	/**
	 * Returns null for null content or a parse failure, which is logged; callers pass that null
	 * on.
	 */
	User getUserFromResponse(final JSONObject content)
	{
		if (content != null)
			try
			{
				return User.fromJSONObject(content, getType());
			}
			catch (final JSONException e)
			{
				Util.log(e);
			}
			
		return null;
	}

	private void forbidden()
	{
		progressHandler.onError(new ErrorMessage(R.string.login_forbidden_title,
												 R.string.login_forbidden_message));
	}
	
	// Runs the next check on the login manager after a short delay
	private static class CheckScheduler extends AsyncTask<LoginManager, Void, LoginManager>
	{
		private boolean canceled;

		void stop()
		{
			canceled = true;
			cancel(true);
		}
		
		@Override
		protected LoginManager doInBackground(final LoginManager... params)
		{
			try
			{
				// The delay between polls; cancel(true) interrupts this sleep.
				Thread.sleep(2000);
			}
			catch (final InterruptedException e)
			{
				// An interrupted wait returns null, so onPostExecute does not call check.
				return null;
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(final LoginManager loginManager)
		{
			// Both checks matter: the flag covers a stop that arrives after the sleep finished.
			if (loginManager != null && !canceled)
				loginManager.check();
		}
	}

	@Override
	public void canceled()
	{
		Util.log("canceled request");
		
		// With no scheduler running, the cancel is only logged and later responses are handled as
		// usual.
		if (scheduler != null)
		{
			canceled = true;
			scheduler.stop();
		}
	}

	@Override
	public void responded(final HttpStatus status, final JSONObject content)
	{
		switch (status)
		{
			case OK:
				onResult.onAuthorized( getUserFromResponse(content) );
				break;

			case PRECONDITION_FAILED:
				if (canceled)
					break;

				scheduler = new CheckScheduler();

				scheduler.execute(this);

				break;

			case NOT_FOUND:
				progressHandler.close();
				// Progress is closed first so the consent dialog is not covered by it.
				onResult.onCreateUser();
				break;

			case UNAUTHORIZED:
				onResult.onUnauthorized();
				forbidden();
				break;

			case CREATED:
				check();
				break;

			case PAYMENT_REQUIRED:
				onResult.onPaymentRequired( getUserFromResponse(content) );
				// The callback runs before progress closes, unlike the NOT_FOUND branch.
				progressHandler.close();
				break;

			default:
				break;
		}
	}

	void create()
	{
		api.create(getContext(), username, password, getType(), this);
	}

	interface OnAuthenticationResult
	{
		void onAuthorized(final User user);
		void onUnauthorized();
		void onPaymentRequired(final User user);
		void onCreateUser();
	}
}
