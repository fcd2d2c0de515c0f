/*
 * Builds its layout in code, with a text box above a send button, and reads the User from the
 * intent. A tap disables the button and posts a form-encoded body on a new thread. Back on the UI
 * thread, it re-enables the button, shows a toast, and finishes only when the server's JSON code
 * is 0.
 */
package com.lanreza.feedbacksdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanreza.feedbacksdk.FeedbackSdk;
import com.lanreza.feedbacksdk.logic.model.User;
import com.relishgame.android.v.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The feedback screen: a text box and a send button. Sending posts the text with the user's fields to
 * the feedback server; the screen closes once the server has taken it.
 */
public class FeedbackActivity extends Activity {

    public static final String EXTRA_USER = "feedback_user";
    private static final String TAG = "FeedbackActivity";

    private User user;
    private EditText text;
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feedback_title);
        // A missing extra leaves user null, and post then fails on every send, so each one counts
        // as not sent.
        user = (User) getIntent().getSerializableExtra(EXTRA_USER);
        text = new EditText(this);
        // Fixed ids let the framework restore the typed text after the activity is recreated.
        text.setId(R.id.feedback_text);
        text.setHint(R.string.feedback_hint);
        text.setMinLines(5);
        send = new Button(this);
        send.setId(R.id.feedback_send);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(v -> send(text.getText().toString()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }

    private void send(final String content) {
        // Disabling the button keeps a second tap from starting another post while one is running.
        send.setEnabled(false);
        new Thread(() -> {
            boolean taken = post(content);
            runOnUiThread(() -> {
                send.setEnabled(true);
                Toast.makeText(this, taken ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                if (taken) {
                    finish();
                }
            });
        }).start();
    }

    private boolean post(String content) {
        try {
            // Every field is URL-encoded as UTF-8, so an ampersand in the text, for example, can't
            // start a new field.
            String form = "mid=" + encode(user.mid) + "&uid=" + encode(user.uid) + "&nickName=" + encode(user.nickName)
                    + "&language=" + encode(user.language) + "&content=" + encode(content);
            HttpURLConnection connection = (HttpURLConnection) new URL(FeedbackSdk.submitUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP error status. That lands in the catch and counts
            // as not sent.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // With a 4096-byte buffer, read returns at least one byte or -1, so the loop stops
                // only at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // A reply without a numeric code gets -1, and a body that isn't JSON throws. Only code
            // 0 means the server took the text.
            return new JSONObject(body.toString("UTF-8")).optInt("code", -1) == 0;
        } catch (Exception e) {
            Log.w(TAG, "feedback not sent: " + e);
            return false;
        }
    }

    private static String encode(String value) throws Exception {
        // A null field is sent as an empty value, so a null nickName gives "nickName=" with
        // nothing after it.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
