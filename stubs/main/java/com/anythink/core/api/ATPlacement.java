// Stand-in helper shared by the TopOn ad stand-ins (not a TopOn class): one placement's ready state. Load and
// show callbacks are posted to the main looper, since callers set their listener after load().
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.function.Consumer;

public class ATPlacement {
    private final String placementId;
    private boolean ready;

    public ATPlacement(String placementId) {
        this.placementId = placementId;
    }

    /** The ad becomes ready, unless ATSDK.init had no app id or the placement id is empty. */
    public void load(Runnable loaded, Consumer<AdError> failed) {
        final boolean ok = !TextUtils.isEmpty(ATSDK.appId) && !TextUtils.isEmpty(placementId);
        post(() -> {
            log(ok ? "loaded" : "load failed");
            if (ok) {
                ready = true;
                loaded.run();
            } else {
                failed.accept(new AdError("no ad for placement " + placementId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Uses up the ready ad and plays the callbacks in order. */
    @SafeVarargs
    public final void show(Consumer<ATAdInfo>... callbacks) {
        if (!ready) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        post(() -> {
            log("shown");
            for (Consumer<ATAdInfo> callback : callbacks) {
                callback.accept(info);
            }
        });
    }

    private void log(String event) {
        if (ATSDK.logDebug) {
            Log.d("ATSDK", placementId + " " + event);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
