/*
 * Runs the login screen reached from the questions flow, carrying its answers and session token
 * forward. Each login button holds an account type; a click reads the typed credentials, remembers
 * the user name, and builds the matching LoginManager, which calls back through
 * OnAuthenticationResult. Authorization starts a session, payment-required opens the payments
 * screen, and an unknown user gets a consent dialog before the account is created. Social flows
 * return through onActivityResult to the same manager, and the chosen login type is saved so a
 * rebuilt screen can recreate it. Connectivity changes enable or disable every login button.
 */
package com.welretia;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

public class LoginActivity extends FakeBackgroundActivity implements LoginManager.OnAuthenticationResult
{
	/**
	 * Every id here must name a LoginButton, since the connectivity listener casts each without a
	 * null check.
	 */
	private static final int[] ids =
	{
		R.id.bwr_login,
		R.id.social_login_facebook,
		R.id.social_login_twitter,
		R.id.social_login_google
	};
	
	private LoginManager loginManager;
	/**
	 * -1 matches no account type, so a manager rebuilt from it stays null.
	 */
	private int loginType = -1;
	private AnswerList answers;
	private String token;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Util.setWindowColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
		
		final Intent intent = getIntent();
		answers = intent.getParcelableExtra(QuestionsActivity.ANSWERS);
		token = intent.getStringExtra(QuestionsActivity.QUESTIONS_ACTIVITY_SESSION_ID);
		
		setContentView(R.layout.login_window);

		final EditText passwordEdit = findViewById(R.id.login_password);
		
		if (passwordEdit != null)
			passwordEdit.setTypeface(Typeface.DEFAULT);
		
		final View.OnClickListener loginButtonHandler = new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				// The type comes from the button's loginType attribute, so a button without it
				// passes -1 and login does nothing.
				login( ((LoginButton) view).getType() );
			}
		};

			new ConnectivityMonitor(this).setOnDisconnectedListener(new ConnectivityMonitor.OnDisconnectedListener()
	        {
	            @Override
	            public void onDisconnected()
	            {
	            	for (final int i : ids)
	            		((LoginButton)findViewById(i)).setEnabled(false);
	            }

                @Override
                public void onConnected()
                {
	            	for (final int i : ids)
	            		((LoginButton)findViewById(i)).setEnabled(true);
                }
	        });

        for (final int i : ids)
			installButtonHandler(i, loginButtonHandler);

		final ImageButton button = findViewById(R.id.login_password_show_button);
		
		if (button != null && passwordEdit != null)
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					// A non-null transformation means the text is masked, so a click reveals it
					// and switches to the hidden-state icon; the next click masks it again.
					if (passwordEdit.getTransformationMethod() != null)
					{
						passwordEdit.setTransformationMethod(null);
						button.setImageResource(R.drawable.visibility_off);
					}
					else
					{
						passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
						button.setImageResource(R.drawable.visibility);
					}
				}
			});

        ((Button)findViewById(R.id.login_privacy_policy_link)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AIRoulethor.loadDialogWithHTML(LoginActivity.this, "privacy_policy.html");
            }
        });

		final Button forgotPasswordButton = findViewById(R.id.forget_password);

		if (forgotPasswordButton != null)
			forgotPasswordButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
						final Intent webIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://app.example/forgot_password.php"));
						startActivity(webIntent);
				}
			});
		
        ((Button)findViewById(R.id.login_terms_and_conditions_link)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AIRoulethor.loadDialogWithHTML(LoginActivity.this, "terms_and_conditions.html");
            }
        });
        
		// Runs after the layout is set, since it writes into the user name field.
		preloadLastUser();

		// A screen rebuilt while the login web flow was open takes its result with a new manager.
		if (savedInstanceState != null)
		{
			loginType = savedInstanceState.getInt("login-type", -1);
			// The manager is rebuilt from whatever text the fields hold now; createLoginManager
			// stores it in the field itself.
			createLoginManager(getUserName(), getPassword(), loginType);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("login-type", loginType);
	}

	@Override
	protected void networkDisconnected()
	{
	    // The notice view may be absent from the layout; the buttons are disabled either way.
	    final View disconnectedView = findViewById(R.id.login_window_must_be_connected);
	    
	    if (disconnectedView != null)
	        disconnectedView.setVisibility(View.VISIBLE);

        setAllButtonsEnabled(false);
	}

	@Override
	protected void networkConnected()
	{
	    final View disconnectedView = findViewById(R.id.login_window_must_be_connected);

        if (disconnectedView != null)
            disconnectedView.setVisibility(View.GONE);

        setAllButtonsEnabled(true);
	}

	private void setAllButtonsEnabled(final boolean enable)
	{
        for (final int id : ids)
        {
            final LoginButton button = findViewById(id);

            if (button != null)
                button.setEnabled(enable);
        }
	}

	/**
	 * Handles the login web flow's result. OK hands the intent to the current login manager, so
	 * login() must have set it. RESULT_ERROR shows an error, using -1 if the message extra is
	 * missing. A cancel is ignored.
	 */
	private void onLoginActivityResult(final int resultCode, final Intent data)
	{
		switch (resultCode)
		{
			case RESULT_OK:
				loginManager.getAccessToken(data);
				break;

			// Result code reported by the login web view on failure
			case RESULT_ERROR:
				// RESULT_ERROR reads data without a null check, so the flow must return an intent
				// with it.
				showError(R.string.webview_error_title, data.getIntExtra(ERROR_MESSAGE_EXTRA, -1));
				break;

			case RESULT_CANCELED:
			default:
		}
	}

	@Override
	public void onAuthorized(final User user)
	{
		// Per LoginManager, a null user reaches here when an OK response has no parsable body.
		createSession(user);
	}

	@Override
	public void onUnauthorized()
	{ }

	@Override
	public void onPaymentRequired(final User user)
	{
		// The outgoing token key differs from the incoming QUESTIONS_ACTIVITY_SESSION_ID key.
		final Intent intent = new Intent(this, PaymentsActivity.class);
		
		intent.putExtra(SessionManager.USER, user);
		intent.putExtra(QuestionsActivity.ANSWERS, answers);
		intent.putExtra(SessionManager.TOKEN, token);
		
		startActivity(intent);
	}

	@Override
	public void onCreateUser()
	{
		// Reached when the server reports the account unknown; the user must accept the policy
		// before creating one.
		final ExtendedAlertDialog dialog = new ExtendedAlertDialog(this);

		dialog.setTitle( R.string.privacy_policy_and_user_conditions_question );
		dialog.setMessage( R.string.privacy_policy_and_user_conditions_declaration );
		dialog.setExtraContent( R.layout.gdpr_compliant_message );

		final Button linkButton = dialog.findViewById(R.id.gdpr_compliant_message_link);
		final CheckBox linkCheckBox = dialog.findViewById(R.id.gdpr_compliant_message_check);
		final Button acceptButton = dialog.findViewById(R.id.alert_dialog_ok);

		if (linkButton != null && linkCheckBox != null && acceptButton != null)
			installListeners(dialog, linkButton, linkCheckBox, acceptButton);

		dialog.show();
	}

	private void installListeners(final ExtendedAlertDialog dialog,
								  final Button linkButton,
								  final CheckBox linkCheckBox,
								  final @NonNull Button acceptButton)
	{
		linkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked)
			{
				acceptButton.setEnabled(checked);
			}
		});

		// Accept starts disabled and follows the checkbox, so creation requires explicit consent.
		acceptButton.setEnabled(false);

		linkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				// The consent dialog is hidden while the policy loads and shown again afterwards.
				dialog.hide();
				AIRoulethor.loadDialogWithHTML(LoginActivity.this, "privacy_policy.html");
				dialog.show();
			}
		});

		dialog.setPositiveListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();

				// Sends the credentials held by the manager to the create call; a CREATED reply
				// then starts its status check.
				createUser();
			}
		});

		dialog.setNegativeListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
			}
		});
	}

	private void createUser()
	{
		// Relies on login having set the manager; the consent dialog only appears after its
		// response.
		loginManager.create();
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
		// Only the login web flow's result is handled. Other results are ignored.
		if (requestCode == Util.LOGIN_ACTIVITY)
			onLoginActivityResult(resultCode, data);
	}

	private void installButtonHandler(@IdRes final int id, final View.OnClickListener handler)
	{
		final LoginButton button = findViewById(id);

		if (button != null)
			button.setOnClickListener(handler);
	}

	private String authenticationDialogGetValue(@IdRes final int contentId)
	{
		// The view must exist and be an EditText, or this throws.
		return ( (EditText)findViewById(contentId) ).getText().toString();
	}
	
	private String getUserName()
	{
		return authenticationDialogGetValue(R.id.login_username);
	}
	
	private String getPassword()
	{
		return authenticationDialogGetValue(R.id.login_password);
	}
	
	private void preloadLastUser()
	{
		final EditText username = findViewById(R.id.login_username);
		final String lastUserName = Util.getLastUserName(this);
		
		// A null stored name leaves the field as the layout defines it.
		if (lastUserName != null)
			username.setText(lastUserName);
	}

	private void login(final int id)
	{
		final String userName = getUserName();
		final String password = getPassword();
		
		// Saved before authentication, so even a failed attempt's name is preloaded next time.
		Util.setLastUserName(this, userName);
		
		loginType = id;
		loginManager = createLoginManager(userName, password, id);
		
		if (loginManager == null)
			return;

		loginManager.authenticate();
	}

	private LoginManager createLoginManager(final String userName,
											final String password,
											final int id)
	{
		final Resources resources = getResources();

		// Cleared first so an unknown id leaves no stale manager behind.
		loginManager = null;

		if (id == resources.getInteger(R.integer.twitter_account_type_id))
			loginManager = new TwitterLogin(this, this);
		else
		if (id == resources.getInteger(R.integer.facebook_account_type_id))
			loginManager = new FacebookLogin(this, this);
		else
		if (id == resources.getInteger(R.integer.google_account_type_id))
			loginManager = new GoogleLogin(this, this);
		else
		if (id == resources.getInteger(R.integer.bwr_account_type_id))
			loginManager = new EmailLogin(this, userName, password, this);

		return loginManager;
	}

	private void createSession(@NonNull final User user)
	{
		// Hands the answers from the questions flow to the new session.
		getSessionManager().create(user, answers, new ProgressHandler(this));
	}
}
