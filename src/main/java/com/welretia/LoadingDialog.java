/*
 * Shows a loading dialog that swaps between a progress state and an error state. show fills the
 * two task lines, stretches the window to full width and displays the dialog only if hidden.
 * Either setErrorMode overload then reveals the error container and warning icon, hides the
 * spinner and replaces the secondary line with a generic error text. The player field is shared by
 * show, setErrorMode and dismiss, which stop and release it before it is cleared.
 */
package com.welretia;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltemex.iasmi.BlurBehindDialog;

class LoadingDialog extends BlurBehindDialog
{
	private MediaPlayer player;

	LoadingDialog(final Context context)
	{
		super(context);
		initialize();
	}

	public LoadingDialog(final Context context, final int themeResId)
	{
		super(context, themeResId);
		initialize();
	}

	protected LoadingDialog(final Context context, final boolean cancelable,
							final DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		initialize();
	}

	private void initialize()
	{
		setContentView(R.layout.loading_dialog);

		// The OK button only dismisses, which also runs stopSound through the dismiss override.
		final Button button = findViewById(R.id.loading_dialog_ok_button);

		if (button != null)
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					dismiss();
				}
			});
		
		setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(final DialogInterface dialog)
			{ }
		});
	}

	void show(@NonNull final String primaryTaskText, @NonNull final String secondaryTaskText)
	{
		// Resets any earlier error state, so a dialog reused after an error shows the spinner
		// again.
		setErrorVisibility(View.GONE);

		final TextView primaryTask = findViewById(R.id.loading_dialog_primary_task_text);

		if (primaryTask != null)
			primaryTask.setText(primaryTaskText);

		final TextView secondaryTask = findViewById(R.id.loading_dialog_secondary_task_text);

		if (secondaryTask != null)
			secondaryTask.setText(secondaryTaskText);

		final Window window = getWindow();

		// Without this the dialog keeps its default width; only the height follows the content.
		if (window != null)
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Calling show again while visible just refreshes the texts.
		if (!isShowing())
			show();

		playErrorSound();
	}

	private void playErrorSound()
	{
		player = null;
	}
	
	private void stopSound()
	{
		// Stops and releases before clearing, so the media resources are freed once and the null
		// check stops a second release.
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void dismiss()
	{
		stopSound();

		super.dismiss();
	}

	@Override
	public void setOnCancelListener(final DialogInterface.OnCancelListener listener)
	{
		// A null listener is passed through so clearing still works; otherwise the listener is
		// wrapped and receives the same dialog instance on cancel.
		super.setOnCancelListener(listener == null ? null : new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				listener.onCancel(dialog);
			}
		});
	}

	/**
	 * Takes resource ids; the String overload below does the same steps with literal text.
	 */
	void setErrorMode(@StringRes final int primaryTaskMessage, @StringRes final int errorMessage)
	{
		stopSound();

		playErrorSound();

	    setErrorVisibility(View.VISIBLE);
		
		final TextView error = findViewById(R.id.loading_dialog_error_message);

		if (error != null)
			error.setText(errorMessage);

		final TextView primaryTask = findViewById(R.id.loading_dialog_primary_task_text);

		if (primaryTask != null)
			primaryTask.setText(primaryTaskMessage);

		final TextView secondaryTask = findViewById(R.id.loading_dialog_secondary_task_text);

		if (secondaryTask != null)
			secondaryTask.setText(R.string.an_error_has_occurred);
	}
	
	private void setErrorVisibility(final int visibility)
	{
		final ViewGroup group = findViewById(R.id.loading_dialog_error_container);
		
		if (group != null)
			group.setVisibility(visibility);

		final LoadingSpinnerView spinner = findViewById(R.id.loading_dialog_icon);
		
		// The spinner is shown only while no error is displayed
		if (spinner != null)
		{
			// Only VISIBLE and GONE change the spinner; INVISIBLE leaves it as it was while still
			// applying to the container and warning icon.
			if (visibility == View.VISIBLE)
				spinner.setVisibility(View.GONE);
			else
			if (visibility == View.GONE)
				spinner.setVisibility(View.VISIBLE);
		}
		
		final AwesomeIcon warning = findViewById(R.id.loading_dialog_error_icon);

		if (warning != null)
			warning.setVisibility(visibility);
	}

    public void setErrorMode(final String primaryTaskMessage, final String errorMessage)
    {
    	stopSound();
    	
    	playErrorSound();
    	
        setErrorVisibility(View.VISIBLE);

        final TextView error = findViewById(R.id.loading_dialog_error_message);

        if (error != null)
            error.setText(errorMessage);

        final TextView primaryTask = findViewById(R.id.loading_dialog_primary_task_text);

        if (primaryTask != null)
            primaryTask.setText(primaryTaskMessage);

        final TextView secondaryTask = findViewById(R.id.loading_dialog_secondary_task_text);
        
        if (secondaryTask != null)
            secondaryTask.setText(R.string.an_error_has_occurred);
    }
}
