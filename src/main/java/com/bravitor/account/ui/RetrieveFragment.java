/*
 * Runs the forgotten-password screen: the user enters a phone number, asks for an SMS code, then
 * submits that code with a new password. Both buttons first pass the phone through checkedPhone,
 * which marks the field and returns null when the number is empty or badly formed. The code button
 * starts the countdown before it sends the request, and codeHandler stops the countdown and
 * restores the button when the request fails. The submit path checks the code and the password in
 * order and stops at the first fault, so nothing is sent until every field passes.
 */
package com.bravitor.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.net.JsonResult;
import com.bravitor.account.util.GlobalUtils;
import com.bravitor.account.util.RegularUtils;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.ToastUtils;
import com.bravitor.account.util.security.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password: phone, SMS code (60 s countdown), new password. The reset result goes to
 * LoginSDKActivity's mainHandler (type RETRIEVE), which returns to the login screen.
 */
public class RetrieveFragment extends BaseFragment {

    /**
     * Set in onCreateView; initEvent finds the back and submit controls through it, so it must be
     * inflated before initEvent runs.
     */
    private View rootView;
    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button getCodeBtn;
    /**
     * The application context is taken in onCreateView, and codeHandler builds its toasts with it.
     */
    private Context appContext;

    /**
     * Counts down 60 s in 1 s steps. Each tick disables the button and shows whole seconds by
     * integer division, so 42500 ms left shows "42秒".
     */
    private final CountDownTimer timeCount = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeBtn.setEnabled(false);
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // When the time runs out, the button is enabled again with its idle label.
            resetGetCode();
        }
    };

    // Replies of LoginServiceProxy.getCode (type RETRIEVE_GETCODE) come here, not to mainHandler.
    private final Handler codeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The cast needs msg.obj to be a JsonResult; any other object in the message throws
            // ClassCastException.
            JsonResult result = (JsonResult) msg.obj;
            if (result.isSuccess()) {
                ToastUtils.showLong(appContext, appContext.getString(ResUtils.getString("yd_ui_retrieve_code_sent")));
            } else {
                ToastUtils.showLong(appContext, result.getMessage());
                // The timer is cancelled before resetGetCode, since a timer still running would
                // disable the button again on its next tick.
                timeCount.cancel();
                resetGetCode();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(ResUtils.getLayout("yd_retrieve_fragment"), container, false);
        phoneEdit = (EditText) rootView.findViewById(ResUtils.getId("yd_ui_retrieve_phone"));
        codeEdit = (EditText) rootView.findViewById(ResUtils.getId("yd_ui_retrieve_code"));
        passwordEdit = (EditText) rootView.findViewById(ResUtils.getId("yd_ui_retrieve_password"));
        getCodeBtn = (Button) rootView.findViewById(ResUtils.getId("yd_ui_retrieve_getcode"));
        // Puts the button in its idle state before the listeners are attached.
        resetGetCode();
        initEvent();
        return rootView;
    }

    /**
     * Called from onCreateView, from codeHandler on failure and from the timer's onFinish, so the
     * button's idle look is set in one place.
     */
    private void resetGetCode() {
        getCodeBtn.setEnabled(true);
        getCodeBtn.setText(ResUtils.getString("yd_retrieve_send_business_code"));
    }

    /**
     * Returns the trimmed phone number, or null after setting an error on the field and focusing
     * it. Empty input gets the empty-number message; a value that RegularUtils.isMobile rejects
     * gets the format message.
     */
    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String error = null;
        if (TextUtils.isEmpty(phone)) {
            error = getString(ResUtils.getString("yd_retrieve_phone_num_can_not_be_null"));
        } else if (!RegularUtils.isMobile(phone)) {
            error = getString(ResUtils.getString("yd_retrieve_phone_format_is_illegal"));
        }
        if (error != null) {
            phoneEdit.setError(error);
            phoneEdit.requestFocus();
            return null;
        }
        return phone;
    }

    private void initEvent() {
        // The back control swaps in a new LoginFragment through the listener, which
        // setOnLoginFragmentListener must have set before the tap.
        rootView.findViewById(ResUtils.getId("yd_ui_retrieve_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginFragmentListener.startFragment(new LoginFragment());
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkedPhone();
                if (phone == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("tel", phone);
                    // The countdown starts before the request is made, so a repeat tap finds the
                    // button already disabled.
                    timeCount.start();
                    // The reply is delivered to codeHandler on the main looper.
                    LoginSDKActivity.mServiceProxy.getCode(json.toString(), codeHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rootView.findViewById(ResUtils.getId("yd_ui_retrieve_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkedPhone();
                if (phone == null) {
                    return;
                }
                // The code is trimmed but the password is not, so spaces typed in the password
                // reach checkPasswd and fail its letters-or-digits rule.
                String code = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                // Only the first failing field gets an error: an empty code, then an empty
                // password, then a password that checkPasswd rejects. For example, "abc12" has 5
                // characters and fails the 6-20 rule.
                if (TextUtils.isEmpty(code)) {
                    codeEdit.setError(getString(ResUtils.getString("yd_retrieve_please_input_verificationcode")));
                    codeEdit.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    passwordEdit.setError(getString(ResUtils.getString("yd_login_please_input_psw")));
                    passwordEdit.requestFocus();
                } else if (!GlobalUtils.checkPasswd(password)) {
                    passwordEdit.setError(getString(ResUtils.getString("yd_login_psw_input_error_tip")));
                    passwordEdit.requestFocus();
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("tel", phone);
                        json.put("verifyCode", code);
                        // Sent as MD5, as LoginFragment sends a typed password.
                        json.put("passwd", MD5Utils.md5(password));
                        // Unlike getCode, this call passes no handler.
                        LoginSDKActivity.mServiceProxy.retrieve(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stores the orientation under "orientation" in the arguments; nothing in this class reads it.
     */
    public static RetrieveFragment newInstance(int orientation) {
        RetrieveFragment fragment = new RetrieveFragment();
        Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the inherited onLoginFragmentListener field, which the back control calls.
     */
    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }
}
