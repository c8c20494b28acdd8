/*
 * Shows a notice screen before identity verification, configured from a JSON string that
 * newInstance stores in the arguments. onCreateView parses that JSON into identityBoxSwitch, uid
 * and userName, then inflates the layout. initView then uses identityBoxSwitch to choose which
 * binding control is visible, and initEvent wires the controls. The back control clears the stored
 * current account and finishes the activity. The skip button posts an empty message to the
 * inherited mainHandler and finishes. Both binding buttons open the verification screen through
 * LoginSDKActivity, and the tips icon opens a dialog. setOnLoginFragmentListener must be called
 * before the fragment is created, because onCreate throws when no listener is set.
 */
package com.bravitor.account.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.account.activity.HeartBeatReport;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationNoticeFragment extends BaseFragment {

    private String TAG = "AuthenticationNoticeFragment";

    // 层次结构
    private View rootView;

    // 响应事件
    private ImageView yd_realname_back, yd_realname_tips;
    private Button btn_unbinding, btn_binding, btn_binding2;

    /**
     * Defaults to 1, so when the arguments carry no usable JSON, the single-button layout is
     * shown.
     */
    private int identityBoxSwitch = 1;
    private String uid = "";
    /**
     * Shown in the title, so a missing name gives a title with nothing after the colon.
     */
    private String userName = "";
    private LinearLayout binding_layout;
    private TextView text_title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must be injected through setOnLoginFragmentListener before this runs; a
        // fragment created without it fails here.
        if (onLoginFragmentListener == null) {
            throw new RuntimeException("onLoginFragmentListener can not null");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed from LoginSDKActivity's static callback each time the view is created.
        mYDAccountCallback = LoginSDKActivity.getLoginCallback();
        try {
            if (getArguments() != null) {
                String realname_info = getArguments().getString("realname_info");
                // An empty string or the literal "{}" skips parsing and keeps the defaults. getInt
                // and getString throw when a key is missing, so fields read before the failure
                // keep their parsed values and later ones keep their defaults. For example,
                // {"identityBoxSwitch":2,"uid":"7"} sets the switch to 2 and uid to "7", then
                // throws on userName, which stays "".
                if (!TextUtils.isEmpty(realname_info) && !realname_info.equals("{}")) {
                    JSONObject jsonObject = new JSONObject(realname_info);
                    identityBoxSwitch = jsonObject.getInt("identityBoxSwitch");
                    uid = jsonObject.getString("uid");
                    userName = jsonObject.getString("userName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parsing has to happen before this, because initView reads identityBoxSwitch.
        rootView = inflater.inflate
                (ResUtils.getLayout("yd_authentication"), container, false);

        // initView must run before initEvent, because initEvent registers listeners on the views
        // that initView looks up.
        initView();
        initEvent();
        return rootView;
    }

    /*
     * 对layout中的资源初始化
     */
    public void initView() {
        yd_realname_back = (ImageView) rootView.findViewById(ResUtils.getId("yd_realname_back"));
        yd_realname_tips = (ImageView) rootView.findViewById(ResUtils.getId("yd_realname_tips"));
        btn_unbinding = (Button) rootView.findViewById(ResUtils.getId("yd_btn_unbinding"));
        btn_binding2 = (Button) rootView.findViewById(ResUtils.getId("yd_realname_binding2"));
        btn_binding = (Button) rootView.findViewById(ResUtils.getId("yd_btn_binding"));
        binding_layout = (LinearLayout) rootView.findViewById(ResUtils.getId("yd_binding_layout"));

        // A value of 1 shows only btn_binding2, and any other value shows binding_layout.
        // INVISIBLE keeps the hidden control's space in the layout.
        if (identityBoxSwitch == 1){
            binding_layout.setVisibility(View.INVISIBLE);
            btn_binding2.setVisibility(View.VISIBLE);
        }else {
            binding_layout.setVisibility(View.VISIBLE);
            btn_binding2.setVisibility(View.INVISIBLE);
        }
        text_title = rootView.findViewById(ResUtils.getId("yd_realname_account"));
        text_title.setText("您的账号:" + userName);
    }

    public void initEvent() {

        //返回监听
        yd_realname_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the stored current account to an empty JSON object before finishing, so
                // later reads of "cur_account" find no account. Unlike the skip button, this
                // handler does not check getActivity() for null.
                PreferenceUtils.setPrefString("cur_account", "{}");
                getActivity().finish();
                HeartBeatReport.switchAccount();
            }
        });

        //暂不进行实名认证
        btn_unbinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Posts message 0 with no data; the activity finishes right away, while the
                    // message is still queued.
                    mainHandler.sendEmptyMessage(0);
                    getActivity().finish();
                }
            }
        });

        //开始实名认证
        btn_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both binding buttons pass the parsed switch on, so the next screen gets the same
                // mode that chose this layout.
                LoginSDKActivity.goRealNameFragment(identityBoxSwitch);
            }
        });

        //开始实名认证
        btn_binding2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginSDKActivity.goRealNameFragment(identityBoxSwitch);
            }
        });

        //提示弹窗
        yd_realname_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice text is looked up by resource name when the icon is tapped.
                showTipDialog(getActivity().getResources().getString(ResUtils.getString("yd_realname_notice")));
            }
        });
    }

    /**
     * The JSON is stored unparsed; onCreateView parses it each time the view is created.
     */
    public static AuthenticationNoticeFragment newInstance(String realnameInfo) {
        AuthenticationNoticeFragment realNameNoticeFragment = new AuthenticationNoticeFragment();
        Bundle args = new Bundle();
        args.putString("realname_info", realnameInfo);
        realNameNoticeFragment.setArguments(args);
        return realNameNoticeFragment;
    }

    public void showTipDialog(String msg) {
        // The window is set up before show() so the centering and transparent background apply on
        // the first display.
        final TipsDialog myDialog = new TipsDialog(getActivity());
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        window.setAttributes(lp);
        // The transparent background means only the dialog's own layout background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setMessage(msg);

        // Tapping the dialog's no button dismisses it.
        myDialog.setNoOnclickListener(new TipsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });

        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }
}
