/*
 * Validates the two fields, then builds a signed form body for
 * LoginSDKActivity.mServiceProxy.submit. The signature covers the raw values and the open key;
 * each value is then URL-encoded for the body, and the signature goes last as "sign". Skip and
 * switch both finish the host activity, and switch also calls HeartBeatReport.switchAccount.
 */
package com.bravitor.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravitor.account.activity.HeartBeatReport;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.net.SignUtils;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.ToastUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Real-name verification: name and id number, sent with LoginServiceProxy.submit; the result
 * (type REALNAME) is handled by LoginSDKActivity. count 1: required, the only way out is switching
 * account; count 0: may be skipped.
 */
public class RealNameFragment extends BaseFragment {

    private View rootView;
    private EditText nameEdit, idEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touches outside the window don't finish the host activity, so the screen closes only
        // through its buttons.
        getActivity().setFinishOnTouchOutside(false);
        rootView = inflater.inflate(ResUtils.getLayout("yd_realname_fragment"), container, false);
        nameEdit = (EditText) rootView.findViewById(ResUtils.getId("yd_ui_realname_name"));
        idEdit = (EditText) rootView.findViewById(ResUtils.getId("yd_ui_realname_idnumber"));
        View skip = rootView.findViewById(ResUtils.getId("yd_ui_realname_skip"));
        // count comes from newInstance; any value other than 0 hides skip.
        skip.setVisibility(getArguments().getInt("count") == 0 ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rootView.findViewById(ResUtils.getId("yd_ui_realname_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host before asking for the account switch.
                getActivity().finish();
                HeartBeatReport.switchAccount();
            }
        });
        rootView.findViewById(ResUtils.getId("yd_ui_realname_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return rootView;
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String idNumber = idEdit.getText().toString().trim();
        // Whitespace alone counts as empty because of the trim above.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showLong(getActivity(), getString(ResUtils.getString("yd_ui_realname_name_hint")));
            return;
        }
        // Only the length is checked: 17 or 19 characters are rejected, and the characters
        // themselves are not checked.
        if (idNumber.length() != 18) {
            ToastUtils.showLong(getActivity(), getString(ResUtils.getString("yd_ui_realname_id_hint")));
            return;
        }
        String body = "";
        try {
            // uid is "" when no account is saved or the stored JSON lacks it.
            String uid = new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}")).optString("uid");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("appID", AccountUtils.getAPPID());
            map.put("uid", uid);
            map.put("name", name);
            map.put("idNumber", idNumber);
            // The sign is computed over the values before encoding, then encoded itself, since it
            // is appended after the loop below.
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(map), AccountUtils.getOpenKey()), "UTF-8");
            // A form body: every value goes URL-encoded (the name is Chinese).
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // setValue during iteration only replaces values, not keys, so the HashMap allows
                // it while the loop runs.
                entry.setValue(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
            body = PackageUtils.mapToString(map) + "&sign=" + sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginSDKActivity.mServiceProxy.submit(body);
    }

    /**
     * Stored in the arguments under "count", which onCreateView reads to decide whether skip is
     * shown.
     */
    public static RealNameFragment newInstance(int count) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle args = new Bundle();
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }
}
