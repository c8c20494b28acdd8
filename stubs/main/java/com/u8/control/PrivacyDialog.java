// Stand-in for the u8 framework's privacy consent dialog, built in code: title, text, consent box, agree and
// refuse, links to the user agreement and the privacy policy; Back goes to the listener.
package com.u8.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyDialog extends Dialog {
    private OnClickListener listener;

    public interface OnClickListener {
        void onAgree(boolean isChecked);

        void onRefuse();

        void onPrivacy();

        void onProtocol();

        void onBackPressed();
    }

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        TextView title = new TextView(context);
        title.setText("用户协议和隐私政策");
        title.setTextSize(18);
        root.addView(title);
        TextView text = new TextView(context);
        text.setText("欢迎使用本游戏！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读《用户协议》和《隐私政策》，"
                + "了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述协议。");
        root.addView(text);
        LinearLayout links = new LinearLayout(context);
        links.addView(link(context, "《用户协议》", v -> listener.onProtocol()));
        links.addView(link(context, "《隐私政策》", v -> listener.onPrivacy()));
        root.addView(links);
        CheckBox box = new CheckBox(context);
        box.setText("我已阅读并同意《用户协议》和《隐私政策》");
        root.addView(box);
        LinearLayout buttons = new LinearLayout(context);
        Button refuse = new Button(context);
        refuse.setText("不同意");
        refuse.setOnClickListener(v -> listener.onRefuse());
        Button agree = new Button(context);
        agree.setText("同意");
        agree.setOnClickListener(v -> listener.onAgree(box.isChecked()));
        buttons.addView(refuse, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private static TextView link(Context context, String text, View.OnClickListener onClick) {
        TextView link = new TextView(context);
        link.setText(text);
        link.setTextColor(Color.BLUE);
        link.setPadding(0, 16, 32, 16);
        link.setOnClickListener(onClick);
        return link;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        listener.onBackPressed();
    }
}
