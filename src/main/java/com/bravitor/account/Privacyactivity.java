/*
 * Gates the app's launch on privacy consent. On first run it shows PrivacyDialog, and once the
 * user agrees with the box checked it stores the is_agree flag and starts the activity named by
 * className. Later launches find the flag set and go straight on. Refusing finishes the activity
 * and kills the process, and the two link callbacks open WebviewActivity on a policy page.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.u8.control.PrivacyDialog;
import com.u8.control.WebviewActivity;
import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.util.MutilChannelPackageUtils;
import com.bravitor.account.util.PreferenceUtils;

import java.lang.reflect.InvocationTargetException;

public class Privacyactivity extends Activity {

    private Activity activity;
    /**
     * Resolved by name in jump; if the class cannot be found, the exception is logged and this
     * activity stays open.
     */
    public static String className = "org.cocos2dx.javascript.AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Initialised before the is_agree read below, since that read goes through
        // PreferenceUtils.
        PreferenceUtils.initPreferenceUtils(this);
        if(!PreferenceUtils.getPrefBoolean("is_agree", false)){
            showPrivacyDialog(this);
        }else {
            try {
                jump();
            } catch (Exception e) {
                Log.e("hz", "Exception:" + e);
            }
        }
    }

    private void jump() throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
                Class<?> cls = Class.forName(className);
                Intent intent = new Intent(Privacyactivity.this, cls);
                startActivity(intent);
                // finish removes this activity from the back stack, so pressing back in the target
                // activity does not return here.
                finish();
    }

    private void showPrivacyDialog(Context context) {
        PrivacyDialog privacyDialog = new PrivacyDialog(context);
        privacyDialog.setOnClickListener(new PrivacyDialog.OnClickListener() {
            @Override
            public void onAgree(boolean isChecked) {
                // An unchecked box keeps the dialog open and only shows a toast; nothing is saved.
                if(!isChecked){
                    Toast.makeText(activity,"请勾选用户协议和隐私协议", Toast.LENGTH_LONG).show();
                }else {
                    privacyDialog.dismiss();
                    // Saved before jump, so the next launch skips the dialog even if this jump
                    // throws.
                    PreferenceUtils.setPrefBoolean("is_agree", true);
                    try {
                        jump();
                    } catch (Exception e) {
                        Log.e("hz", "Exception:" + e);
                    }
                }
            }

            @Override
            public void onRefuse() {
                activity.finish();
                // Killing the process after finish ends the whole app, not just this screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onPrivacy() {
                Intent intent = new Intent(activity, WebviewActivity.class);
                String url = MutilChannelPackageUtils.getConfigInfo(activity,"ydUrlConfig","YINSI_URL");
                // A non-empty value from the asset config takes precedence over
                // AppConfig.userYinsiUrl.
                if(url.isEmpty()) {
                    intent.putExtra("url", AppConfig.userYinsiUrl);
                }else {
                    intent.putExtra("url", url);
                }
                activity.startActivityForResult(intent, 2);
            }

            @Override
            public void onProtocol() {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("url", "https://user.example/help/user-agreement.html");
                activity.startActivityForResult(intent, 2);
            }

            @Override
            public void onBackPressed() {
                Log.e("hz","onBackPressed");
            }
        });
        // The cast holds because onCreate passes this activity in.
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
        // The dialog is 90% of the display width; a 1080 px display gives (int)(1080 * 0.9) = 972
        // px. The attributes are set before show.
        p.width = (int) (d.getWidth() * 0.9);
        privacyDialog.getWindow().setAttributes(p);
        privacyDialog.show();
    }
}
