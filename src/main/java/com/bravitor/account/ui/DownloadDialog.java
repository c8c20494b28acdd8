/*
 * An update dialog with two button modes, chosen by updateSwitch, and a downloading label that
 * takes the buttons' place once a download starts. onCreate inflates the layout, shows either the
 * single yes button or the two-button row, hides the label, and applies any title and message set
 * beforehand. Tapping yes or ok calls the yes listener and swaps that control for the label.
 * setDownloadProgress then updates the label's text, and tapping the label calls the install
 * listener. setDownloadProgress, setUnClose and reSetTitle write to views that are looked up only
 * in onCreate, so they need the dialog to have been created first.
 */
package com.bravitor.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.account.util.ResUtils;

public class DownloadDialog extends Dialog {
    private TextView message;
    private LinearLayout yd_twobutton_layout;
    private TextView yd_downloading;
    private TextView titleTV;
    private Button yes;
    private Button close;
    private Button ok;

    private String titleStr;
    private String messageStr;

    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private onInstallListener installOnclickListener;
    private int updateSwitch;

    /**
     * updateSwitch 1 selects the single "yes" button; any other value selects the two-button row.
     */
    public DownloadDialog(@NonNull Context context,int updateSwitch) {
        super(context, ResUtils.getStyle("yd_customDialog"));
        this.updateSwitch = updateSwitch;
    }

    /**
     * Leaves updateSwitch at 0, which selects the two-button row, and uses the default dialog theme.
     */
    public DownloadDialog(@NonNull Context context) {
        super(context);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onInstallListener {
        void onInstallOnclick();
    }

    public void setNoOnclickListener(onNoOnclickListener onNoOnclickListener) {

        this.noOnclickListener = onNoOnclickListener;
    }

    public void setYesOnclickListener(onYesOnclickListener onYesOnclickListener) {

        this.yesOnclickListener = onYesOnclickListener;
    }

    public void setOnInstallListener(onInstallListener onInstallListener) {
        this.installOnclickListener = onInstallListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout("yd_download"));
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        close = (Button) findViewById(ResUtils.getId("yd_download_dialog_close"));
        yes = (Button) findViewById(ResUtils.getId("yd_download_dialog_yes"));
        yd_twobutton_layout = (LinearLayout) findViewById(ResUtils.getId("yd_twobutton_layout"));
        // Hidden controls use INVISIBLE, so they keep their space in the layout.
        if (updateSwitch == 1){
            yd_twobutton_layout.setVisibility(View.INVISIBLE);
        }else {
            yes.setVisibility(View.INVISIBLE);
        }
        // Neither outside touches nor the back key dismiss the dialog, and none of the handlers
        // here dismisses it either.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ok = (Button) findViewById(ResUtils.getId("yd_download_dialog_ok"));
        yd_downloading = (TextView) findViewById(ResUtils.getId("yd_downloading"));
        yd_downloading.setVisibility(View.INVISIBLE);
        titleTV = (TextView) findViewById(ResUtils.getId("yd_download_dialog_atitle"));
        message = (TextView) findViewById(ResUtils.getId("yd_download_dialog_message"));
        // Lets a long message scroll inside its own TextView.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    private void initData() {
        //如果用户自定义了title和message
        if (titleStr != null) {
            titleTV.setText(titleStr);
        }
        if (messageStr != null) {
            message.setText(messageStr);
        }
    }

    private void initEvent() {
        //取消按钮被点击后，向外界提供监听
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button only notifies the listener; it does not dismiss the dialog.
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
        //确定按钮被点击后，向外界提供监听
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The swap happens only when a yes listener is set. Without one, the tap does
                // nothing and the button stays visible.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                    yes.setVisibility(View.INVISIBLE);
                    yd_downloading.setVisibility(View.VISIBLE);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ok reuses the yes listener, so both modes start the same action. Here the whole
                // two-button row is hidden, not a single button.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                    yd_twobutton_layout.setVisibility(View.INVISIBLE);
                    yd_downloading.setVisibility(View.VISIBLE);
                }
            }
        });
        // The label stays invisible until a yes or ok tap with a listener set reveals it.
        yd_downloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installOnclickListener != null) {
                    installOnclickListener.onInstallOnclick();
                }
            }
        });
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    /**
     * Sets the downloading label's text directly; there is no stored copy that onCreate would
     * apply.
     */
    public void setDownloadProgress(String progress) {
        this.yd_downloading.setText(progress);
    }

    public void setUnClose() {
        close.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike setTitle, which stores text for onCreate, this writes to the view at once.
     */
    public void reSetTitle(String title) {
        this.titleTV.setText(title);
    }

}
