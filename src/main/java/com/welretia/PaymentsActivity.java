/*
 * Builds three plan buttons, each tied to its own payment manager, a Plan with id 1, 2 or 3, and
 * one shared ProgressHandler. A click makes that button's manager the current one and starts it,
 * and activity results are forwarded to the current manager alone. The managers report back
 * through the OnPaymentEventListener callbacks. On acceptance, the user and answers read from the
 * launching intent create the session. An error opens a dialog, while rejection and cancel do
 * nothing here.
 */
package com.welretia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;

/**
 * Offers the plans to a user without an active one: the free trial, a promotional code or a paid
 * plan. An accepted payment creates the session, which opens the main screen.
 */
public class PaymentsActivity extends FakeBackgroundActivity implements OnPaymentEventListener {
    /**
     * Plan ids handed to each Plan, one per button.
     */
    private static final int FREE_TRIAL_PLAN = 1;
    private static final int PROMOTIONAL_CODE_PLAN = 2;
    private static final int ONE_MONTH_PLAN = 3;

    private User user;
    private AnswerList answers;
    private ProgressHandler progressHandler;
    private PaymentMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_window);

        Intent intent = getIntent();
        user = intent.getParcelableExtra(SessionManager.USER);
        answers = intent.getParcelableExtra(QuestionsActivity.ANSWERS);
        progressHandler = new ProgressHandler(this);

        // The extra defaults to false, so a launch without it leaves the notice as the layout has
        // it.
        if (intent.getBooleanExtra("session.terminated", false))
            findViewById(R.id.payments_session_ended).setVisibility(View.VISIBLE);

        installPlan(R.id.payments_free_trial, new FreePaymentManager(this, user,
                new Plan(this, FREE_TRIAL_PLAN, R.string.plan_free_trial), progressHandler));
        installPlan(R.id.payments_promotional_code, new SharePaymentManager(this, user,
                new Plan(this, PROMOTIONAL_CODE_PLAN, R.string.plan_promotional_code), progressHandler));
        installPlan(R.id.payments_one_month, new NonFreePaymentManager(this, user,
                new Plan(this, ONE_MONTH_PLAN, R.string.plan_one_month), progressHandler));
    }

    private void installPlan(@IdRes int id, final PaymentMethodManager planManager) {
        Button button = findViewById(id);

        planManager.setOnEventListener(this);
        button.setText(planManager.getPlan().getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before manage() so that a result coming back from this flow reaches this
                // manager; clicking another plan replaces it.
                manager = planManager;
                planManager.manage(PaymentsActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until some plan button is clicked, so a result arriving before then is dropped.
        if (manager != null)
            manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPaymentAccepted() {
        getSessionManager().create(user, answers, progressHandler);
    }

    /**
     * The rejection message is already on screen.
     */
    @Override
    public void onPaymentRejected() {
    }

    @Override
    public void onPaymentCanceled() {
    }

    @Override
    public void onPaymentError(String error) {
        showError(R.string.payment_rejected_title, error);
    }

    @Override
    protected void networkConnected() {
    }

    @Override
    protected void networkDisconnected() {
    }
}
