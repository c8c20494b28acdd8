// Stand-in for the TapTap sign-in SDK's TapLoginHelper (com.taptap.sdk): a plain sign-in page (authorise or cancel)
// that makes a profile whose openid is stable for this device and client id.
package com.taptap.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginError(AccountGlobalError accountGlobalError);

        void onLoginCancel();
    }

    private static String clientId;
    private static TapLoginResultCallback callback;
    private static Profile currentProfile;

    public static void init(Activity activity, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void startTapLogin(final Activity activity, String... permissions) {
        if (TextUtils.isEmpty(clientId)) {
            callback.onLoginError(new AccountGlobalError("TapLoginHelper not initialised"));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("TapTap 登录")
                .setMessage("授权后应用将获得你的信息：" + TextUtils.join(", ", permissions))
                .setCancelable(false)
                .setPositiveButton("授权登录", (dialog, which) -> {
                    // The openid comes from the client id and this device's ANDROID_ID, not from a
                    // TapTap account, so the same player gets a different openid on another
                    // device.
                    String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String openid = UUID.nameUUIDFromBytes((clientId + ":" + device).getBytes(StandardCharsets.UTF_8))
                            .toString().replace("-", "");
                    currentProfile = new Profile(openid, "TapTap玩家" + openid.substring(0, 6));
                    callback.onLoginSuccess(new AccessToken());
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onLoginCancel())
                .show();
    }
}
