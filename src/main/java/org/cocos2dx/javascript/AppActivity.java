/*
 * Hosts the Cocos2d-x game and relays Android lifecycle and result callbacks to the YDSDK
 * singleton, so the account and ad SDK tracks the activity's state. onCreate hands this activity
 * to GameMessage and YDSDK.init, and later YDSDK calls rely on that. The Back key does not close
 * the activity through super; it asks the SDK to exit and then shows the banner again.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.javascript.gamemessage.GameMessage;
import org.cocos2dx.javascript.util.XLog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    AppActivity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YDSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        XLog.d("onBackPressed");
        YDSDK.getInstance().exit();
        YDSDK.getInstance().showBanner();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        GameMessage.getInstance().init(this);

        // GameMessage is set up first because the YDSDK callbacks registered here report results
        // to the game through GameMessage.javaCallJs.
        YDSDK.getInstance().init(this);

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Asks for an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an activity at the root of its task tears down the SDK; an instance started on top
        // of another one returns here and leaves the banner and account state in place.
        if (!isTaskRoot()) {
            return;
        }
        YDSDK.getInstance().onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YDSDK.getInstance().onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        YDSDK.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to YDSDK alone.
        YDSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YDSDK.getInstance().onRestart();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YDSDK.getInstance().onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        // The SDK hears of the start before super.onStart runs, whereas the other hooks here call
        // super first.
        YDSDK.getInstance().onStart();

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YDSDK.getInstance().onStop();

    }
}
