/*
 * Host of the login screens; MoregameFragment's back button calls startFragment.
 */
package com.bravitor.account.listener;

import android.support.v4.app.Fragment;

public interface OnLoginFragmentListener {
    void startFragment(Fragment fragment);

    void exit(boolean easeOut);
}
