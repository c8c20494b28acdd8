/*
 * A two-button confirmation dialog. Its title, message and button labels are stored by setters
 * before it is shown and are applied in onCreate. onCreate inflates the layout, finds the views,
 * copies every non-null string onto them, and forwards taps on the yes and no buttons to the
 * registered listeners. Because the strings are applied only in onCreate, calling a setter after
 * the dialog has first been created does not change the visible text.
 */
package com.bravitor.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.account.util.ResUtils;

public class BoxDialog extends Dialog {

    private TextView message;
    private TextView titleTV;
    private Button yes;
    private Button no;


    /**
     * 标题
     */
    private String titleStr;
    /**
     * 消息框
     */
    private String messageStr;
    /**
     * 确定按钮文字
     */
    private String yesStr;
    /**
     * 取消按钮文字
     */
    private String noStr;
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;

    public BoxDialog(@NonNull Context context) {
        // The one-argument constructor looks up the custom dialog style by name through ResUtils.
        super(context, ResUtils.getStyle("yd_customDialog"));
    }

    public BoxDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    /**
     * @param noStr             显示的文字
     * @param onNoOnclickListener 监听事件
     */
    public void setNoOnclickListener(String noStr, onNoOnclickListener onNoOnclickListener) {
        // A null label keeps the earlier label, or the layout's default. The listener is replaced
        // even when it is null, and then the button does nothing.
        if (noStr != null) {
            this.noStr = noStr;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    /**
     * @param yesStr             显示的文字
     * @param onYesOnclickListener 监听事件
     */
    public void setYesOnclickListener(String yesStr, onYesOnclickListener onYesOnclickListener) {
        if (yesStr != null) {
            this.yesStr = yesStr;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout("yd_boxdialog"));
        // Tapping outside does not close the dialog. setCancelable is not changed, so the back key
        // can still cancel it.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        yes = (Button) findViewById(ResUtils.getId("yd_dialog_yes"));
        no = (Button) findViewById(ResUtils.getId("yd_dialog_no"));
        titleTV = (TextView) findViewById(ResUtils.getId("yd_dialog_atitle"));
        message = (TextView) findViewById(ResUtils.getId("yd_dialog_message"));
    }

    private void initData() {
        //如果用户自定义了title和message
        if (titleStr != null) {
            titleTV.setText(titleStr);
        }
        if (messageStr != null) {
            message.setText(messageStr);
        }
        //如果设置按钮的文字
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
    }

    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog; a listener has to call dismiss if the
                // dialog should close.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        //设置取消按钮被点击后，向外界提供监听
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * The text is only stored here and reaches the view when onCreate runs initData.
     */
    public void setMessage(String message) {
        this.messageStr = message;
    }

    /**
     * This overload takes a String, so String calls land here rather than in Dialog's
     * setTitle(CharSequence), and the text goes to titleTV instead of the window title.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

}
