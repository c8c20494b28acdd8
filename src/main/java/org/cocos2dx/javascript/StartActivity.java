/*
 * Launch step that only opens AppActivity and then finishes itself at once, so it does not stay on
 * the back stack.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("YDSDK", "------------------- StartActivity");

        Intent intent = new Intent(StartActivity.this, AppActivity.class);
        startActivity(intent);
        finish();
    }
}
