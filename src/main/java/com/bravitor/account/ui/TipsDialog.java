/*
 * Shows a message with a close control in a dialog using the yd_customDialog style. The message
 * and the listener are kept in fields and read in onCreate, which runs once, so setMessage has to
 * be called before the dialog is first shown for its text to appear.
 */
package com.bravitor.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bravitor.account.util.ResUtils;

/**
 * A message with a close control; the listener dismisses the dialog.
 */
public class TipsDialog extends Dialog {

    private String messageStr;
    private onNoOnclickListener noOnclickListener;

    public TipsDialog(@NonNull Context context) {
        super(context, ResUtils.getStyle("yd_customDialog"));
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public void setNoOnclickListener(onNoOnclickListener onNoOnclickListener) {
        this.noOnclickListener = onNoOnclickListener;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout("yd_tips_dialog"));
        TextView message = (TextView) findViewById(ResUtils.getId("yd_ui_tips_dialog_message"));
        // A null message leaves the layout's own text in place.
        if (messageStr != null) {
            message.setText(messageStr);
        }
        findViewById(ResUtils.getId("yd_ui_tips_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog never closes itself; with no listener set, the tap does nothing.
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }
}
