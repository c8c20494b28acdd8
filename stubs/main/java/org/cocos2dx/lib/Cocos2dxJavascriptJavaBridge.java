// Stand-in for the Cocos2d-x engine's Java-to-JS bridge: no JS engine here; each script is logged and kept in
// scripts, so runs and tests can see what reached the game's JS.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        Log.e("Cocos2dxJavascriptJavaBridge", "evalString " + script);
        scripts.add(script);
    }
}
