// Stand-in for the carrier one-key sign-in SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth). The environment is
// available when the SDK info is set and the device reports its phone number (TelephonyManager.getLine1Number()).
// The auth page is a Dialog: masked number, login button, switch text, then the registered layout. Answers are JSON
// {"code","msg"[,"token"]} posted to the main looper: 600024 environment available, 600001 page shown, 600000 token
// ("tok-" + Base64 URL-safe, unpadded, of the number); failures: 600002 environment unavailable, 700001 switch chosen.
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {

    public static class Reporter {
        boolean loggerEnable;

        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig = new AuthUIConfig();
    private Dialog page;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each call gives a new helper here, unlike the real SDK, whose getInstance hands back one
     * shared instance.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /**
     * The type argument is ignored, and the answer rests only on phoneNumber(); the real SDK
     * checks the device and network for the auth type it names.
     */
    public void checkEnvAvailable(int type) {
        handler.post(() -> {
            if (phoneNumber() != null) {
                answer(true, "600024", "终端支持一键登录", null);
            } else {
                answer(false, "600002", "终端环境不支持一键登录", null);
            }
        });
    }

    /**
     * The timeout is ignored: with no network step, the page either shows at once or fails at once
     * with 600002, while the real SDK uses the timeout as the limit for reaching the carrier.
     */
    public void getLoginToken(final Context ctx, int timeout) {
        handler.post(() -> {
            String number = phoneNumber();
            if (number == null) {
                answer(false, "600002", "终端环境不支持一键登录", null);
                return;
            }
            showPage(ctx, number);
            answer(true, "600001", "唤起授权页成功", null);
        });
    }

    public void quitLoginPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private String phoneNumber() {
        String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        return TextUtils.isEmpty(sdkInfo) || TextUtils.isEmpty(number) ? null : number;
    }

    private void showPage(Context ctx, final String number) {
        quitLoginPage();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(40, 40, 40, 40);
        TextView numberView = new TextView(ctx);
        numberView.setText(number.length() > 7 ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : number);
        numberView.setTextColor(uiConfig.numberColor);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, uiConfig.numberSizeDp);
        root.addView(numberView);
        Button login = new Button(ctx);
        login.setText(uiConfig.logBtnText);
        login.setTextColor(uiConfig.logBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, uiConfig.logBtnTextSizeDp);
        if (uiConfig.logBtnBackground != null) {
            login.setBackground(uiConfig.logBtnBackground);
        }
        // The token is built on the device from the number itself, not issued by a carrier gateway
        // as a real token is.
        login.setOnClickListener(v -> answer(true, "600000", "获取token成功", "tok-"
                + Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
        root.addView(login, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView switchView = new TextView(ctx);
        switchView.setText(uiConfig.switchAccText);
        switchView.setTextColor(uiConfig.switchAccTextColor);
        switchView.setOnClickListener(v -> answer(false, "700001", "用户切换其他登录方式", null));
        root.addView(switchView);
        if (xmlConfig != null) {
            View view = LayoutInflater.from(ctx).inflate(xmlConfig.layoutId, root, false);
            root.addView(view);
            xmlConfig.delegate.setRootView(view);
            xmlConfig.delegate.onViewCreated(view);
        }
        page = new Dialog(ctx);
        page.requestWindowFeature(Window.FEATURE_NO_TITLE);
        page.setCancelable(false);
        page.setContentView(root);
        page.show();
    }

    private void answer(boolean success, String code, String msg, String token) {
        Map<String, String> ret = new HashMap<>();
        ret.put("code", code);
        ret.put("msg", msg);
        if (token != null) {
            ret.put("token", token);
        }
        String json = new JSONObject(ret).toString();
        if (reporter.loggerEnable) {
            Log.d("gatewayauth", json);
        }
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onTokenSuccess(json);
        } else {
            listener.onTokenFailed(json);
        }
    }
}
