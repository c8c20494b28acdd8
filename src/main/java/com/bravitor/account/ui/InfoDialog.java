/*
 * Values set before the first show reach the views in onCreate, which Dialog runs on that first
 * show. When the message or yes text stays null, the layout's own text is kept.
 */
package com.bravitor.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.account.util.ResUtils;

/**
 * Notice with a confirm button and a tips link. Texts and listeners are kept in fields and reach
 * the views in onCreate; the listeners dismiss the dialog themselves.
 */
public class InfoDialog extends Dialog {

    private String messageStr;
    private String yesStr;
    private onYesOnclickListener yesOnclickListener;
    private onTipOnclickListener tipOnclickListener;

    public InfoDialog(@NonNull Context context) {
        // Built with the dialog style that ResUtils looks up by name.
        super(context, ResUtils.getStyle("yd_customDialog"));
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onTipOnclickListener {
        void onTipOnclick();
    }

    /**
     * A null text keeps the earlier button text and replaces only the listener.
     */
    public void setYesOnclickListener(String yesStr, onYesOnclickListener onYesOnclickListener) {
        if (yesStr != null) {
            this.yesStr = yesStr;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public void setTipOnclickListener(onTipOnclickListener onTipOnclickListener) {
        this.tipOnclickListener = onTipOnclickListener;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout("yd_info_dialog"));
        TextView message = (TextView) findViewById(ResUtils.getId("yd_ui_info_dialog_message"));
        Button yes = (Button) findViewById(ResUtils.getId("yd_ui_info_dialog_yes"));
        TextView tip = (TextView) findViewById(ResUtils.getId("yd_ui_info_dialog_tip"));
        if (messageStr != null) {
            message.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, and nothing here dismisses the dialog.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipOnclickListener != null) {
                    tipOnclickListener.onTipOnclick();
                }
            }
        });
    }
}
