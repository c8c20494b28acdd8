/*
 * Tests the SDK as the game uses it outside the login screens: initialisation at game start,
 * permission requests, logout, ads, the exit dialog, the server checks reached through YDTool, and
 * the events the media plugin hears. Tests count log lines by exact text, read the scripts sent to
 * JS and the server's records, and use guestLogin where a logged-in account is needed.
 * UngrantedPermissions replaces the package manager's permission check, so a test can choose which
 * permissions count as granted.
 */
package com.bravitor.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import com.bravitor.account.AdInterface;
import com.bravitor.account.AdMethod;
import com.bravitor.account.OnResultListener;
import com.bravitor.account.YDAccount;
import com.bravitor.account.YDTool;
import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.media.mediaMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import run.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {

    /**
     * Counts the entries under the tag whose message equals the text exactly; counting lets a test
     * see that the init report came once more after each step.
     */
    private static int logged(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) n++;
        return n;
    }

    /** Logs in with a new guest account, as the player would; returns its uid. */
    private String guestLogin() throws Exception {
        game("login", "");
        ((CheckBox) Start.find("yd_login_agreement_box")).setChecked(true);
        click("yd_login_tourist_btn");
        ui.settle(3);
        // The uid comes from the LoginResp the tourist login sent to JS; if none was sent, js
        // returns null and the JSONObject constructor throws.
        return new JSONObject(js("LoginResp")).getString("uid");
    }

    @Test
    public void gameStartInitialisesTheSdk() throws Exception {
        server.app.channelId = "ch42";
        server.app.oneRegisterSwitch = 0;
        server.app.agreeInfos.getJSONObject(0).put("url", "https://user.sdkhost.example/help/policy-v2.html");
        // Seeded with an old order so the test can see init reset the pending-order record to {}.
        PreferenceUtils.setPrefString("pay_order", "{\"old1\":1}");
        startGame();
        // Game start stores an oaid and writes the device id file under /Android/qsdb/, and the
        // server must have registered that id.
        assertFalse(PreferenceUtils.getPrefString("oaid", "").isEmpty());
        String udid = UserInfoUtils.getUdidInfo(RuntimeEnvironment.getApplication(), "/Android/qsdb/", "y_yddid");
        assertFalse(udid.isEmpty());
        assertEquals(1, logged("YDSDK", "初始化成功: init success"));
        assertEquals("ch42", PreferenceUtils.getPrefString("channelId", ""));
        // The server's oneRegisterSwitch of 0 is stored as limit_register; the -1 default would
        // show if it were never written.
        assertEquals(0, PreferenceUtils.getPrefInt("limit_register", -1));
        assertEquals("https://user.sdkhost.example/help/policy-v2.html", AppConfig.userYinsiUrl);
        assertTrue(server.devices.contains(udid));
        assertEquals("{}", PreferenceUtils.getPrefString("pay_order", ""));
        // An ad is loaded during init, so a reward video is ready before the game asks for one.
        assertTrue(AdMethod.mATRewardVideoAd.isAdReady());
    }

    /** A device where the player has not (yet) granted the permissions the manifest asks for. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class UngrantedPermissions extends ShadowApplicationPackageManager {
        /**
         * Static, so a test can grant a permission between steps without a handle to the shadow
         * instance.
         */
        static final Set<String> granted = new HashSet<>();

        @Implementation
        @Override
        protected int checkPermission(String permName, String pkgName) {
            // Any permission not in the set is denied, which is what makes the SDK ask for it.
            return granted.contains(permName) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
    }

    /** The system's answer to the last permission request. */
    private static void answer(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Builds the result Intent as the platform delivers it, with the names from the last
        // request and the given results in order, and passes it to Activity's non-public dispatch
        // method so onRequestPermissionsResult runs.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    @Config(shadows = UngrantedPermissions.class)
    public void initSdkAsksForPermissionsAndReportsInitOnTheAnswer() throws Exception {
        Activity game = startGame();
        PreferenceUtils.setPrefBoolean("is_device_active", false); // as before the device's first activation
        YDAccount.getInstance().initSDK();
        // With nothing granted, init asks with request code 204 and has already reported init
        // once; granting both permissions then brings a second report.
        assertEquals(204, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(1, logged("YDSDK", "初始化成功: init success"));
        answer(game, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, logged("YDSDK", "初始化成功: init success"));
        UngrantedPermissions.granted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YDAccount.getInstance().initSDK();
        // Once storage is granted, init asks again with request code 205, and even a denial still
        // ends in an init report.
        assertEquals(205, shadowOf(game).getLastRequestedPermission().requestCode);
        answer(game, PackageManager.PERMISSION_DENIED);
        assertEquals(3, logged("YDSDK", "初始化成功: init success"));
    }

    @Test
    public void logoutIsReportedAndRemovesTheFloatBall() throws Exception {
        startGame();
        String uid = guestLogin();
        assertTrue(shown("我的"));
        game("logout", "");
        // The server records exactly one logout, for this uid.
        assertEquals(List.of(uid), server.logouts);
        assertFalse(shown("我的"));
        assertEquals(1, logged("YDSDK", "onLogout 登出"));
    }

    @Test
    public void adsPlayAndTheRewardReachesTheGame() throws Exception {
        Activity game = startGame();
        game("showRewardVideo", "");
        // The reward result reaches JS as a VideoResp with code 1001.
        assertEquals("{\"code\":1001}", js("VideoResp"));
        // Counting window roots shows that two showBanner calls add only one window and hideBanner
        // removes it.
        int windows = Start.roots().size();
        game("showBanner", "");
        game("showBanner", "");
        assertTrue(shown("ATBannerView"));
        assertEquals(windows + 1, Start.roots().size());
        game("hideBanner", "");
        assertFalse(shown("ATBannerView"));
        assertEquals(windows, Start.roots().size());
        game("showInterstitial", "");
        // The interstitial and splash results are checked only through the listener's log line
        // carrying their codes.
        assertEquals(1, logged("hz", "mOnAdResultListener.onResult 3003"));
        game("showSplashAd", "");
        assertEquals(1, logged("hz", "mOnAdResultListener.onResult 2002"));
        game.onBackPressed();
        ui.settle(1);
        // After back is pressed, the banner view is expected to be shown again.
        assertTrue(shown("ATBannerView"));
    }

    @Test
    public void withoutTheAdImplementationATestDialogTakesTheResultCode() throws Exception {
        startGame();
        AdInterface.isClassExist = false; // a build without AdMethod
        try {
            game("showInterstitial", "");
            click("播放完成"); // no code typed
            ui.settle(1);
            assertEquals(1, logged("YDSDK", "YDAD showInterstitial statusCode: 0"));
        } finally {
            // Restored in finally because the flag is static; leaving it false would send later
            // tests down the dialog path.
            AdInterface.isClassExist = true;
        }
    }

    @Test
    public void backAsksBeforeExitAndConfirmReportsLogoutAndEndsTheProcess() throws Exception {
        Activity game = startGame();
        String uid = guestLogin();
        game.onBackPressed();
        ui.settle(1);
        // The message begins with a space and is matched exactly.
        assertEquals(" 确认退出游戏吗？", text("yd_dialog_message"));
        click("取消");
        ui.settle(1);
        assertFalse(shown("yd_dialog_message"));
        game.onBackPressed();
        ui.settle(1);
        click("确认");
        ui.settle(3);
        // Confirming reports the logout to the server, finishes the activity and kills the
        // process.
        assertEquals(List.of(uid), server.logouts);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void sdkChecksAnswerTheGame() throws Exception {
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as the code, a space and the message; settling after each call
        // lets its answer arrive before the next call, so the list order matches the call order.
        OnResultListener l = (code, message) -> answers.add(code + " " + message);
        YDTool tool = YDTool.getInstance();
        tool.isSensitiveWords(server.app.appId, server.app.openKey, "这里有外挂出售", l);
        ui.settle(1);
        tool.isSensitiveWords(server.app.appId, server.app.openKey, "一起来玩", l);
        ui.settle(1);
        tool.getPrivacyInfo(server.app.appId, "", "", l);
        ui.settle(1);
        tool.getPrivacyCheckInfo(server.app.appId, "", "", l);
        ui.settle(1);
        tool.getNoticeInfo(server.app.appId, "", "", l);
        ui.settle(1);
        // In call order: the two word checks answer 1 and 0, both privacy checks answer status
        // open, and the notice check answers with its page URL.
        assertEquals(List.of("1 check success", "0 check success", "1 status open", "1 status open",
                "1 https://user.sdkhost.example/help/game-notice.html"), answers);
    }

    @Test
    public void mediaPluginHearsTheGamesEvents() throws Exception {
        startGame();
        String oaid = PreferenceUtils.getPrefString("oaid", "");
        assertTrue(mediaMethod.events.contains("onSetOaid " + oaid));
        assertTrue(mediaMethod.events.contains("initMedia yd001"));
        assertTrue(mediaMethod.events.contains("onActive"));
        guestLogin();
        assertTrue(mediaMethod.events.contains("onRegister"));
        assertTrue(mediaMethod.events.contains("onLogin"));
        // Pausing and resuming the first shown activity must be passed on to the plugin.
        ui.shown.get(0).pause().resume();
        assertTrue(mediaMethod.events.containsAll(List.of("onPause", "onResume")));
        // Pays with a totalFee of 600, marks the server's only order paid before the pay screen
        // closes, and after the wait expects the plugin to hear mediaPay 600.
        game("pay", "{\"orderId\":\"g1\",\"productName\":\"gold\",\"userId\":\"u\",\"customInfo\":\"c\",\"totalFee\":600}");
        click("yd_pay_button");
        ui.settle(2);
        server.markPaid(server.orders.keySet().iterator().next());
        click("ydpay_activity_close_btn");
        ui.settle(11);
        assertTrue(mediaMethod.events.contains("mediaPay 600"));
    }
}
