// Stand-in for the MSA OAID device-id SDK (com.bun.miitmdid) that MiitHelper asks for the OAID.
// Gives the device's ANDROID_ID as the OAID, or, when the device has none, a stable id kept in the
// app's own storage.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class OaidProvider {

    public interface Callback {
        void onOaid(String oaid);
    }

    public static void requestOaid(Context context, Callback callback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("oaid_stub", Context.MODE_PRIVATE);
            id = sp.getString("device_id", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).commit();
            }
        }
        callback.onOaid(id);
    }
}
