// Stand-in for the carrier one-key sign-in SDK's AuthUIConfig (com.mobile.auth.gatewayauth): keeps what the stand-in auth
// page draws (number style, login button, switch text); the other settings are accepted and ignored.
package com.mobile.auth.gatewayauth;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class AuthUIConfig {
    int numberColor = Color.BLACK;
    int numberSizeDp = 24;
    String logBtnText = "一键登录";
    int logBtnTextColor = Color.WHITE;
    int logBtnTextSizeDp = 18;
    Drawable logBtnBackground;
    String switchAccText = "切换到其他方式";
    int switchAccTextColor = Color.BLUE;

    public static class Builder {
        private final AuthUIConfig c = new AuthUIConfig();

        public Builder setNumberColor(int color) { c.numberColor = color; return this; }
        public Builder setNumberSizeDp(int size) { c.numberSizeDp = size; return this; }
        public Builder setLogBtnText(String text) { c.logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { c.logBtnTextColor = color; return this; }
        public Builder setLogBtnTextSizeDp(int size) { c.logBtnTextSizeDp = size; return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable drawable) { c.logBtnBackground = drawable; return this; }
        public Builder setSwitchAccText(String text) { c.switchAccText = text; return this; }
        public Builder setSwitchAccTextColor(int color) { c.switchAccTextColor = color; return this; }

        /**
         * In the carrier SDK these settings shape the auth page (navigation bar, dialog size,
         * slogan, logo, offsets, button size, check box, privacy links); in this stub each setter
         * drops its argument and returns the builder, so none of them changes what is drawn.
         */
        public Builder setNavHidden(boolean hidden) { return this; }
        public Builder setNavReturnHidden(boolean hidden) { return this; }
        public Builder setStatusBarHidden(boolean hidden) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setDialogWidth(int width) { return this; }
        public Builder setDialogHeight(int height) { return this; }
        public Builder setSloganHidden(boolean hidden) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setSwitchOffsetY(int offset) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setPrivacyBefore(String text) { return this; }
        public Builder setPrivacyOffsetY_B(int offset) { return this; }
        public Builder setCheckBoxHeight(int height) { return this; }
        public Builder setCheckBoxWidth(int width) { return this; }
        public Builder setUncheckedImgDrawable(Drawable drawable) { return this; }
        public Builder setCheckedImgDrawable(Drawable drawable) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }

        public AuthUIConfig create() {
            return c;
        }
    }
}
