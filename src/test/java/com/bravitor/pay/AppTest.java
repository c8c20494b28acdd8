package com.bravitor.pay;

import android.app.Activity;
import android.content.Intent;

import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.media.mediaMethod;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.gamemessage.GameMessage;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import run.Start;
import sdkserver.SdkServer;

/**
 * Shared by the tests: the server stand-in (reset before each test) and the program driven as run.Start
 * drives it (started activities followed, posted work and the SDK's HTTP threads let run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SdkServer server;
    protected Start ui;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        server.reset();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        mediaMethod.events.clear();
        ui = new Start();
        ui.server = server;
    }

    /** The game as Privacyactivity opens it once the player has agreed, with the SDK's init done. */
    protected Activity startGame() throws Exception {
        PreferenceUtils.initPreferenceUtils(RuntimeEnvironment.getApplication());
        PreferenceUtils.setPrefBoolean("is_agree", true);
        ui.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
        ui.settle(2);
        return ui.top();
    }

    /** A message from the game's JS. */
    protected void game(String type, String data) throws Exception {
        GameMessage.jsCallJava(type, data);
        ui.settle(2);
    }

    /** The data of the last message of this type that reached the game's JS, or null. */
    protected static String js(String type) throws Exception {
        String prefix = "window.javaCallJs(" + JSONObject.quote(type) + ",";
        String found = null;
        for (String s : Cocos2dxJavascriptJavaBridge.scripts) {
            if (s.startsWith(prefix)) found = s.substring(prefix.length(), s.length() - 1);
        }
        return found == null ? null : (String) new org.json.JSONTokener(found).nextValue();
    }

    protected static void click(String textOrId) {
        Start.find(textOrId).performClick();
    }

    /** Whether a view with this text, hint, id name or class name is shown. */
    protected static boolean shown(String key) {
        try {
            return Start.find(key) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected static String text(String id) {
        return String.valueOf(((android.widget.TextView) Start.find(id)).getText());
    }

    protected static void type(String id, String text) {
        ((android.widget.EditText) Start.find(id)).setText(text);
    }

    /** Signs in on the login screen's account tab, agreement ticked. */
    protected void signIn(String userName, String password) throws Exception {
        click("yd_login_common_tip");
        type("yd_commonlogin_username", userName);
        type("yd_commonlogin_password", password);
        ((android.widget.CheckBox) Start.find("yd_login_agreement_box")).setChecked(true);
        click("yd_login_common_btn");
        ui.settle(3);
    }
}
