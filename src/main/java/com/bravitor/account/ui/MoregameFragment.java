/*
 * Shows the more-games layout. Its back button asks the host, through the listener set by
 * setOnLoginFragmentListener, to show a new LoginFragment. newInstance stores the orientation in
 * the arguments.
 */
package com.bravitor.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.util.ResUtils;

/**
 * The more-games page, with a way back to the login screen.
 */
public class MoregameFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getLayout("yd_moregame_fragment"), container, false);
        rootView.findViewById(ResUtils.getId("yd_ui_moregame_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is inherited from BaseFragment and must be set before the tap, or this
                // call throws NullPointerException.
                onLoginFragmentListener.startFragment(new LoginFragment());
            }
        });
        return rootView;
    }

    public static MoregameFragment newInstance(int orientation) {
        MoregameFragment fragment = new MoregameFragment();
        Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener) {
        this.onLoginFragmentListener = onLoginFragmentListener;
    }
}
