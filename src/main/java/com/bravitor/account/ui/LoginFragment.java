/*
 * Runs a login screen with two tabs: account plus password, and phone number plus verification
 * code. Creating the view first tries a silent login from the "cur_account" preference, then
 * inflates the layout and picks a starting tab. Saved accounts live in the "account_password"
 * preference as a JSON object of account objects keyed by uid; they feed the drop-down list, the
 * prefilled name and the saved-password login. The login buttons check the input, then send a JSON
 * string or a signed parameter string through LoginSDKActivity.mServiceProxy. The phone tab's code
 * button drives a TimeCount countdown that shares countingNumber and login_view with the
 * tab-switching methods.
 */
package com.bravitor.account.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravitor.account.OnResultListener;
import com.bravitor.account.YDAccount;
import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.MediaInterface;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.activity.YdWebPayActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.net.SignUtils;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.AppUtils;
import com.bravitor.account.util.DimenUtils;
import com.bravitor.account.util.GlobalUtils;
import com.bravitor.account.util.MutilChannelPackageUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.RegularUtils;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.ToastUtils;
import com.bravitor.account.util.security.MD5Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onLoginFragmentListener and mYDAccountCallback are not declared here, so they come from
 * BaseFragment; the listener must be set through setOnLoginFragmentListener before onCreate runs.
 */
public class LoginFragment extends BaseFragment{

    private View rootView;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private CheckBox ydAgreementCheckBox;
    private Button login,quick_login,login2;
    private TextView forget_password;
    private ImageView recoreded_username;
    private Button verifi_regist;
    private TextView agreement_text, yd_login_yinsi_text;
    private TextView more_game,qq_num;
    private LinearLayout common_login_tip,phone_login_tip;
    /**
     * A new timer is created each time the phone tab is shown; the get-code click starts it and
     * onDestroy cancels it.
     */
    private CountDownTimer timeCount;
    private ListView listview;
    /**
     * Built anew each time the account list opens; while it is showing, another tap on the arrow
     * only dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Kept from onCreateView because later tab switches inflate fresh input layouts long after
     * that call has returned.
     */
    private LayoutInflater login_inflater;
    /**
     * Seconds left in the verification countdown, and 0 when no countdown is running;
     * showPhoneLogin reads it to restore the button label after a tab switch, for example "42秒"
     * when 42 seconds remain.
     */
    private int countingNumber = 0;
    private TextView yd_onekey_btn;
    private ImageView yd_taptap_btn;
    /**
     * Time of the last accepted quick-login click in milliseconds; 0 means no click yet, which
     * lets the first click through at once.
     */
    private long quick_login_time = 0;
    /**
     * Time of the last accepted one-key click; same scheme as quick_login_time, with a 3000 ms
     * gap.
     */
    private long onekey_login_time = 0;
    /**
     * True while the account tab is shown; the login buttons pick their branch from it, and
     * TimeCount only touches the button while it is false.
     */
    private boolean login_view = true;
    /**
     * Filled from the "orientation" argument that newInstance stores.
     */
    private int orientation;
    /**
     * Static, so every instance of this fragment shares one list; updateUserList rebuilds it with
     * display names, newest login first, and the adapter below renders it.
     */
    private static List<String> userList = new ArrayList<String>();
    private LinearLayout login_btn_layout,login_btn_layout2;
    /**
     * Colour of the selected tab's text and underline; GRAY_COLOR marks the other tab.
     */
    private int BLUE_COLOR = Color.rgb(16, 97, 197);
    private int GRAY_COLOR = Color.rgb(158, 158, 158);
    /**
     * Shows userList in the drop-down, one row per entry, with the row index as item id.
     */
    private BaseAdapter myBaseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int i) {
            return userList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Every call inflates a new row from yd_userinfo_item and does not use the passed
            // convertView.
            convertView = getActivity().getLayoutInflater().inflate(ResUtils.getLayout("yd_userinfo_item"), null);
            ImageView deleteBtn = (ImageView)convertView.findViewById(ResUtils.getId("yd_userinfo_item_delete_btn"));
            TextView userIdView = (TextView)convertView.findViewById(ResUtils.getId("yd_userinfo_item_userid"));
            // With only one entry the delete icon is hidden, so rows can be deleted only while at
            // least two are listed.
            if(getCount()==1){
                deleteBtn.setVisibility(View.INVISIBLE);
            }else{
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes every stored account whose userName or tel equals this row's
                        // text, using its uid as the key, and then drops the row; the "{}" default
                        // keeps parsing from failing when nothing is stored.
                        String jsonAccount = PreferenceUtils.getPrefString("account_password", "{}");
                        if(!TextUtils.isEmpty(jsonAccount)){
                            try {
                                JSONObject allAccountJSON = new JSONObject(jsonAccount);
                                JSONObject curAccount = null;
                                String userName = "";
                                String uid = "";
                                String tel = "";
                                for(Iterator iterator = allAccountJSON.keys();iterator.hasNext();){
                                    String key = (String) iterator.next();
                                    curAccount = allAccountJSON.getJSONObject(key);
                                    userName = curAccount.getString("userName");
                                    tel = curAccount.getString("tel");
                                    uid = curAccount.getString("uid");
                                    // Both fields are compared because a row shows the tel for
                                    // telRegist accounts and the userName for the rest.
                                    if(!TextUtils.isEmpty( userList.get(position))&&(userName.equals(userList.get(position))  || tel.equals(userList.get(position))))
                                        PreferenceUtils.removeJsonKey("account_password", uid);
                                }

                            } catch (JSONException e) {
                                // On a parse error the preference is left as it was, but the row
                                // is still removed from the list below.
                                Log.e("hz", "" + e.getMessage());
                            }
                        }
                        // position is the index this row had when its view was built;
                        // notifyDataSetChanged redraws the rows so the indices line up again.
                        userList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            // Size and padding are converted with DimenUtils.dp2px, using
            // WebViewJsFunction.mContext as the context.
            userIdView.setTextSize(DimenUtils.dp2px(WebViewJsFunction.mContext, 5));
            userIdView.setTextColor(Color.BLACK);
            userIdView.setText(userList.get(position));
            userIdView.setPadding(DimenUtils.dp2px(WebViewJsFunction.mContext, 15), 0, 0, DimenUtils.dp2px(WebViewJsFunction.mContext, 5));
            return convertView;

        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast, because the forgot-password and more-games handlers call
        // onLoginFragmentListener without a null check.
        if(onLoginFragmentListener == null){
            throw new RuntimeException("onLoginFragmentListener can not null");
        }
    }

    /**
     * Starts a login with no user action when "cur_account" holds a non-empty userName and passwd
     * and the flag "auto_logined_<uid>" is true, which is its default. For example,
     * {"userName":"a","passwd":"x","uid":"7"} with no auto_logined_7 key sets auto_logining and
     * sends login at once.
     */
    private void tryAutoLogin() {
        // The "{}" default makes a missing preference parse to an empty object; optString then
        // gives "", so no login is sent.
        String cur_account_string = PreferenceUtils.getPrefString("cur_account","{}");

        try {
            JSONObject cur_accaout = new JSONObject(cur_account_string);
            String userName = cur_accaout.optString("userName");
            String passwd = cur_accaout.optString("passwd");
            String uid = cur_accaout.optString("uid");
            if(userName!=null&&!userName.equals("")&&passwd!=null&&!passwd.equals("")&&PreferenceUtils.getPrefBoolean("auto_logined_"+uid, true)){
                PreferenceUtils.setPrefBoolean("auto_logining",true);
                JSONObject redirect_json = new JSONObject();
                redirect_json.put("userName", userName);
                redirect_json.put("passwd", passwd);
                // The stored passwd is sent as it is, without MD5, the same way the login buttons
                // send a saved password.
                LoginSDKActivity.mServiceProxy.login(redirect_json.toString(),"login",getActivity());
                Log.e("hz","start AutoLogin");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be saved before initEvent, because the tab methods that initEvent calls inflate
        // their layouts with login_inflater.
        login_inflater = inflater;
        // Runs on every onCreateView, before the layout exists; it needs only preferences and the
        // activity.
        tryAutoLogin();
        getActivity().setFinishOnTouchOutside(false);
        mYDAccountCallback = LoginSDKActivity.getLoginCallback();
        if(getArguments()!=null){
            orientation = getArguments().getInt("orientation");
        }
        // initEvent assigns rootView; the return below depends on that.
        initEvent(inflater, container);
        return rootView;
    }

    /**
     * Highlights the account tab and swaps the input area for the account layout. It then rebinds
     * userNameEdit and passwordEdit to the new fields, wires forgot-password and the saved-account
     * drop-down, and prefills the most recently used account.
     */
    public void showCommonLogin(){
        login_view = true;

        // 设置文本颜色
        TextView yd_login_common_text = (TextView)rootView.findViewById(ResUtils.getId("yd_login_common_text"));
        yd_login_common_text.setTextColor(BLUE_COLOR);
        TextView yd_login_tel_text = (TextView)rootView.findViewById(ResUtils.getId("yd_login_tel_text"));
        yd_login_tel_text.setTextColor(GRAY_COLOR);
        rootView.findViewById(ResUtils.getId("yd_login_common_line")).setBackgroundColor(BLUE_COLOR);
        rootView.findViewById(ResUtils.getId("yd_login_tel_line")).setBackgroundColor(GRAY_COLOR);

        // A fresh ListView is inflated on each call; the item listener further down is attached to
        // this instance, which the popup later shows.
        listview = (ListView) LayoutInflater.from(getActivity()).inflate(ResUtils.getLayout("yd_pop_view"), null);
        LinearLayout layoutCommon = (LinearLayout)rootView.findViewById(ResUtils.getId("yd_login_input"));
        layoutCommon.removeAllViews();
        layoutCommon.addView(login_inflater.inflate(ResUtils.getLayout("yd_commonlogin_layout"), layoutCommon, false));
        // From here on the login buttons read these new fields; the ones from the previous tab are
        // gone with removeAllViews.
        userNameEdit = (EditText) layoutCommon.findViewById(ResUtils.getId("yd_commonlogin_username"));
        passwordEdit = (EditText) layoutCommon.findViewById(ResUtils.getId("yd_commonlogin_password"));
        forget_password = (TextView) layoutCommon.findViewById(ResUtils.getId("yd_commonlogin_forget_password"));
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginFragmentListener.startFragment(new RetrieveFragment());
            }
        });
        recoreded_username = (ImageView) layoutCommon.findViewById(ResUtils.getId("yd_commonlogin_recoreded_username"));
        // The arrow is hidden when nothing is stored, and an empty "{}" object counts as nothing
        // stored.
        String accountsJson = PreferenceUtils.getPrefString("account_password", "");
        if(TextUtils.isEmpty(accountsJson)||accountsJson.equals("{}"))
            recoreded_username.setVisibility(View.INVISIBLE);
        else {
            recoreded_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read again at click time, since deletions in the list may have emptied the
                    // store since the tab was built.
                    String accountsJson = PreferenceUtils.getPrefString("account_password", "");
                    if (!TextUtils.isEmpty(accountsJson) && !accountsJson.equals("{}")) {
                        updateUserList();
                        listview.setAdapter(myBaseAdapter);
                        listview.setBackgroundColor(Color.TRANSPARENT);
                        listview.setVisibility(View.VISIBLE);
                        listview.setVerticalScrollBarEnabled(true);
                        // Acts as a toggle: a tap while the list is open closes it and does not
                        // rebuild it.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return;
                        } else {
                            popupWindow = new PopupWindow(getActivity());
                            // The popup is as wide as the username field and 80 dp tall, and drops
                            // down directly below it.
                            popupWindow.setWidth(userNameEdit.getWidth());
                            popupWindow.setHeight(DimenUtils.dp2px(WebViewJsFunction.mContext, 80));
                            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            popupWindow.setContentView(listview);
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.update();
                            popupWindow.setTouchable(true);
                            popupWindow.setFocusable(true);
                            popupWindow.showAsDropDown(userNameEdit, 0, 0);
                        }
                    }
                }
            });
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Picking a row fills the username and puts the GlobalUtils.genSePassword() marker
                // in the password field; the login handler reads that marker as "use the saved
                // password".
                String username = listview.getAdapter().getItem(position)
                        .toString();
                userNameEdit.setText(username);
                if (!TextUtils.isEmpty(username))
                    passwordEdit.setText(GlobalUtils.genSePassword());
                else
                    passwordEdit.setText("");
                popupWindow.dismiss();
            }
        });
        String jsonAccount = PreferenceUtils.getPrefString("account_password", "");
        if (!TextUtils.isEmpty(jsonAccount) ){
            try {
                JSONObject allAccountJSON = new JSONObject(jsonAccount);
                JSONObject curAccount = null;
                String caller = "";
                String userName = "";
                String tel = "";
                long latestLoginTime = 0;
                // Finds the account with the largest loginTime. The comparison is strict, so on a
                // tie the first one seen wins, and accounts whose loginTime is 0 or missing are
                // never picked. For example, times 100 and 250 select the 250 account.
                for(Iterator iterator = allAccountJSON.keys();iterator.hasNext();){
                    String key = (String) iterator.next();
                    curAccount = allAccountJSON.optJSONObject(key);
                    if(curAccount!=null) {
                        long loginTime = curAccount.optLong("loginTime");
                        if (loginTime > latestLoginTime) {
                            latestLoginTime = loginTime;
                            userName = curAccount.optString("userName");
                            // getString throws when "tel" is missing; the catch below then skips
                            // the whole prefill.
                            tel = curAccount.getString("tel");
                            if(curAccount.has("caller"))
                                caller = curAccount.getString("caller");
                        }
                    }
                }
                // Accounts created by phone registration are shown by their tel when it is
                // non-empty, which matches the labels that updateUserList builds.
                if(!TextUtils.isEmpty(caller)&&caller.equals("telRegist")){
                    if(!TextUtils.isEmpty(tel))
                        userNameEdit.setText(tel);
                    else
                        userNameEdit.setText(userName);
                }else
                    userNameEdit.setText(userName);
                // The password marker is added only when a userName was found, so an empty store
                // leaves both fields blank.
                if(!TextUtils.isEmpty(userName)) {
                    passwordEdit.setText(GlobalUtils.genSePassword());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 显示手机号登录布局
     */
    public void showPhoneLogin(){
        // Each call creates a new 60-second timer that ticks once per second; it does not start
        // until the code button is pressed.
        login_view = false;
        timeCount = new TimeCount(60000, 1000);
        // 设置文本颜色
        TextView yd_login_common_text = (TextView)rootView.findViewById(ResUtils.getId("yd_login_common_text"));
        yd_login_common_text.setTextColor(GRAY_COLOR);
        TextView yd_login_tel_text = (TextView)rootView.findViewById(ResUtils.getId("yd_login_tel_text"));
        yd_login_tel_text.setTextColor(BLUE_COLOR);
        rootView.findViewById(ResUtils.getId("yd_login_common_line")).setBackgroundColor(GRAY_COLOR);
        rootView.findViewById(ResUtils.getId("yd_login_tel_line")).setBackgroundColor(BLUE_COLOR);
        LinearLayout layoutCommon = (LinearLayout)rootView.findViewById(ResUtils.getId("yd_login_input"));
        layoutCommon.removeAllViews();
        layoutCommon.addView(login_inflater.inflate(ResUtils.getLayout("yd_phonelogin_layout"), layoutCommon, false));
        layoutCommon.findViewById(ResUtils.getLayout("yd_commonlogin_layout"));
        userNameEdit = (EditText) layoutCommon.findViewById(ResUtils.getId("yd_phonelogin_username"));
        passwordEdit = (EditText) layoutCommon.findViewById(ResUtils.getId("yd_phonelogin_password"));
        // The phone layout reuses this id for its get-code button, so forget_password now refers
        // to that button.
        forget_password = (TextView) layoutCommon.findViewById(ResUtils.getId("yd_commonlogin_forget_password"));
        // If a countdown is still running from earlier, its remaining seconds are shown again
        // instead of the idle label.
        if(countingNumber == 0)
            forget_password.setText("获取验证码");
        else
            forget_password.setText(countingNumber+"秒");
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or non-mobile number puts an error on the field and stops; only a valid
                // number sends the code request and starts the countdown.
                String phoneNum = userNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_phone_num_can_not_be_null"));
                    userNameEdit.setError(msg);
                    userNameEdit.requestFocus();
                    return;
                } else if (!TextUtils.isEmpty(phoneNum) && !RegularUtils.isMobile(phoneNum)) {
                    String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_phone_format_is_illegal"));
                    userNameEdit.setError(msg);
                    userNameEdit.requestFocus();
                    return;
                } else {
                    toGetVerifyCode(phoneNum);

                    // The countdown starts as soon as the request is handed to the proxy, before
                    // any reply is known.
                    if (timeCount != null) {
                        timeCount.start();
                    }
                }

            }
        });


    }
    /**
     * When the "limit_register" preference is 0 (its default is 1), hides the layout holding
     * quick_login and shows the one holding login2.
     */
    public void enableQuickLogin(){
        if(PreferenceUtils.getPrefInt("limit_register",1)==0){
            login_btn_layout.setVisibility(View.INVISIBLE);
            login_btn_layout2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inflates the root layout, looks up the shared controls, chooses the first tab and attaches
     * every click handler. The phone tab is chosen when "cur_account" is empty, otherwise the
     * account tab.
     */
    private void initEvent(LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(ResUtils.getLayout("yd_login"), container, false);

        login = (Button)rootView.findViewById(ResUtils.getId("yd_login_common_btn"));
        login2 = (Button)rootView.findViewById(ResUtils.getId("yd_login_no_tourist_btn"));
        quick_login = (Button)rootView.findViewById(ResUtils.getId("yd_login_tourist_btn"));
        yd_onekey_btn = (TextView)rootView.findViewById(ResUtils.getId("yd_onekey_btn"));
        yd_taptap_btn = (ImageView)rootView.findViewById(ResUtils.getId("yd_taptap_btn"));
        common_login_tip = (LinearLayout) rootView.findViewById(ResUtils.getId("yd_login_common_tip"));
        phone_login_tip = (LinearLayout) rootView.findViewById(ResUtils.getId("yd_login_phone_tip"));
        common_login_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommonLogin();
            }
        });
        phone_login_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhoneLogin();
            }
        });

        
        ydAgreementCheckBox = (CheckBox) rootView.findViewById(ResUtils.getId("yd_login_agreement_box"));
        agreement_text = (TextView)rootView.findViewById(ResUtils.getId("yd_login_agreement_text"));
        yd_login_yinsi_text = (TextView)rootView.findViewById(ResUtils.getId("yd_login_yinsi_text"));
        more_game = (TextView)rootView.findViewById(ResUtils.getId("yd_login_more_game"));
        qq_num = (TextView)rootView.findViewById(ResUtils.getId("yd_login_qq_num"));
        login_btn_layout = (LinearLayout)rootView.findViewById(ResUtils.getId("yd_login_with_tourist_layout"));
        login_btn_layout2 = (LinearLayout)rootView.findViewById(ResUtils.getId("yd_login_no_tourist_layout"));

        String cur_account_str = PreferenceUtils.getPrefString("cur_account","");
        // Cleared each time the view is built, so the agreement has to be ticked again on every
        // visit before any login button will work.
        ydAgreementCheckBox.setChecked(false);
        if(TextUtils.isEmpty(cur_account_str))
            showPhoneLogin();
        else {
            showCommonLogin();
            // Repeats the enableQuickLogin check, but only when the account tab is the starting
            // one.
            if(PreferenceUtils.getPrefInt("limit_register",1)==0){
                login_btn_layout.setVisibility(View.INVISIBLE);
                login_btn_layout2.setVisibility(View.VISIBLE);
            }
        }
        agreement_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LoginFragment.this.getActivity(),
                        YdWebPayActivity.class);
                intent.putExtra("action", "agreement");
                // The URL comes from the channel config when it has one; an empty value falls back
                // to AppConfig. The page opens in YdWebPayActivity with request code 2.
                String AGREE_URL = MutilChannelPackageUtils
                        .getConfigInfo(YDAccount.ydActivity, "ydUrlConfig","AGREE_URL");
                if(AGREE_URL.isEmpty()){
                    AGREE_URL = AppConfig.userAgreementUrl;
                }
                intent.putExtra("url",AGREE_URL);
                getActivity().startActivityForResult(intent, 2);

            }
        });
        yd_login_yinsi_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginFragment.this.getActivity(),
                        YdWebPayActivity.class);
                intent.putExtra("action", "agreement");
                String YINSI_URL = MutilChannelPackageUtils.getConfigInfo(YDAccount.ydActivity, "ydUrlConfig",
                        "YINSI_URL");
                // Same fallback rule as the agreement link, using YINSI_URL and
                // AppConfig.userYinsiUrl.
                if(YINSI_URL.isEmpty()) {
                    YINSI_URL = AppConfig.userYinsiUrl;
                }
                intent.putExtra("url",YINSI_URL);
                getActivity().startActivityForResult(intent, 2);
            }
        });
        more_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginFragmentListener.startFragment(new MoregameFragment());
            }
        });
        qq_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQQ();
            }
        });

        // Requires the agreement box to be ticked, then takes the account or phone path according
        // to login_view.
        login.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if(!ydAgreementCheckBox.isChecked()) {
                    ToastUtils.showLong(getActivity(),"请勾选用户协议");
                    return;
                }
                if(login_view) {
                    AppUtils.hideKeyboard(getActivity(), view);
                    String userName = userNameEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString();
                    // True when the field still holds the saved-password marker, meaning the real
                    // password comes from storage rather than from the user.
                    boolean bPrefInPswd = password.equals(GlobalUtils.genSePassword());
                    if (TextUtils.isEmpty(userName)) {
                        String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_please_input_account"));
                        userNameEdit.setError(msg);
                        userNameEdit.requestFocus();
                        return;
                    } else {

                        if (TextUtils.isEmpty(password)) {
                            String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_please_input_psw"));
                            passwordEdit.setError(msg);
                            passwordEdit.requestFocus();
                            return;
                        } else {
                            // Checks run in order: empty name, empty password, name format, then
                            // password format; the marker skips the password format check because
                            // the user did not type it.
                            if (!GlobalUtils.checkLoginUserName(userName)) {
                                String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_account_input_error_tip"));
                                userNameEdit.setError(msg);
                                userNameEdit.requestFocus();
                                return;
                            } else if (!bPrefInPswd && !GlobalUtils.checkPasswd(password)) {
                                String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_psw_input_error_tip"));
                                passwordEdit.setError(msg);
                                passwordEdit.requestFocus();
                            } else {
                                JSONObject redirect_json = null;
                                try {
                                    // Looks for the first stored account whose userName or tel
                                    // equals the typed name. If none matches, password is still
                                    // the marker, so the field is cleared and the user is asked to
                                    // type a password.
                                    if (bPrefInPswd) {
                                        String accountsJson = PreferenceUtils.getPrefString("account_password", "");

                                        JSONObject json = new JSONObject(accountsJson);

                                        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                                            JSONObject userJSON = json.optJSONObject(iter.next());
                                            // get throws JSONException when "userName" or "tel" is
                                            // missing from an entry; the catch below then ends the
                                            // attempt without sending anything.
                                            if (userJSON != null && userJSON.get("userName") != null && (userJSON.get("userName").equals(userName) || userJSON.get("tel").equals(userName))) {
                                                password = userJSON.getString("passwd");
                                                break;
                                            }
                                        }
                                        if (password.equals(GlobalUtils.genSePassword())) { // 该账号没有保存的密码
                                            passwordEdit.setText("");
                                            passwordEdit.setError(getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_please_input_psw")));
                                            passwordEdit.requestFocus();
                                            return;
                                        }
                                    } else {
                                        // A typed password is sent as its MD5 hash, while a saved
                                        // one is sent as stored.
                                        password = MD5Utils.md5(password);
                                    }

                                    redirect_json = new JSONObject();
                                    redirect_json.put("userName", userName);
                                    redirect_json.put("passwd", password);
                                    // Sends {"userName","passwd"} through the service proxy; the
                                    // outcome is handled by the proxy and the activity, not here.
                                    LoginSDKActivity.mServiceProxy.login(redirect_json.toString(), "login", getActivity());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }else{//电话登录
                    // Phone path: a number that is missing or not a mobile number, or an empty
                    // code, puts an error on the field; otherwise toRigist sends the number and
                    // the code.
                    String phoneNum = userNameEdit.getText().toString().trim();
                    String code = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(phoneNum)||!RegularUtils.isMobile(phoneNum)) {
                        String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_please_input_legal_phone_number"));
                        userNameEdit.setError(msg);
                        userNameEdit.requestFocus();
                        return;
                    }else if (TextUtils.isEmpty(code)) {
                        // 验证码为空
                        String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_please_input_verificationcode"));
                        passwordEdit.setError(msg);
                        passwordEdit.requestFocus();
                        return;
                    }else{
                        toRigist(code, phoneNum);
                    }
                }
            }
        });
        // Has the same logic as the login handler above; it is the button inside
        // login_btn_layout2, which is shown when "limit_register" is 0.
        login2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if(!ydAgreementCheckBox.isChecked()) {
                    ToastUtils.showLong(getActivity(),"请勾选用户协议");
                    return;
                }
                if(login_view) {
                    AppUtils.hideKeyboard(getActivity(), view);
                    String userName = userNameEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString();
                    boolean bPrefInPswd = password.equals(GlobalUtils.genSePassword());
                    if (TextUtils.isEmpty(userName)) {
                        String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_please_input_account"));
                        userNameEdit.setError(msg);
                        userNameEdit.requestFocus();
                        return;
                    } else {

                        if (TextUtils.isEmpty(password)) {
                            String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_please_input_psw"));
                            passwordEdit.setError(msg);
                            passwordEdit.requestFocus();
                            return;
                        } else {
                            if (!GlobalUtils.checkLoginUserName(userName)) {
                                String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_account_input_error_tip"));
                                userNameEdit.setError(msg);
                                userNameEdit.requestFocus();
                                return;
                            } else if (!bPrefInPswd && !GlobalUtils.checkPasswd(password)) {
                                String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_psw_input_error_tip"));
                                passwordEdit.setError(msg);
                                passwordEdit.requestFocus();
                            } else {
                                JSONObject redirect_json = null;
                                try {
                                    if (bPrefInPswd) {
                                        String accountsJson = PreferenceUtils.getPrefString("account_password", "");

                                        JSONObject json = new JSONObject(accountsJson);

                                        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                                            JSONObject userJSON = json.optJSONObject(iter.next());
                                            if (userJSON != null && userJSON.get("userName") != null && (userJSON.get("userName").equals(userName) || userJSON.get("tel").equals(userName))) {
                                                password = userJSON.getString("passwd");
                                                break;
                                            }
                                        }
                                        if (password.equals(GlobalUtils.genSePassword())) { // 该账号没有保存的密码
                                            passwordEdit.setText("");
                                            passwordEdit.setError(getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_login_please_input_psw")));
                                            passwordEdit.requestFocus();
                                            return;
                                        }
                                    } else {
                                        password = MD5Utils.md5(password);
                                    }

                                    redirect_json = new JSONObject();
                                    redirect_json.put("userName", userName);
                                    redirect_json.put("passwd", password);
                                    LoginSDKActivity.mServiceProxy.login(redirect_json.toString(), "login", getActivity());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }else{//电话登录
                    String phoneNum = userNameEdit.getText().toString().trim();
                    String code = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(phoneNum)||!RegularUtils.isMobile(phoneNum)) {
                        String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_please_input_legal_phone_number"));
                        userNameEdit.setError(msg);
                        userNameEdit.requestFocus();
                        return;
                    }else if (TextUtils.isEmpty(code)) {
                        // 验证码为空
                        String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_please_input_verificationcode"));
                        passwordEdit.setError(msg);
                        passwordEdit.requestFocus();
                        return;
                    }else{
                        toRigist(code, phoneNum);
                    }
                }
            }
        });
        // The cast requires the host activity to be a LoginSDKActivity; the one-key button appears
        // only when its checkEnvAvailable is true.
        if(((LoginSDKActivity)getActivity()).checkEnvAvailable)
            yd_onekey_btn.setVisibility(View.VISIBLE);
        else
            yd_onekey_btn.setVisibility(View.GONE);
        yd_onekey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throttles clicks: the first one always goes through, and later ones only when
                // more than 3000 ms have passed since the last accepted click. Clicks at 0 s, 2 s
                // and 4 s send at 0 s and 4 s.
                if(onekey_login_time == 0){
                    onekey_login_time = new Date().getTime();
                    // Message 101 is handled by LoginSDKActivity.mainHandler, not by this class.
                    LoginSDKActivity.mainHandler.sendEmptyMessage(101);
                }else{
                    long cur_time = new Date().getTime();
                    if(cur_time-onekey_login_time>3000){
                        onekey_login_time = cur_time;
                        LoginSDKActivity.mainHandler.sendEmptyMessage(101);
                    }
                }

            }
        });
        try {
            // The callback shows yd_taptap_btn whatever stateCode it receives; the button then
            // calls channelLogin with the app id and open key.
            MediaInterface.channelInit(YDAccount.ydActivity, new OnResultListener() {
                @Override
                public void onResult(int stateCode, String message) {

                    Log.e("hz", "message："+message);
                    yd_taptap_btn.setVisibility(View.VISIBLE);
                    yd_taptap_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                MediaInterface.channelLogin(YDAccount.ydActivity, AccountUtils.getAPPID(), AccountUtils.getOpenKey());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        // Needs the agreement box; quickRegister is sent at most once per 5000 ms, using the same
        // timing scheme as the one-key button.
        quick_login.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!ydAgreementCheckBox.isChecked()) {
                    ToastUtils.showLong(getActivity(),"请勾选用户协议");
                    return;
                }
                if(quick_login_time == 0){
                    quick_login_time = new Date().getTime();
                    LoginSDKActivity.mServiceProxy.quickRegister("{}",getActivity());
                }else{
                    long curTime = new Date().getTime();
                    if(curTime -quick_login_time>5000){
                        quick_login_time = curTime;
                        LoginSDKActivity.mServiceProxy.quickRegister("{}",getActivity());
                    }
                }

            }
        });

    }



    public void toFollowOfficialAccount(){
        final BoxDialog myDialog = new BoxDialog(getActivity());
        Window dialogWindow = myDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setTitle("跳转微信搜索“示例游戏”");
        myDialog.setMessage("关注“示例游戏”公众号领取更多福利");
        myDialog.setYesOnclickListener("跳转微信", new BoxDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                Intent intent = null;
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("weixin://"));

                    getActivity().startActivity(intent);
                    myDialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showLong(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能");
                }
            }
        });
        myDialog.setNoOnclickListener("不跳转", new BoxDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();

    }
    /**
     * Opens a chat through the mqqwpa URI scheme with the given chat_type and uin; when no
     * installed app handles the URI, a toast is shown instead.
     */
    public void openQQ(){
        String qq = "800000000";
        try {
            /**
             * chat_type：
             crm：跳转到临时会话窗口，前提是要您和他在同一个群里，只要您的QQ开启允许接收陌生人消息，就可以了。
             wpa：跳转到好友聊天窗口，前提是要您和他是好友。
             qq：跳转到好友详情窗口，前提是要您和他是好友。
             */
            String type = "crm";
            String url = "mqqwpa://im/chat?chat_type=" + type + "&uin=" + qq;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showLong(getActivity(), "检查到您手机没有安装QQ，请安装后使用该功能");
        }
    }
    /**
     * Rebuilds the shared userList, newest loginTime first. Accounts created by phone registration
     * are labelled by their tel when it is non-empty, and all others by userName. For example,
     * account A at time 100 and account B at time 300 give [B, A].
     */
    public void updateUserList(){
        userList.clear();
        String accountsJson = PreferenceUtils.getPrefString("account_password", "");
        List<Long> loginTimeList = new ArrayList<Long>();
        Map<Long,String> loginTimeAccountMap = new HashMap<Long,String>();
        // An empty preference leaves the list empty; "{}" also yields an empty list, because the
        // loop finds no keys.
        if(!accountsJson.equals("")){

            try {
                JSONObject all_accounts_json = new JSONObject(accountsJson);
                for(Iterator<String> iter = all_accounts_json.keys();iter.hasNext();){
                    // getJSONObject, getString and getLong throw when a field is missing. userList
                    // is filled only after the loop and the sort, so a failure leaves it empty.
                    JSONObject account = all_accounts_json.getJSONObject(iter.next());
                    String userName = account.getString("userName");
                    String tel = account.getString("tel");
                    String caller = "";
                    if(account.has("caller"))
                        caller = account.getString("caller");
                    long loginTime = account.getLong("loginTime");
                    loginTimeList.add(loginTime);
                    if(!TextUtils.isEmpty(caller)&&caller.equals("telRegist")){
                        if(TextUtils.isEmpty(tel))
                            loginTimeAccountMap.put(loginTime,userName);
                        else
                            loginTimeAccountMap.put(loginTime,tel);
                    }else
                        loginTimeAccountMap.put(loginTime,userName);
                }
                //从大到小排序
                Collections.sort(loginTimeList, new Comparator<Long>() {
                    @Override
                    public int compare(Long aLong, Long t1) {

                        if(t1>aLong)
                            return 1;
                        else if(t1.longValue() == aLong.longValue())
                            return 0;
                        else
                            return -1;
                    }
                });
                // Each sorted time is turned back into its display label through the map filled
                // above.
                for(long loginTime:loginTimeList){
                    userList.add(loginTimeAccountMap.get(loginTime));
                }


            } catch (JSONException e) {
                Log.e("hz", "" + e.getMessage());
            }
        }


    }



    /**
     * Stores orientation in the arguments so that onCreateView can read it back.
     */
    public static LoginFragment newInstance(int orientation) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds appID, tel and codeType, signs the mapToString form with getSign16 and the open key,
     * URL-encodes the signature and appends it as "&sign=". If anything throws, paramStr stays ""
     * and getVerifi is still called with it.
     */
    private void toGetVerifyCode(String tel) {
        Map<String, Object> map = new HashMap<String, Object>();
        String paramStr = "";
        try {
            map.put("appID", AccountUtils.getAPPID());
            map.put("tel", tel);
            map.put("codeType", 4);
            String crypt_sign = SignUtils.getSign16(PackageUtils.mapToString(map),
                    AccountUtils.getOpenKey());
            String signStr = URLEncoder.encode(crypt_sign);
            paramStr = PackageUtils.mapToString(map) + "&sign=" + signStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginSDKActivity.mServiceProxy.getVerifi(paramStr);

    }
    /**
     * Same signing scheme as toGetVerifyCode, with verifyCode, tel, ext and channelId in the map;
     * on an exception, telRigist also receives "".
     */
    private void toRigist(String code, String phoneNum) {

        Map<String, Object> map = new HashMap<String, Object>();
        String paramStr = "";
        try {

            map.put("appID", AccountUtils.getAPPID());
            map.put("verifyCode", code);
            map.put("tel", phoneNum);
            map.put("ext", PackageUtils.buildExt(getActivity()));
            map.put("channelId", YdPay.getInstance().getChannelInfo());
            String crypt_sign = SignUtils.getSign16(PackageUtils.mapToString(map),
                    AccountUtils.getOpenKey());
            String signStr = URLEncoder.encode(crypt_sign);
            paramStr = PackageUtils.mapToString(map) + "&sign=" + signStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginSDKActivity.mServiceProxy.telRigist(paramStr);


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时停止计时，再次显示时可重新获取验证码
        if (timeCount != null) {
            // Cancelling stops onTick and onFinish from writing to this fragment's views once it
            // is gone.
            timeCount.cancel();
        }
        countingNumber = 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before the fragment reaches onCreate, which throws when the listener is still
     * null.
     */
    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }

    /**
     * An inner class rather than a static one, so its callbacks can update countingNumber and
     * forget_password on the fragment directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Always clears countingNumber. The button is re-enabled only while the phone tab is
            // shown, and the getActivity() check skips that when the fragment is detached.
            countingNumber = 0;
            if(!login_view){
                if(getActivity() ==null)
                    return;
                String msg = getActivity().getApplicationContext().getResources().getString(ResUtils.getString("yd_retrieve_send_business_code"));
                forget_password.setText(msg);
                forget_password.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Stores whole seconds left, so 59500 ms becomes 59. The button is disabled and
            // relabelled only on the phone tab; on the account tab only countingNumber changes,
            // and showPhoneLogin uses it later.
            countingNumber = (int) (millisUntilFinished/1000);
            if(!login_view){
                forget_password.setEnabled(false);
                forget_password.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }



}
