/*
 * Asks the user whether to bind after login. The bind button reads the stored current account and
 * builds a user-centre URL from the account name, app ID, auto-login flag and open key. It posts
 * that URL in message 1 to the inherited mainHandler, then finishes the activity. The decline
 * button posts the empty message 0 and finishes. The back control clears the stored account and
 * calls the listener's exit. The listener must be set through setOnLoginFragmentListener before
 * onCreate, or onCreate throws.
 */
package com.bravitor.account.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class BindingFragment extends BaseFragment {

    private View rootView;
    private Button btn_bind, btn_unbind;
    private TextView tv_header_back;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onLoginFragmentListener == null) {
            throw new RuntimeException("onLoginFragmentListener can not null");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mYDAccountCallback = LoginSDKActivity.getLoginCallback();
        // Touches outside the window do not close the activity, so the user has to use one of the
        // controls.
        getActivity().setFinishOnTouchOutside(false);
        getArguments();

        rootView = inflater.inflate(ResUtils.getLayout("yd_bangding"), container, false);
        initView();
        initEvent();
        return rootView;
    }

    /**
     * 对layout中的资源初始化
     */
    public void initView() {
        tv_header_back = (TextView) rootView.findViewById(ResUtils.getId("yd_bang_back"));
        btn_bind = (Button) rootView.findViewById(ResUtils.getId("yd_bind_yes"));
        btn_unbind = (Button) rootView.findViewById(ResUtils.getId("yd_bind_no"));
    }

    public void initEvent() {

        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // If the stored value is not valid JSON, a JSONException is caught below,
                    // nothing is posted and the activity stays open. optString returns "" for a
                    // missing key, so "{}" gives an empty userName and uid.
                    JSONObject jsonObject = new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}"));
                    String userName = jsonObject.optString("userName");
                    String uid = jsonObject.optString("uid");
                    int autoLogin = 1;
                    // The per-user key is "auto_logined_" plus uid, and it defaults to true. A
                    // user with no stored flag therefore gets autoLogin 1, and only an explicit
                    // false gives 0.
                    boolean isauto = PreferenceUtils.getPrefBoolean("auto_logined_" + uid, true);
                    if (isauto) {
                        autoLogin = 1;
                    } else {
                        autoLogin = 0;
                    }

                    String page = "Bindtel";
                    // The argument order must match the placeholders: userName, appID, autoLogin
                    // as an int, openKey, page. userName and openKey are URL-encoded.
                    String url = String.format(
                            "https://user-center.example/center/v41/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s&page=%s",
                            URLEncoder.encode(userName), AccountUtils.getAPPID(), autoLogin, URLEncoder.encode(AccountUtils.getOpenKey()), page);
                    // The URL travels under the key "url", and what = 1 sets this message apart
                    // from the empty message 0 that the decline button posts.
                    bundle.putString("url", url);
                    msg.setData(bundle);
                    msg.what = 1;
                    mainHandler.sendMessage(msg);
                    // sendMessage only queues the message, so the handler runs after this click
                    // returns, by which time finish has already been requested.
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mainHandler.sendEmptyMessage(0);
                    getActivity().finish();
                }
            }
        });

        tv_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.setPrefString("cur_account", "{}");
                // Unlike the other two buttons, this one does not finish the activity itself. It
                // clears the account and leaves closing to exit(false).
                onLoginFragmentListener.exit(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onStop();
    }

    public static BindingFragment newInstance(int orientation) {
        BindingFragment bindingFragment = new BindingFragment();
        Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        bindingFragment.setArguments(args);
        return bindingFragment;
    }

    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }
}
