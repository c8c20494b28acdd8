// Stand-in for the carrier one-key sign-in SDK's AbstractPnsViewDelegate (com.mobile.auth.gatewayauth.ui): told when the
// layout registered with AuthRegisterXmlConfig is inflated into the auth page, and finds views in that layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
