package com.bravitor.account.ui;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.listener.YDAccountCallback;

import java.io.Serializable;

/**
 * Base of the login screens. Serializable because LoginServiceProxy puts the current screen into
 * each result message's Bundle under "activity".
 */
public class BaseFragment extends Fragment implements Serializable {

    protected OnLoginFragmentListener onLoginFragmentListener;
    protected YDAccountCallback mYDAccountCallback;
    protected Handler mainHandler;

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }
}
