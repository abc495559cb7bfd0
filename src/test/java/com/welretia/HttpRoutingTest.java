/*
 * Each handler factory writes every callback into calls as a string. post sends a form with one
 * email field to a path under StandIn.APP and pumps the main looper until calls holds the expected
 * count. The tests compare that log. A handler whose content type matches sees the status and
 * body. One given the other type of body gets NOT_ACCEPTABLE with null content. An unreachable
 * host also ends in NOT_ACCEPTABLE and shows the connection message. UsersAPI hands the status to
 * a ResponseCallback.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * How AsyncHandler and API hand statuses and bodies of each content type on.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRoutingTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Status and content are concatenated, so an empty JSON body logs as {} and a missing one as
     * null.
     */
    private JsonHttpResponseHandler json() {
        return new JsonHttpResponseHandler() {
            @Override
            void onSuccess(HttpStatus status, JSONObject content) {
                calls.add("success " + status + " " + content);
            }

            @Override
            void onError(HttpStatus status, JSONObject content) {
                calls.add("error " + status + " " + content);
            }

            @Override
            void onCanceled() {
                calls.add("canceled");
            }
        };
    }

    private TextHttpResponseHandler text() {
        return new TextHttpResponseHandler() {
            @Override
            void onSuccess(HttpStatus status, String content) {
                calls.add("success " + status + " " + content);
            }

            @Override
            void onError(HttpStatus status, String content) {
                calls.add("error " + status + " " + content);
            }

            @Override
            void onCanceled() {
                calls.add("canceled");
            }
        };
    }

    /**
     * Waits on a count, not on a particular callback, so the caller must state how many entries
     * the request adds; progress may be null.
     */
    private void post(String path, HttpResponseHandler<?> handler, int expectedCalls, AsyncTaskProgressHandler progress) {
        RequestParams params = new RequestParams();
        params.add("email", "nobody@mail.example");
        new HttpClient().post(StandIn.APP + path, params, handler, progress);
        AppHost.waitFor(() -> calls.size() >= expectedCalls);
    }

    @Test
    public void jsonAndTextBodiesReachTheMatchingHandler() {
        post("/api/users/check", json(), 1, null);
        // remove(0) empties the log, so the next wait counts from zero.
        assertEquals("error NOT_FOUND {}", calls.remove(0));

        post("/api/stripe/token", text(), 1, null);
        assertEquals("error PAYMENT_REQUIRED The card payment was not accepted.", calls.remove(0));

        // a JSON handler is refused a text body, then hears the status with no content
        post("/api/stripe/token", json(), 2, null);
        assertEquals("[error NOT_ACCEPTABLE null, error PAYMENT_REQUIRED null]", calls.toString());

        // a text handler refused a JSON body hears of no success
        calls.clear();
        RequestParams params = new RequestParams();
        params.add("email", StandIn.newEmail());
        new HttpClient().post(StandIn.APP + "/api/users/create", params, text(), null);
        AppHost.waitFor(() -> calls.size() >= 1);
        assertEquals("[error NOT_ACCEPTABLE null]", calls.toString());
    }

    @Test
    public void failedConnectionShowsItsMessage() {
        AppHost.bindSessionManager();
        // Given an activity context so its dialog can be shown and read back through ShadowDialog.
        ProgressHandler progress = new ProgressHandler(Robolectric.buildActivity(LoginActivity.class).setup().get());
        RequestParams params = new RequestParams();
        // The host cannot be reached: the JSON handler logs NOT_ACCEPTABLE with null content, and
        // the dialog switches to its error text.
        new HttpClient().post("https://unknown.example/api", params, json(), progress);
        AppHost.waitFor(() -> calls.size() == 1);

        assertEquals("error NOT_ACCEPTABLE null", calls.get(0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_error_message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_failed_message),
                message.getText().toString());
    }

    @Test
    public void apiHandsEveryStatusToItsCallback() {
        // With null for the constructor and progress arguments, only the callback observes the
        // outcome; a failure status such as UNAUTHORIZED still arrives through responded.
        new UsersAPI(null).createSession(RuntimeEnvironment.getApplication(), "nobody@mail.example", null,
                new ResponseCallback() {
                    @Override
                    public void responded(HttpStatus status, JSONObject content) {
                        calls.add(status.toString());
                    }

                    @Override
                    public void canceled() {
                    }
                });
        AppHost.waitFor(() -> calls.size() == 1);
        assertEquals("UNAUTHORIZED", calls.get(0));
    }
}
