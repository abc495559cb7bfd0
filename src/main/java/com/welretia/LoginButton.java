/*
 * Adds a login account type, read once from the loginType XML attribute, to a standard button.
 * Every constructor calls initialize, and LoginActivity reads the stored type through getType on
 * click.
 */
package com.welretia;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

class LoginButton extends AppCompatButton
{
	private int type;

	public LoginButton(final Context context)
	{
		super(context);
		initialize(context, null);
	}

	public LoginButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs);
	}

	public LoginButton(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize(context, attrs);
	}

	void initialize(final Context context, final AttributeSet attrs)
	{
		final Resources.Theme theme = context.getTheme();
		// Works with null attrs too, as in the code-only constructor, which leaves the type at -1.
		final TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.LoginButton, 0, 0);

		// The value is -1 when the attribute is absent.
		type = styledAttributes.getInt(R.styleable.LoginButton_loginType, -1);

		styledAttributes.recycle();
	}

	/**
	 * Compared by LoginActivity against the account type integer resources.
	 */
	int getType()
	{
		return type;
	}
}
