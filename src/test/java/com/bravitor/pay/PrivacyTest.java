package com.bravitor.pay;

import android.content.Intent;

import com.bravitor.account.Privacyactivity;
import com.u8.control.WebviewActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrivacyTest extends AppTest {

    private void launch() throws Exception {
        ui.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bravitor.pay"));
        ui.settle(1);
    }

    @Test
    public void agreeingWithTheBoxTickedOpensTheGameAndIsRemembered() throws Exception {
        launch();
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
}
