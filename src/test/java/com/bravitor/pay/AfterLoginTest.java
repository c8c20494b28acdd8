/*
 * Tests what the player meets after logging in through the SDK's login screen. The tests drive the
 * app through the game's JS messages and through clicks on views found by text or id name. They
 * check the server's account records, the scripts sent to JS, the toasts and the log. Each test
 * starts the game, logs in an account newly made on the server, and then walks through one prompt:
 * the notice, phone binding, coupons, real-name checks, the user-center page or the play-time
 * heartbeat. Preferences and the bridge's script list carry over between steps within a test, so
 * some steps reset them first.
 */
package com.bravitor.pay;

import android.content.Intent;
import android.webkit.WebView;

import com.bravitor.account.ui.WebViewJsFunction;
import com.bravitor.account.util.PreferenceUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import run.Start;
import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AfterLoginTest extends AppTest {

    /**
     * Creates the account on the server, opens the login screen as the game would, and signs in
     * with the same password; returns the new uid.
     */
    private String loggedIn(String user) throws Exception {
        String uid = server.createAccount(user, "pass123");
        game("login", "");
        signIn(user, "pass123");
        return uid;
    }

    private static WebView userCenter() {
        return (WebView) Start.find("yd_ui_user_center_web");
    }

    /**
     * The Java object the user-center WebView exposes to its page under the name ydsdk, so a test
     * can call it as the page's script would.
     */
    private static WebViewJsFunction page() {
        return (WebViewJsFunction) shadowOf(userCenter()).getJavascriptInterface("ydsdk");
    }

    /**
     * True once the YDSDK tag has logged the account-switch line; this is how the tests detect
     * that the SDK switched account.
     */
    private static boolean switched() {
        return ShadowLog.getLogsForTag("YDSDK").stream().anyMatch(l -> l.msg.equals("onSwitchAccount 游戏切换"));
    }

    @Test
    public void loginReachesTheGameWithFloatBallShareAndNotice() throws Exception {
        server.app.invitationSwitch = 1;
        server.app.noticeContent = "<p>今晚维护</p>";
        startGame();
        String uid = loggedIn("player01");
        // The last LoginResp sent to JS must carry this uid, the server's current token for the
        // account, and the channel id yd001.
        JSONObject login = new JSONObject(js("LoginResp"));
        assertEquals(uid, login.getString("uid"));
        assertEquals(server.account(uid).token, login.getString("token"));
        assertEquals("yd001", login.getString("channelId"));
        assertEquals("<p>今晚维护</p>", shadowOf((WebView) Start.find("yd_announcement_page")).getLastLoadDataWithBaseURL().data);
        click("yd_announcement_close");
        click("暂不绑定");
        ui.settle(1);
        click("分享");
        ui.settle(1);
        // The share leaves the app: the first recorded outside intent wraps the share intent in
        // EXTRA_INTENT, whose text holds the invitation URL.
        Intent share = ui.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("邀请你一起来玩：" + server.app.invitationUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        click("我的");
        ui.settle(1);
        assertTrue(shadowOf(userCenter()).getLastLoadedUrl().contains("index.html?userName=player01&appID=YOUR_APP_ID"));
        page().closeWebView();
        ui.settle(1);
        assertFalse(shown("yd_ui_user_center_web"));

        game("logout", "");
        game("login", "");
        // Finishing the login screen without signing in must answer the game with a LoginResp
        // whose code is 100.
        ui.top().finish();
        ui.settle(1);
        assertEquals(100, new JSONObject(js("LoginResp")).getInt("code"));
    }

    @Test
    public void bindPhonePromptGoesBackToLoginOpensTheBindPageOrCloses() throws Exception {
        startGame();
        loggedIn("player02");
        click("返回登录");
        ui.settle(1);
        assertTrue(shown("yd_login_common_btn"));

        PreferenceUtils.setPrefBoolean("is_show_bindphone", true); // the prompt shows once
        signIn("player02", "pass123");
        click("立即绑定");
        ui.settle(1);
        assertTrue(ui.top() instanceof AppActivity);
        // Binding now loads the user-center page straight onto its Bindtel page, with autoLogin
        // and openKey in the query.
        assertTrue(shadowOf(userCenter()).getLastLoadedUrl()
                .endsWith("?userName=player02&appID=YOUR_APP_ID&platform=android&autoLogin=1&openKey=YOUR_OPEN_KEY&page=Bindtel"));

        // Set again before the next login, because the sign-in above used up the prompt.
        PreferenceUtils.setPrefBoolean("is_show_bindphone", true);
        game("login", "");
        click("暂不绑定");
        ui.settle(1);
        assertTrue(ui.top() instanceof AppActivity);
        assertFalse(shown("yd_ui_user_center_web"));
    }

    @Test
    public void couponPopUpReceivesClosesOrNeverShows() throws Exception {
        server.app.addCoupon("c1", "新人券", 100);
        startGame();
        String uid = loggedIn("player03");
        click("立即领取");
        ui.settle(2);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Receiving the coupon records it on the server's account and returns to the game.
        assertEquals(Set.of("c1"), server.account(uid).coupons);
        assertTrue(ui.top() instanceof AppActivity);

        // A new coupon brings the pop-up back on the next logins. Closing it only hides it this
        // time; the never-show choice stops it for good, so the following login goes straight to
        // the bind prompt.
        server.app.addCoupon("c2", "回归券", 200);
        game("login", "");
        click("关闭");
        ui.settle(1);
        assertTrue(ui.top() instanceof AppActivity);
        game("login", "");
        click("不再显示");
        ui.settle(1);
        game("login", "");
        assertFalse(shown("立即领取"));
        assertTrue(shown("暂不绑定"));
    }

    @Test
    public void realNameNoticeLaterTipsStartAndBack() throws Exception {
        server.app.identitySwitch = true;
        startGame();
        String uid = loggedIn("player04");
        assertEquals("您的账号:player04", text("yd_realname_account"));
        click("yd_realname_tips");
        assertTrue(text("yd_ui_tips_dialog_message").startsWith("根据国家有关防止未成年人沉迷网络游戏的规定"));
        click("我知道了");
        click("暂不认证");
        ui.settle(1);
        assertTrue(ui.top() instanceof AppActivity);

        game("goRealName", "");
        type("yd_ui_realname_name", "张三");
        type("yd_ui_realname_idnumber", "110105194912310021");
        click("yd_ui_realname_submit");
        ui.settle(2);
        // This number fails the check-digit test, so the SDK answers with a toast and stays on the
        // form; the next number differs only in its last character.
        assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
        click("暂不认证");
        ui.settle(1);

        game("login", "");
        click("开始认证");
        ui.settle(1);
        String login = js("LoginResp");
        // Clearing after saving the login's LoginResp means the one read after submitting must be
        // newly sent, and it must equal the login's.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        type("yd_ui_realname_name", "张三");
        type("yd_ui_realname_idnumber", "11010519491231002X");
        click("yd_ui_realname_submit");
        ui.settle(2);
        assertEquals(login, js("LoginResp"));
        assertEquals(1, server.account(uid).authState);
        assertTrue(ui.top() instanceof AppActivity);

        game("logout", "");
        loggedIn("player05");
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Backing out of the real-name notice for a new account switches account, shows the login
        // screen again and sends no LoginResp.
        click("yd_realname_back");
        ui.settle(2);
        assertTrue(switched());
        assertTrue(shown("yd_login_common_btn"));
        assertNull(js("LoginResp"));
    }

    @Test
    public void userCenterPageSwitchesAccount() throws Exception {
        startGame();
        String uid = loggedIn("player06");
        click("暂不绑定");
        ui.settle(1);
        click("我的");
        ui.settle(1);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Called as the page's script would call it: the server records one logout for this uid,
        // the float ball and page go, and the login screen comes back with no LoginResp.
        page().switchAccount();
        ui.settle(2);
        assertEquals(List.of(uid), server.logouts);
        assertTrue(switched());
        assertFalse(shown("我的"));
        assertFalse(shown("yd_ui_user_center_web"));
        assertTrue(shown("yd_login_common_btn"));
        assertNull(js("LoginResp"));
    }

    @Test
    public void heartbeatCountsDownTheServersIntervalThenAsksForRealName() throws Exception {
        server.app.antiAddictionSwitch = 1;
        server.app.guestSeconds = 20;
        startGame();
        loggedIn("player07");
        click("暂不绑定"); // closing the login screen reports 2 s: 18 s left
        ui.settle(1);
        ui.shown.get(0).pause().resume(); // 2 s more: 16 s left
        // After 13 more seconds, 3 of the 16 remain and no dialog shows; the next 5 pass the
        // limit.
        ui.settle(13);
        assertFalse(shown("yd_ui_info_dialog_message"));
        ui.settle(5);
        assertEquals("您的游客体验时间已用完，请完成实名认证后继续游戏", text("yd_ui_info_dialog_message"));
        click("确  认");
        ui.settle(1);
        // The real-name form then offers submit but no way to skip.
        assertTrue(shown("提交认证"));
        assertFalse(shown("暂不认证"));
    }

    @Test
    public void heartbeatNoticeSendsMinorsToRealNameAndOthersToSwitchAccount() throws Exception {
        server.app.antiAddictionSwitch = 1;
        server.app.minorDailySeconds = 1;
        startGame();
        String uid = loggedIn("player08");
        click("暂不绑定");
        ui.settle(1);
        // Changing the token on the server makes the heartbeat sent on resume find this login
        // stale.
        server.account(uid).token = "other-device";
        ui.shown.get(0).pause().resume();
        ui.settle(1);
        assertEquals("登录已失效，请重新登录", text("yd_ui_info_dialog_message"));
        click("确  认");
        ui.settle(2);
        assertTrue(switched());

        // A minor with real-name done and a daily allowance of 1 s is stopped at sign-in and sent
        // to the real-name form without the skip button.
        SdkServer.Account minor = server.account(server.createAccount("player09", "pass123"));
        minor.birthday = "20150101";
        minor.authState = 1;
        signIn("player09", "pass123");
        ui.settle(1);
        assertEquals("您今日的游戏时间已用完，请合理安排游戏时间", text("yd_ui_info_dialog_message"));
        click("确  认");
        ui.settle(1);
        assertTrue(shown("提交认证"));
        assertFalse(shown("暂不认证"));
    }
}
