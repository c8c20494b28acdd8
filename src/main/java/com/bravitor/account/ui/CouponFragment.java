/*
 * Shows a coupon image in a pop-up sized for the current orientation, with buttons to close it,
 * claim the coupon or stop future pop-ups. initEvent reads the image URL from preferences,
 * inflates the landscape or portrait layout with its matching view IDs, loads the image with Glide
 * and wires the three buttons. The claim button builds a signed form string from the app ID, the
 * stored uid and the coupon info passed through newInstance. It hands that string to
 * LoginSDKActivity's service proxy. The listener must be set before onCreate, or onCreate throws.
 */
package com.bravitor.account.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.net.SignUtils;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.GlobalUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment {

    private View rootView;

    private Button yd_coupon_fragment_colse;
    private ImageView yd_coupon_fragment_image;
    private Button yd_coupon_fragment_receive;
    private Button yd_coupon_fragment_nevershow;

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
        // Unlike the binding screen, a touch outside the window finishes the activity here.
        getActivity().setFinishOnTouchOutside(true);
        // initEvent both inflates rootView and wires the buttons, so it has to run before rootView
        // is returned.
        initEvent(inflater, container);
        return rootView;
    }

    private void initEvent(LayoutInflater inflater, ViewGroup container) {

        Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息

        String couponUrl = PreferenceUtils.getPrefString("cur_coupon_url", "");

        // An empty URL requests finish, but the method carries on and still inflates and wires a
        // layout, so a view is returned either way.
        if(TextUtils.isEmpty(couponUrl)){
            getActivity().finish();
            Log.e("hz", "getActivity().finish() couponUrl=" + couponUrl);
        }
        //修改适配横竖屏
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            rootView = inflater.inflate(ResUtils.getLayout("yd_coupon_layout_new"), container, false);
            yd_coupon_fragment_image = (ImageView)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_image"));

            Glide.with(getActivity()).load(couponUrl).into(yd_coupon_fragment_image);

            //设置弹窗的宽高
            GlobalUtils.setDisplayParamsLandscape(getActivity());

            yd_coupon_fragment_colse = (Button)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_colse"));
            yd_coupon_fragment_receive = (Button)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_receive"));
            yd_coupon_fragment_nevershow = (Button)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_nevershow"));
        }else {
            rootView = inflater.inflate(ResUtils.getLayout("yd_coupon_layout_portrait"), container, false);
            yd_coupon_fragment_image = (ImageView)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_image_portrait"));

            Glide.with(getActivity()).load(couponUrl).into(yd_coupon_fragment_image);

            //设置弹窗的宽高
            GlobalUtils.setDisplayParamsPortrait(getActivity());

            //竖屏
            yd_coupon_fragment_colse = (Button)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_colse_portrait"));
            yd_coupon_fragment_receive = (Button)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_receive_portrait"));
            yd_coupon_fragment_nevershow = (Button)rootView.findViewById(ResUtils.getId("yd_coupon_fragment_nevershow_portrait"));
        }

        yd_coupon_fragment_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        yd_coupon_fragment_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = "";
                String temp_cur_account = PreferenceUtils.getPrefString("cur_account", "{}");
                try {
                    // If the stored account JSON is malformed, uid stays "" and the request is
                    // still built.
                    uid  = new JSONObject(temp_cur_account).optString("uid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bundle mainbundle = getArguments();
                String postString ="";
                HashMap map = new HashMap<>();
                try {
                    map.put("appID", AccountUtils.getAPPID());
                    map.put("uid", uid);
                    // Any exception while building leaves postString as "", and that empty string
                    // is still passed to receiveCoupon.
                    map.put("userCoupons", mainbundle.getString("couponinfo"));
                    // The signature is computed while userCoupons still holds the raw coupon info.
                    // The value is URL-encoded only on the next line, so the signature covers the
                    // unencoded value while the posted string carries the encoded one.
                    String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(map), AccountUtils.getOpenKey()));
                    map.put("userCoupons", URLEncoder.encode(map.get("userCoupons").toString(), "UTF-8"));
                    // The URL-encoded signature is appended after the three mapped fields.
                    postString = PackageUtils.mapToString(map) + "&sign=" + sign;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The fragment stays open after the request, and the request is sent even when
                // postString is empty.
                LoginSDKActivity.mServiceProxy.receiveCoupon(postString);
            }
        });

        yd_coupon_fragment_nevershow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false under "canshow_coupon_list", then closes the activity.
                PreferenceUtils.setPrefBoolean("canshow_coupon_list",false);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onStop();
    }

    /**
     * The coupon info is stored as a raw string and is read back only when the claim button is
     * tapped.
     */
    public static CouponFragment newInstance(String couponinfo) {
        CouponFragment couponFragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putString("couponinfo", couponinfo);
        couponFragment.setArguments(args);
        return couponFragment;
    }

    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }
}
