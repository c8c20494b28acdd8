/*
 * Base activity for the package: onCreate calls super, then initView, initData and initEvent in
 * that order, so views exist before data loads and listeners are wired.
 */
package com.bravitor.account.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();
}
