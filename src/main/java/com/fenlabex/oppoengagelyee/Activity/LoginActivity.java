/*
 * Collects an email address, starts a TaskLoginUser with it, and waits for the login result as a
 * local broadcast with the action "BroadCastActionLoginResponse". The receiver is registered only
 * between onResume and onPause. A response with no error bundle opens MainActivity and closes this
 * screen. A response with an error bundle shows its message under the email field.
 */
package com.fenlabex.oppoengagelyee.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlabex.oppoengagelyee.Network.TaskLoginUser;
import com.fenlabex.oppoengagelyee.R;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Only checked for emptiness before it is submitted; its format is not validated here.
     */
    private EditText editTextEmail;
    /**
     * Shared by local validation and server errors: it is hidden when a new attempt starts and
     * shown again on either kind of failure.
     */
    private TextView emailValidationMsg;
    private TextView btnSubmitEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sign_in_screen);

        editTextEmail = findViewById(R.id.edit_text_email);
        emailValidationMsg = findViewById(R.id.label_invalid_email);
        btnSubmitEmail = findViewById(R.id.btn_login);
        btnSubmitEmail.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a response that arrives while the screen is
        // paused is not delivered to this receiver.
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(broadcastReceiver,
                new IntentFilter("BroadCastActionLoginResponse"));
    }

    /**
     * Success and failure are told apart only by whether the bundle under "BroadCastBundleKey" is
     * present, not by any status field.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "BroadCastActionLoginResponse":
                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                    Bundle loginBundle = intent.getBundleExtra("BroadCastBundleKey");
                    // A missing bundle, or no extras at all, counts as success, so a response with
                    // no error details still logs the user in.
                    if(intent.getExtras() == null || loginBundle == null){
                        //everything was okay
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        finish();
                    }

                    else{
                        // A null or empty message becomes the "not registered" text. A message
                        // containing "no address associated" in any letter case, such as a host
                        // lookup failure, becomes the connectivity hint.
                        String errorMsg = loginBundle.getString("BundleKeyErrorResponseMessage");
                        if(errorMsg == null || errorMsg.isEmpty())
                            errorMsg = "This account is not registered with us right now.";

                        if(errorMsg.toLowerCase().contains("no address associated"))
                            errorMsg = "Please check your internet connection.";
                        emailValidationMsg.setText(errorMsg);
                        emailValidationMsg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (editTextEmail != null) {
                    // Whitespace-only input passes this check and is sent as it is.
                    if (!editTextEmail.getText().toString().isEmpty()) {
                        if (emailValidationMsg.getVisibility() == View.VISIBLE) {
                            emailValidationMsg.setVisibility(View.GONE);
                        }
                        // The result comes back through the broadcast receiver above, not through
                        // a return value.
                        TaskLoginUser loginUserTask = new TaskLoginUser();
                        loginUserTask.start(this, editTextEmail.getText().toString());

                    } else {
                        emailValidationMsg.setText(R.string.msg_invalid_email);
                        emailValidationMsg.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
