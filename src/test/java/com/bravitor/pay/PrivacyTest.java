/*
 * Tests the privacy gate shown at launch and the StartActivity hand-off: the package's launch
 * intent is opened, and the gate opens the game, kills the process or opens policy pages in a
 * WebviewActivity, depending on the control clicked.
 */
package com.bravitor.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.bravitor.account.Privacyactivity;
import com.u8.control.WebviewActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.StartActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrivacyTest extends AppTest {

    /**
     * Opens the package's launcher entry as the system would at app start.
     */
    private void launch() throws Exception {
        ui.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bravitor.pay"));
        ui.settle(1);
    }

    @Test
    public void agreeingWithTheBoxTickedOpensTheGameAndIsRemembered() throws Exception {
        launch();
        // Agree without the box ticked only toasts; once ticked it opens the game, and a second
        // launch goes straight to the game, so consent is stored.
        click("同意");
        ui.settle(1);
        assertEquals("请勾选用户协议和隐私协议", ShadowToast.getTextOfLatestToast());
        assertTrue(ui.top() instanceof Privacyactivity);
        click("CheckBox");
        click("同意");
        ui.settle(2);
        assertTrue(ui.top() instanceof AppActivity);
        launch();
        assertTrue(ui.top() instanceof AppActivity);
    }

    @Test
    public void refusingEndsTheProcess() throws Exception {
        launch();
        Activity gate = ui.top();
        // Refusing finishes the gate and kills the app's own process.
        click("不同意");
        assertTrue(gate.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void linksOpenThePrivacyPolicyAndTheUserAgreement() throws Exception {
        launch();
        click("《隐私政策》");
        ui.settle(1);
        assertTrue(ui.top() instanceof WebviewActivity);
        // Each link passes its page address to WebviewActivity in the url extra, and 关闭 closes the
        // page again.
        assertEquals("https://user.sdkhost.example/help/private-policy.html", ui.top().getIntent().getStringExtra("url"));
        click("关闭");
        ui.settle(1);
        click("《用户协议》");
        ui.settle(1);
        assertTrue(ui.top() instanceof WebviewActivity);
        assertEquals("https://user.example/help/user-agreement.html", ui.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void startActivityOpensTheGameAndFinishes() throws Exception {
        ui.open(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        Activity start = ui.top();
        ui.settle(1);
        assertTrue(start.isFinishing());
        assertTrue(ui.top() instanceof AppActivity);
    }
}
