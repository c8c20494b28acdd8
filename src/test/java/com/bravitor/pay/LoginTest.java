/*
 * Robolectric tests that drive the SDK's login screens through the game bridge and check what the
 * fake server records and what reaches the game. Each test starts the game, calls game("login",
 * ...) and then acts on views found by id or text. After each action that talks to the server,
 * ui.settle lets the queued work run before the assertions read the latest toast, the last
 * LoginResp sent to JavaScript, or the server's accounts. The private helpers build server
 * accounts, tick the agreement box and perform an account-and-password login in the order the
 * screen needs.
 */
package com.bravitor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.util.PreferenceUtils;
import com.taptap.sdk.TapLoginHelper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import run.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Creates the account on the fake server, then sets its phone number, and returns the uid the
     * server assigned; later assertions compare that uid with the one in LoginResp.
     */
    private String account(String name, String password, String tel) {
        String uid = server.createAccount(name, password);
        server.account(uid).tel = tel;
        return uid;
    }

    /**
     * Login buttons are checked against this box first; without the tick the screen only toasts a
     * request to agree and sends nothing, as loginFieldsAreCheckedBeforeAnythingIsSent shows.
     */
    private static void agree() {
        ((CheckBox) Start.find("yd_login_agreement_box")).setChecked(true);
    }

    /**
     * Switches to the account tab first so the username and password fields exist, then ticks the
     * box, fills both fields and submits; settle(2) gives the login request time to answer before
     * the caller reads the toast or LoginResp.
     */
    private void loginWith(String name, String password) throws Exception {
        click("yd_login_common_tip");
        agree();
        type("yd_commonlogin_username", name);
        type("yd_commonlogin_password", password);
        click("yd_login_common_btn");
        ui.settle(2);
    }

    /**
     * Parses the most recent LoginResp payload sent to the game's JavaScript, so each call sees
     * only the result of the latest login.
     */
    private static JSONObject loginResp() throws Exception {
        return new JSONObject(js("LoginResp"));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountLoginSavedAccountsAndAutoLogin() throws Exception {
        // Two accounts, so the saved-account list later holds more than one name.
        String uid1 = account("player01", "secret1", "13800000001");
        String uid2 = account("player02", "secret2", "13800000002");
        startGame();
        game("login", "");
        assertTrue(ui.top() instanceof LoginSDKActivity);
        // A wrong password leaves the login page on top and produces only a toast.
        loginWith("player01", "wrong11");
        assertEquals("用户名或密码错误", toast());
        loginWith("player01", "secret1");
        JSONObject resp = loginResp();
        assertEquals(uid1, resp.getString("uid"));
        assertEquals("yd001", resp.getString("channelId"));
        assertFalse(ui.top() instanceof LoginSDKActivity);

        // Logging in again while signed in returns the same uid without any typing, but with a new
        // token each time.
        game("login", "");
        assertEquals(uid1, loginResp().getString("uid"));
        assertNotEquals(resp.getString("token"), loginResp().getString("token"));

        // After logout the login page comes back with the last account's name already filled in.
        game("logout", "");
        game("login", "");
        assertEquals("player01", text("yd_commonlogin_username"));
        loginWith("player02", "secret2");
        assertEquals(uid2, loginResp().getString("uid"));

        game("logout", "");
        game("login", "");
        // The saved-account dropdown lists the most recent login, player02, first; deleting it
        // shrinks the list to one and removes uid2 from the stored account_password text.
        click("yd_commonlogin_recoreded_username");
        ui.settle(1);
        ListView list = (ListView) Start.find("ListView");
        assertEquals("player02", list.getAdapter().getItem(0));
        click("yd_userinfo_item_delete_btn");
        assertEquals(1, list.getCount());
        assertFalse(PreferenceUtils.getPrefString("account_password", "").contains(uid2));
        // Picking the remaining entry fills its name, and the login succeeds without the test
        // typing a password.
        list.performItemClick(null, 0, 0);
        assertEquals("player01", text("yd_commonlogin_username"));
        agree();
        click("yd_login_common_btn");
        ui.settle(2);
        assertEquals(uid1, loginResp().getString("uid"));
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        ShadowBuild.setModel("红米手机"); // sent among the device facts with the phone's registration
        startGame();
        game("login", "");
        // In the phone tab the view with id yd_commonlogin_forget_password is the send-code
        // button; once a code is sent it shows a countdown between 50 and 59 seconds and stays
        // disabled.
        click("yd_login_phone_tip");
        type("yd_phonelogin_username", "13912345678");
        click("yd_commonlogin_forget_password");
        ui.settle(2);
        assertEquals("验证码已发送", toast());
        assertTrue(text("yd_commonlogin_forget_password").matches("5\\d秒"));
        assertFalse(Start.find("yd_commonlogin_forget_password").isEnabled());
        agree();
        // A wrong code is rejected with a toast, and no account exists for the number afterwards.
        type("yd_phonelogin_password", "0");
        click("yd_login_common_btn");
        ui.settle(2);
        assertEquals("验证码错误", toast());
        assertNull(server.account("13912345678"));
        type("yd_phonelogin_password", server.smsCode("13912345678"));
        // Clearing sdk.server makes the request fail with the connection toast; the finally block
        // restores the address so the retry and later tests reach the fake server again.
        System.clearProperty("sdk.server");
        try {
            click("yd_login_common_btn");
            ui.settle(2);
        } finally {
            System.setProperty("sdk.server", server.address());
        }
        assertEquals("服务器连接失败，请稍后重试", toast());
        // The same code works on retry, and the game receives the uid of the account the server
        // now holds for the number.
        click("yd_login_common_btn");
        ui.settle(3);
        assertEquals(server.account("13912345678").uid, loginResp().getString("uid"));
    }

    @Test
    public void quickRegisterMakesAnAccountAndSavesItsPicture() throws Exception {
        startGame();
        game("login", "");
        agree();
        click("yd_login_tourist_btn");
        ui.settle(3);
        // Exactly one account and exactly one LoginResp script show that one tap registers and
        // logs in once; one .png also appears in the public Pictures directory.
        assertEquals(1, server.accounts.size());
        assertEquals(server.accounts.keySet().iterator().next(), loginResp().getString("uid"));
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.stream().filter(js -> js.startsWith("window.javaCallJs(\"LoginResp\"")).count());
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png"));
    }

    @Test
    public void quickRegisterHiddenWhenTheRegisterLimitIsOff() throws Exception {
        // With oneRegisterSwitch at 0 the tap is refused with a toast, nothing is registered, and
        // the page swaps the tourist button for the no-tourist one.
        server.app.oneRegisterSwitch = 0;
        startGame();
        game("login", "");
        agree();
        click("yd_login_tourist_btn");
        ui.settle(2);
        assertEquals("暂未开放快速注册", toast());
        assertTrue(server.accounts.isEmpty());
        assertFalse(shown("yd_login_tourist_btn"));
        assertTrue(shown("yd_login_no_tourist_btn"));
    }

    @Test
    public void oneKeyLoginWithTheDevicesNumber() throws Exception {
        Activity game = startGame();
        // Gives the device a line-1 number, which the login flow offers in masked form as
        // 137****1111.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13700001111");
        game("login", "");
        assertTrue(shown("137****1111"));
        ui.top().onBackPressed(); // before the login page was ever built
        ui.settle(1);
        // Going back from the one-key screen shows the ordinary login page.
        assertTrue(shown("yd_login_common_btn"));
        // One-key login is reached again from the login page; in its dialog the first child shows
        // the masked number and clicking the second child logs that number's account in.
        click("更多登录方式");
        ui.settle(2);
        click("yd_onekey_btn");
        ui.settle(1);
        ViewGroup page = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("137****1111", ((TextView) page.getChildAt(0)).getText().toString());
        page.getChildAt(1).performClick();
        ui.settle(3);
        assertEquals(server.account("13700001111").uid, loginResp().getString("uid"));
    }

    @Test
    public void tapTapLoginMakesAChannelAccountAndCancelToasts() throws Exception {
        startGame();
        game("login", "");
        click("yd_taptap_btn");
        // Declining the TapTap prompt toasts a cancel message and creates no account; accepting
        // makes one account whose openUserId is the TapTap profile's openid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ui.settle(1);
        assertEquals("取消登陆", toast());
        assertTrue(server.accounts.isEmpty());
        click("yd_taptap_btn");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ui.settle(3);
        assertEquals(1, server.accounts.size());
        assertEquals(TapLoginHelper.getCurrentProfile().getOpenid(), server.accounts.values().iterator().next().openUserId);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String uid = account("player09", "oldpass1", "13600000009");
        startGame();
        game("login", "");
        // The reset page opens from the forget-password link on the account tab, and the code the
        // fake server issued for the phone is typed back with the new password.
        click("yd_login_common_tip");
        click("yd_commonlogin_forget_password");
        ui.settle(1);
        type("yd_ui_retrieve_phone", "13600000009");
        click("yd_ui_retrieve_getcode");
        ui.settle(2);
        type("yd_ui_retrieve_code", server.smsCode("13600000009"));
        type("yd_ui_retrieve_password", "newpass1");
        click("yd_ui_retrieve_submit");
        ui.settle(2);
        assertEquals("密码已重置，请重新登录", toast());
        // Only the new password is used to log in, and the uid stays the same as before the reset.
        loginWith("player09", "newpass1");
        assertEquals(uid, loginResp().getString("uid"));
    }

    @Test
    public void moreGamesOpensAndGoesBack() throws Exception {
        startGame();
        game("login", "");
        // The more-games page's back button must return to the login page.
        click("yd_login_more_game");
        ui.settle(1);
        click("yd_ui_moregame_back");
        ui.settle(1);
        assertTrue(shown("yd_login_common_btn"));
    }

    @Test
    public void gameUserIdIsBoundAndAFailedBindIsSentAgainAtNextLogin() throws Exception {
        String uid = account("player21", "secret21", "13800000021");
        startGame();
        // Before any login the bind is refused at once and returns false.
        assertFalse(LoginSDKActivity.bindGameUserId("role-0"));
        game("login", "");
        loginWith("player21", "secret21");
        // After login the call returns true and the role id reaches the server's account.
        assertTrue(LoginSDKActivity.bindGameUserId("role-1"));
        ui.settle(1);
        assertTrue(server.account(uid).gameUids.contains("role-1"));
        // With the account renamed on the server the role-2 bind does not land, and the SDK keeps
        // it in the bind_game_info preference; the name is restored so the next login succeeds.
        server.account(uid).userName = "renamed21";
        LoginSDKActivity.bindGameUserId("role-2");
        ui.settle(1);
        server.account(uid).userName = "player21";
        assertTrue(PreferenceUtils.getPrefString("bind_game_info", "").contains("role-2"));
        // The next login sends the stored bind again and empties the preference once it has been
        // accepted.
        game("login", "");
        ui.settle(1);
        assertTrue(server.account(uid).gameUids.contains("role-2"));
        assertEquals("", PreferenceUtils.getPrefString("bind_game_info", ""));
    }

    @Test
    public void loginFieldsAreCheckedBeforeAnythingIsSent() throws Exception {
        startGame();
        game("login", "");
        click("yd_login_common_tip");
        // Without the agreement tick the check stops at the toast before any field is validated.
        click("yd_login_common_btn");
        ui.settle(1);
        assertEquals("请勾选用户协议", toast());
        agree();
        // Each row gives username, password, the field whose error text is read, and the expected
        // error: empty account, empty password, a 2-character account, a 2-character password.
        String[][] common = {{"", "secret1", "yd_commonlogin_username", "请输入账号"},
                {"player01", "", "yd_commonlogin_password", "请输入密码"},
                {"ab", "secret1", "yd_commonlogin_username", "账号格式不正确"},
                {"player01", "12", "yd_commonlogin_password", "密码格式不正确"}};
        for (String[] c : common) {
            type("yd_commonlogin_username", c[0]);
            type("yd_commonlogin_password", c[1]);
            click("yd_login_common_btn");
            // The error is read without settling, so validation happens on the click itself,
            // before any request.
            assertEquals(c[3], String.valueOf(((EditText) Start.find(c[2])).getError()));
        }
        click("yd_login_phone_tip");
        // Phone rows add the button to press: the send-code button checks the number is present
        // and well formed, while the login button rejects a malformed number with its own message
        // and then requires a code.
        String[][] phone = {{"", "", "yd_commonlogin_forget_password", "yd_phonelogin_username", "手机号不能为空"},
                {"12345", "", "yd_commonlogin_forget_password", "yd_phonelogin_username", "手机号格式不正确"},
                {"12345", "123456", "yd_login_common_btn", "yd_phonelogin_username", "请输入正确的手机号"},
                {"13912345678", "", "yd_login_common_btn", "yd_phonelogin_password", "请输入验证码"}};
        for (String[] c : phone) {
            type("yd_phonelogin_username", c[0]);
            type("yd_phonelogin_password", c[1]);
            click(c[2]);
            assertEquals(c[4], String.valueOf(((EditText) Start.find(c[3])).getError()));
        }
        ui.settle(1);
        // No LoginResp and no SMS code for the valid number show none of the rejected inputs
        // reached the server.
        assertNull(js("LoginResp"));
        assertNull(server.smsCode("13912345678"));
    }

    @Test
    public void loginErrorsAreToastedAndEndAutoLogin() throws Exception {
        String uid = account("player03", "secret3", "13800000003");
        startGame();
        game("login", "");
        loginWith("player03", "secret3");
        // With the password changed on the server the automatic login fails: it toasts the error,
        // sets auto_logining to false and still reports code 401 to the game.
        server.account(uid).passwd = "changed";
        game("login", "");
        assertEquals("用户名或密码错误", toast());
        assertFalse(PreferenceUtils.getPrefBoolean("auto_logining", true));
        assertEquals(401, loginResp().getInt("code"));
        // With the server address cleared, a manual login gives the connection-failure toast
        // instead.
        System.clearProperty("sdk.server");
        try {
            loginWith("player03", "secret3");
        } finally {
            System.setProperty("sdk.server", server.address());
        }
        assertEquals("服务器连接失败，请稍后重试", toast());
    }
}
