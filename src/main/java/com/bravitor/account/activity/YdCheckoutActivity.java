/*
 * Runs a checkout screen that checks the launch extras, fetches the payment channels and user
 * coupons from the server, and lets the user pick one channel and at most one coupon. It then
 * submits the order and hands payment to a web page or an external VIEW intent. Results come back
 * by three routes: onActivityResult, a broadcast carrying WX_* statuses, and delayed order-status
 * polls run through queryHandler and glWXHandler. Each route ends in sendCallbackMessage, which
 * posts to mHandler. The static dialog, dialogHandler and ctx are set in onCreate and cleared in
 * onDestroy, and poll counts persist in the "pay_order" preference JSON keyed by trade number.
 */
package com.bravitor.account.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.account.YDAccount;
import com.bravitor.account.net.HttpResponseHandler;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.ui.InfoDialog;
import com.bravitor.account.ui.TipsDialog;
import com.bravitor.account.ui.WebViewJsFunction;
import com.bravitor.account.util.AmountUtils;
import com.bravitor.account.util.DimenUtils;
import com.bravitor.account.util.PayResult;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that serves as the checkout; it listens for clicks on the agreement text through its
 * own onClick.
 */
public class YdCheckoutActivity extends Activity implements View.OnClickListener {

    private LinearLayout yd_pay_coupon_pop;
    private TextView yd_pay_coupon;
    private LinearLayout yd_pay_coupon_linearLayout;
    private PopupWindow popupWindow;
    private ListView listview;
    /**
     * Coupon array from the channel-list response. initView appends a zero-amount entry at its
     * end, and CouponAdapter rows and coupon click positions index this same array.
     */
    private JSONArray userCoupons;
    private TextView yd_pay_dis;
    private TextView yd_pay_discount;

    /**
     * Equals the msg.what value that sendCallbackMessage uses, so mHandler's case matches every
     * callback it posts.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int REQ_PAY_ZFB = 2;
    /**
     * Shares the value 2 with REQ_PAY_ZFB without clashing, since REQ_AGREE is compared with
     * resultCode and REQ_PAY_ZFB with requestCode.
     */
    private static final int REQ_AGREE = 2;
    /**
     * Request codes are distinct powers of two; codeToPayWayName names only ZFB, WX, QQ and CUP,
     * and any other code gets "".
     */
    private static final int REQ_PAY_WX = 4;
    private static final int REQ_PAY_QQ = 8;
    private static final int REQ_PAY_CUP = 16;
    private static final int REQ_PAY_WX_NATIVE_ACTIVITY = 32;
    private static final int REQ_PAY_WX_GL = 64;
    /**
     * Status code of the last channel-list response, kept so that noticeDialog's dismiss listener
     * can test it for 805 later.
     */
    private int code;
    /**
     * Static so the static dialogHandler can reach it; it is built on the current activity and set
     * to null in onDestroy.
     */
    private static ProgressDialog dialog = null;

    private static Handler dialogHandler = null;

    private static Handler queryHandler = null;

    private TextView titleTv;
    private Button payButton;
    private ListView paylist;
    private String orderId;
    private String orderName;
    private String userId;
    private String productNo;
    private String userpara;
    private TextView priceTv;
    private TextView orderNameTv;
    private TextView noticeTv;
    private String callbackUrl = "";
    /**
     * Starts as the intent's "price" extra, which is used for the channel request, and is then
     * replaced by the server's amount; submitOrder and every callback send this value.
     */
    private int price = 0;
    /**
     * JSON text of the selected coupon, or "" when none is chosen or no coupons exist; passed
     * unchanged to submitOrder.
     */
    private String coupon = "";
    private MyAdapter adapter;
    private String channel;

    /**
     * Latest activity instance, cast to Activity by dialogHandler to check isFinishing before
     * touching the dialog.
     */
    private static Context ctx;

    /**
     * Code of the selected channel, set by the MyAdapter constructor and by row clicks, and saved
     * to "pay_pcode" on pay so the next checkout preselects it.
     */
    private String pcode;

    private long lastClickTime = 0;

    /**
     * Handles one order returned by a status poll, always labelled with the WeChat name. Status 0
     * reports 6001 and may schedule another poll; status 1 reports 9000 and deletes the stored
     * count; status 2 reports 7000; any other status does nothing.
     */
    public void dealWithPayResult(JSONObject orderObj) {
        int status = orderObj.optInt("status");
        String tradeId = orderObj.optString("outTradeNo");
        int needCallBall = orderObj.optInt("needCallBall"); // 是否需要信息上报
        int price = orderObj.optInt("amount");

        if (status == 0) {
            sendCallbackMessage("6001",
                    codeToPayWayName(REQ_PAY_WX));
            // 未完成支付，按已查询次数延时再次查询
            JSONObject objResult = null;
            // The stored count starts at 1 when onActivityResult schedules its 10 s poll. Count 1
            // leads to a poll 30 s later, count 2 to one 2 min later, and count 3 schedules
            // nothing, so there are at most three polls.
            String str = PreferenceUtils.getPrefString(
                    "pay_order", "{}");
            try {
                objResult = new JSONObject(str);
                // getInt throws when tradeId has no entry, for example after deleteOrder, and the
                // catch below then ends the chain without rescheduling.
                int queryNum = objResult.getInt(tradeId);

                // tradeId travels in msg.obj, and queryHandler casts it back to String.
                Message msg = new Message();
                msg.obj = tradeId;
                if (queryNum == 1) {
                    PreferenceUtils.setPrefJson(
                            "pay_order", tradeId,
                            queryNum + 1);
                    queryHandler.sendMessageDelayed(msg, 30000);
                    Log.e("hz", "Query sendMessageDelayed 30000 :" + tradeId);
                } else if (queryNum == 2) {
                    PreferenceUtils.setPrefJson(
                            "pay_order", tradeId,
                            queryNum + 1);
                    queryHandler.sendMessageDelayed(msg, 2 * 60 * 1000);
                    Log.e("hz", "Query sendMessageDelayed 120000 :" + tradeId);
                }
            } catch (Exception e) {
                Log.e("hz", "dealWithPayResult error :" + e);
            }
        } else if (status == 1) {
            // 支付成功
            sendCallbackMessage("9000", codeToPayWayName(REQ_PAY_WX));

            // 金额单位分
            if (needCallBall == 1) {
                try {
                    // The amount is passed in the server's integer units, while the log below
                    // scales it by 0.01; for example 1999 is logged as 19.99.
                    MediaInterface.mediaPay(price);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("hz", "Tracking.setPayment price = " + ((float) (price * 0.01)));
            }

            // Dropping the key makes any later lookup for this trade fail at getInt, so no further
            // polls follow.
            deleteOrder(tradeId);
        } else if (status == 2) {
            sendCallbackMessage("7000",
                    codeToPayWayName(REQ_PAY_WX));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before initView calls setContentView.
        this.setFullScreen();
        // Must run before any ResUtils lookup below, because every resource id in this class is
        // resolved through it.
        ResUtils.setPkgName(this,"com.bravitor.pay");
        ctx = this;
        // Preferences are read later by MyAdapter's constructor and by the poll logic, so they
        // must be initialised here first.
        PreferenceUtils.initPreferenceUtils(ctx); // 初始化preferenceUtils
        // Both early exits finish before the dialog, the handlers and the receiver exist, which is
        // why onDestroy tolerates an unregistered receiver and null fields.
        if (!YdPay.checkSdkInit()) {
            Toast.makeText(this,
                    ResUtils.getString("ydpay_launch_checkout_failure_init_notice"),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (!checkExtra()) {
            Toast.makeText(this,
                    ResUtils.getString("ydpay_launch_checkout_failure_param_notice"),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Created before initDialogHandler so that the what=1 message sent from
        // getAllChannelListener.onStart finds a non-null dialog.
        dialog = new ProgressDialog(ctx);
        // 初始化handler
        initDialogHandler();

        // 初始化queryHandler
        initResultQueryHandler();

        Log.e("hz", "getAllPayWay");

        try {
            // The price sent here is the intent value; onSuccess then overwrites the field with
            // the server's amount.
            YdPayHttpUsage.getAllPayWay(YdPay.APPID, productNo, price,
                    YdPay.DEVELOPER_KEY, getAllChannelListener);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 注册广播，接收支付结果回调
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravitor.account.activity.YdCheckoutActivity.action");
        // On TIRAMISU and later, an export flag is passed and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out; older releases take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.payResultBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.payResultBroadcastReciver, intentFilter);
        }
    }

    // 设置成全屏的
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private BroadcastReceiver payResultBroadcastReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps WX_OK, WX_FAIL and WX_CANCEL to 9000, 7000 and 6001, labelled with code 4
            // (REQ_PAY_WX); any other value is ignored.
            if (intent.getAction().equals("com.bravitor.account.activity.YdCheckoutActivity.action")) {
                String resultStatus = intent.getStringExtra("PAY_RESULT");
                if (resultStatus.equals("WX_OK")) {
                    sendCallbackMessage("9000", codeToPayWayName(4));
                } else if (resultStatus.equals("WX_FAIL")) {
                    sendCallbackMessage("7000", codeToPayWayName(4));
                } else if (resultStatus.equals("WX_CANCEL")) {
                    sendCallbackMessage("6001", codeToPayWayName(4));
                }
            }
        }
    };

    // 获取所有的渠道数据列表
    HttpResponseHandler getAllChannelListener = new HttpResponseHandler(
            Looper.getMainLooper()) {

        @Override
        public void onStart() {
            // Posts what=1 with the launching text to show the progress dialog; the null check
            // covers the case where onDestroy has already cleared the handler.
            if (dialogHandler != null) {
                Message msg = dialogHandler.obtainMessage();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("dialogMsg", getString(ResUtils.getString("ydpay_checkout_launching_notice")));
                msg.setData(bundle);
                dialogHandler.sendMessage(msg);
            }

        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // Stored on the field rather than a local so that noticeDialog's dismiss listener
                // can read it afterwards.
                code = responseObj.getInt("statusCode");
                if (code == 200) { // 获取通道列表成功
                    price = responseObj.optInt("amount");
                    // A zero or negative amount is treated like a failed request, so the checkout
                    // shows a toast and closes.
                    if (price <= 0) {
                        onFailure(code);
                        return;
                    }
                    // JSON array text of channels, parsed later by buildData when initView builds
                    // the list.
                    channel = responseObj.getString("content");
                    if (responseObj.has("userCoupons")) {
                        userCoupons = responseObj.getJSONArray("userCoupons");
                        Log.e("hz", "userCoupons : " + userCoupons.toString());
                    }
                    // Runs only after price, channel and userCoupons are set, because the view
                    // setup reads all three.
                    initView();
                } else {
                    // 获取渠道错误 显示提示
                    String msg = responseObj.getString("statusInfo");
                    // When statusInfo is empty no dialog appears, and the activity stays open
                    // without a layout.
                    if (!TextUtils.isEmpty(msg)) {
                        noticeDialog(msg);
                    }
                }
            } catch (Exception e) {
                // 解析失败时提示并关闭收银台
                onFailure(code);
            } finally {
                // Dismisses the progress dialog on every outcome. The onFailure path sends the
                // dismiss message twice, which is harmless because the handler checks isShowing.
                if (dialogHandler != null) {
                    dialogHandler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void onFailure(int ydPayErrorCode) {
            // The error code is ignored; the user sees a toast and the checkout finishes.
            Toast.makeText(ctx, ResUtils.getString("ydpay_launch_checkout_failure_notice"), Toast.LENGTH_SHORT).show();
            if (dialogHandler != null) {
                dialogHandler.sendEmptyMessage(0);
            }
            finish();
        }
    };

    /**
     * Any dismissal, whether by the button or by an outside touch, finishes the activity, and when
     * the last status code was 805 it also calls YDAccount's goRealName.
     */
    public void noticeDialog(String message) {

        final InfoDialog myDialog = new InfoDialog(ctx);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//消除边框


        myDialog.setMessage(message);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setYesOnclickListener("确  认", new InfoDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                myDialog.dismiss();
            }
        });
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                if (code == 805) {  //实名认证
                    YDAccount.getInstance().goRealName(null);
                }
            }
        });
        myDialog.setTipOnclickListener(new InfoDialog.onTipOnclickListener() {
            @Override
            public void onTipOnclick() {
                // Opens a TipsDialog on top of the info dialog; closing it leaves the info dialog
                // showing.
                showTipDialog(ctx.getResources().getString(ResUtils.getString("yd_realname_notice")));
            }
        });
        myDialog.show();

    }

    public void showTipDialog(String message) {

        final TipsDialog myDialog = new TipsDialog(ctx);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//消除边框
        myDialog.setMessage(message);
        myDialog.setNoOnclickListener(new TipsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }


    /**
     * 设置视图部分
     */
    private void initView() {
        // The layout is set only here, after the channel list has loaded, so no view exists before
        // a successful response.
        setContentView(ResUtils.getLayout("yd_pay"));


        titleTv = (TextView) findViewById(ResUtils.getId("yd_pay_title"));
        payButton = (Button) findViewById(ResUtils.getId("yd_pay_button"));

        priceTv = (TextView) findViewById(ResUtils.getId("yd_pay_order_price"));
        yd_pay_discount = (TextView) findViewById(ResUtils.getId("yd_pay_discount"));


        try {
            // The whole price in integer units is converted for display; if the conversion throws,
            // a fallback text is shown instead.
            String priceYuan = AmountUtils.changeF2Y(Long.valueOf(price));
            priceTv.setText(priceYuan + getString(ResUtils.getString("ydpay_rmb_unit")));
        } catch (Exception e) {
            priceTv.setText(ResUtils.getString("ydpay_rmb_exception_notice"));
        }

        orderNameTv = (TextView) findViewById(ResUtils.getId("yd_pay_order_name"));
        orderNameTv.setText(orderName + "");

        noticeTv = (TextView) findViewById(ResUtils.getId("yd_pay_agreement_info"));
        noticeTv.setOnClickListener(this);
        // Parses the channel string into the array behind the pay list; buildData returns null if
        // the parse fails.
        JSONArray data = buildData();
        paylist = (ListView) findViewById(ResUtils.getId("yd_pay_list"));
        adapter = new MyAdapter(this, data);
        paylist.setAdapter(adapter);
        //设置item的监听事件
        paylist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //首先循环遍历boolean数组。把所有的boolean值赋值为false.
                for (int i = 0; i < adapter.stateCheckedMap.size(); i++) {
                    adapter.stateCheckedMap.append(i, false);
                }
                //将当前点击的item的map值变为true.
                adapter.stateCheckedMap.append(position, true);
                try {


                    JSONObject channelObj = adapter.adata.getJSONObject(position);
                    // If the row has no pcode, the check mark still moves but pcode keeps its
                    // earlier value.
                    pcode = channelObj.getString("pcode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //刷新数据列表.
                adapter.notifyDataSetChanged();

            }
        });
        // CouponAdapter ignores its array argument and reads the userCoupons field at call time,
        // so it also shows the entry appended below.
        final CouponAdapter adp = new CouponAdapter(this, userCoupons);


        // Inflated on its own rather than found in the layout, because it becomes the popup's
        // content view.
        listview = (ListView) LayoutInflater.from(this).inflate(
                ResUtils.getLayout("yd_pop_view"), null);
        yd_pay_coupon = (TextView) findViewById(ResUtils.getId("yd_pay_coupon"));  //弹窗body文字
        yd_pay_dis = (TextView) findViewById(ResUtils.getId("yd_pay_dis"));  //可用优惠
        yd_pay_coupon_pop = (LinearLayout) findViewById(ResUtils.getId("yd_pay_coupon_pop"));

        yd_pay_coupon_linearLayout = (LinearLayout) findViewById(ResUtils.getId("yd_pay_coupon_linearLayout"));  //弹窗父容器

        // The coupon UI is wired only when at least one coupon arrived; otherwise coupon stays ""
        // and the full price is shown.
        if (userCoupons != null && userCoupons.length() > 0) {
            JSONObject noCoupon = new JSONObject();
            try {

                noCoupon.put("couponName", "不使用券");
                noCoupon.put("couponAmount", 0);
                noCoupon.put("couponShow", "");
                noCoupon.put("uidKey", "");
                // Appended at the end, so the first server coupon stays at index 0 and is
                // preselected below.
                userCoupons.put(noCoupon);

            } catch (Exception e) {
                priceTv.setText(ResUtils.getString("ydpay_rmb_exception_notice"));
            }

            yd_pay_dis.setText("可用优惠");
            try {
                yd_pay_coupon.setText(userCoupons.getJSONObject(0).getString("couponName"));
                yd_pay_discount.setText(userCoupons.getJSONObject(0).getString("couponShow"));
                // The first coupon is preselected and the shown price becomes price minus
                // couponAmount; for example 1000 minus 300 passes 700 to changeF2Y.
                coupon = userCoupons.getJSONObject(0).toString();
                String priceYuan = AmountUtils.changeF2Y(Long.valueOf((price - userCoupons.getJSONObject(0).getInt("couponAmount"))));
                priceTv.setText(priceYuan + getString(ResUtils.getString("ydpay_rmb_unit")));
            } catch (Exception e) {
                priceTv.setText(ResUtils.getString("ydpay_rmb_exception_notice"));
            }

            // Only logs the row and its position; returning false leaves the event unconsumed.
            listview.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("hz", "setOnItemLongClickListener : " + position);
                    Log.e("hz", "setOnItemLongClickListener x: " + view.getX());
                    Log.e("hz", "setOnItemLongClickListener y: " + view.getY());
                    view.getX();

                    return false;
                }
            });

            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("hz", "setOnItemClickListener : " + position);
                    // CouponAdapter.getItem returns the coupon name, which becomes the label of
                    // the collapsed coupon field.
                    String text = listview.getAdapter().getItem(position).toString();

                    if (userCoupons != null && userCoupons.length() > 0) {
                        try {
                            // A couponAmount of 0, as on the appended "no coupon" entry, clears
                            // coupon, so submitOrder gets "".
                            if (userCoupons.getJSONObject(position).getInt("couponAmount") == 0) {
                                coupon = "";
                            } else {
                                coupon = userCoupons.getJSONObject(position).toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    yd_pay_coupon.setText(text);
                    try {
                        String priceYuan = AmountUtils.changeF2Y(Long.valueOf((price - userCoupons.getJSONObject(position).getInt("couponAmount"))));
                        priceTv.setText(priceYuan + getString(ResUtils.getString("ydpay_rmb_unit")));
                        yd_pay_discount.setText(userCoupons.getJSONObject(position).getString("couponShow"));
                    } catch (Exception e) {
                        priceTv.setText(ResUtils.getString("ydpay_rmb_exception_notice"));
                    }
                    // Safe to call here, because the rows are only reachable while the popup built
                    // in the click handler below is showing.
                    popupWindow.dismiss();

                }
            });

            yd_pay_coupon_pop.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter and styling are reapplied each time, before the open/close
                    // decision.
                    listview.setAdapter(adp);
                    listview.setBackgroundColor(Color.TRANSPARENT);
                    listview.setVisibility(View.VISIBLE);
                    listview.setSelector(ResUtils.getColor("yd_gray"));
                    listview.setDivider(null);
                    listview.setVerticalScrollBarEnabled(true);
                    listview.setPadding(1, 1, 1, 1);

                    // Clicking while the popup is showing closes it, so the field toggles the
                    // popup.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return;
                    } else {
                        popupWindow = new PopupWindow(YdCheckoutActivity.this);
                        // Matches the width of the coupon container and uses a fixed height of 100
                        // dp converted with DimenUtils.
                        popupWindow.setWidth(yd_pay_coupon_linearLayout.getWidth());
                        popupWindow.setHeight(DimenUtils.dp2px(WebViewJsFunction.mContext, 100));
                        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtils.getDrawable("yd_leftlist_bg")));

                        popupWindow.setContentView(listview);

                        // Outside touches and focus let the popup close on a tap outside it or on
                        // the back key.
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.update();
                        popupWindow.setTouchable(true);
                        popupWindow.setFocusable(true);
                        popupWindow.showAsDropDown(yd_pay_coupon_linearLayout, 0, 0);
                    }
                }
            });
        }


        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sends the full price, not the discounted one, together with the selected
                    // coupon JSON and the current pcode.
                    YdPayHttpUsage.submitOrder(YdPay.APPID, YdPay.DEVELOPER_KEY, orderId, userId, productNo, orderName, price + "", pcode,
                            userpara, coupon, callbackUrl, submitOrderHandler);

                    // 保存选中项
                    PreferenceUtils.setPrefString("pay_pcode", pcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 根据支付方式代码选择图标
     *
     * @param payCode 支付方式代码
     * @return 图标资源id，未知代码返回-1
     */
    private int selectImage(String payCode) {
        // Matching ignores case, so "z" and "Z" both give the same icon; getView turns the -1
        // result into an exception.
        if (payCode.equalsIgnoreCase("Z")) return ResUtils.getDrawable("ydpay_alipay");
        if (payCode.equalsIgnoreCase("W")) return ResUtils.getDrawable("ydpay_wechatpay");
        if (payCode.equalsIgnoreCase("U")) return ResUtils.getDrawable("ydpay_app");
        if (payCode.equalsIgnoreCase("B")) return ResUtils.getDrawable("ydpay_bankpay");
        if (payCode.equalsIgnoreCase("Q")) return ResUtils.getDrawable("ydpay_qqpay");
        if (payCode.equalsIgnoreCase("C")) return ResUtils.getDrawable("ydpay_czkpay");
        return -1;
    }

    private JSONArray buildData() {
        try {
            // Returns null when channel is not a valid JSON array.
            return new JSONArray(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires orderId, orderName, userId and productNo to be non-empty. A missing price defaults
     * to 0 and passes, while a negative price fails. userpara may be null, and callbackUrl keeps
     * "" when absent.
     */
    private boolean checkExtra() {

        Intent intent = getIntent();

        orderId = intent.getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }

        orderName = intent.getStringExtra("orderName");
        if (TextUtils.isEmpty(orderName)) {
            return false;
        }

        userId = intent.getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        productNo = intent.getStringExtra("productNo");
        if (TextUtils.isEmpty(productNo)) {
            return false;
        }

        price = intent.getIntExtra("price", 0);
        if (price < 0) {
            return false;
        }

        userpara = intent.getStringExtra("userpara");

        // Checked with hasExtra so the "" default survives when no callbackUrl is supplied.
        if (intent.hasExtra("callbackUrl")) {
            callbackUrl = intent.getStringExtra("callbackUrl");
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        // Only the agreement text registers this activity as its click listener, so every other id
        // is ignored.
        if (v.getId() == ResUtils.getId("yd_pay_agreement_info")) {
            Intent intent = new Intent(this, YdWebPayActivity.class);
            intent.putExtra("action", "agreement");
            intent.putExtra("url", "https://user.pay-sdk.example/help/payment-agreement.html");
            startActivity(intent);
        }
    }


    /**
     * Backs the channel list with the parsed array and a single-selection map; the row click
     * listener in initView changes stateCheckedMap and reads adata directly.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * One holder field is shared across getView calls and is overwritten on each call.
         */
        ViewHolder holder;
        JSONArray adata = null;
        private boolean isShowCheckBox = false;
        //用map集合来保存状态值  用来保存checkBox的选中状态
        private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();

        private Context mContext;

        /**
         * When a saved pcode exists, only the matching row is checked; otherwise row 0 is. For
         * example, saved "W" with rows [Z, W] checks row 1 and sets pcode to "W".
         */
        public MyAdapter(Context ctx, JSONArray data) {
            adata = data;
            mContext = ctx;
            // 初始化选中项：优先上次选择的支付方式，否则默认选中第一项
            for (int i = 0; i < adata.length(); i++) {
                try {
                    JSONObject channelObj = adata.getJSONObject(i);
                    String itemPcode = channelObj.getString("pcode");
                    // The same saved value is read again for each row.
                    String prefPcode = PreferenceUtils.getPrefString("pay_pcode", "");
                    if (!TextUtils.isEmpty(prefPcode)) {
                        if (prefPcode.equals(itemPcode)) {
                            pcode = itemPcode;
                            stateCheckedMap.append(i, true);
                        } else {
                            stateCheckedMap.append(i, false);
                        }
                    } else {
                        if (i == 0) {
                            pcode = itemPcode;
                            stateCheckedMap.append(i, true);
                        } else {
                            stateCheckedMap.append(i, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 上次的支付方式不在列表中时默认选中第一项
            if (pcode == null && adata.length() > 0) {
                pcode = adata.optJSONObject(0).optString("pcode");
                stateCheckedMap.put(0, true);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse their holder through the view tag, but the child views are
            // looked up again on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext,
                        ResUtils.getLayout("ydpay_item_checkout_channel"), null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imgIv = (ImageView) convertView
                    .findViewById(ResUtils.getId("yd_pay_channel_item_icon"));
            holder.nameTv = (TextView) convertView
                    .findViewById(ResUtils.getId("yd_pay_channel_item_name"));
            holder.checkBox = (CheckBox) convertView
                    .findViewById(ResUtils.getId("yd_pay_right_checkbox"));

            // 判断是否为选中状态
            if (stateCheckedMap.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            try {
                JSONObject channelObj = adata.getJSONObject(position);
                holder.payCode = channelObj.getString("pcode");
                int resId = selectImage(holder.payCode);
                // Throwing skips both the icon and the name for that row, and the exception is
                // only logged.
                if (resId == -1) {
                    throw new Exception(getString(ResUtils.getString("ydpay_launch_checkout_failure_pic")));
                }
                holder.imgIv.setBackgroundResource(resId);
                holder.nameTv.setText(channelObj.getString("name"));
                holder.nameTv.setTextColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return adata.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null because the row click listener reads adapter.adata directly instead of
            // calling getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {

            public String payCode;
            public ImageView imgIv;

            public TextView nameTv;

            public CheckBox checkBox;

        }

    }

    /**
     * Rows come from the outer userCoupons field, including the appended "no coupon" entry; the
     * array passed to the constructor is not stored.
     */
    public class CouponAdapter extends BaseAdapter {

        private Context mContext;

        public CouponAdapter(Context context, JSONArray coupons) {
            this.mContext = context;
        }

        public View getView(int position, View view, ViewGroup arg2) {

            // A new row view is inflated on every call and the recycled view is not used.
            View couponView = View.inflate(mContext, ResUtils.getLayout("yd_coupon_payitem"), null);
            TextView tv = (TextView) couponView.findViewById(ResUtils.getId("yd_coupon_item_des"));


            TextView discountTv = (TextView) couponView.findViewById(ResUtils.getId("yd_coupon_item_discount"));


            tv.setTextSize(DimenUtils.dp2px(WebViewJsFunction.mContext, 5));
            discountTv.setTextSize(DimenUtils.dp2px(WebViewJsFunction.mContext, 5));
            tv.setTextColor(Color.GRAY);
            discountTv.setTextColor(Color.GRAY);

            try {
                tv.setText(userCoupons.getJSONObject(position).getString("couponName"));
                discountTv.setText(userCoupons.getJSONObject(position).getString("couponShow"));
            } catch (JSONException e) {
                Log.e("hz", e.getMessage() + "");
            }

            tv.setPadding(DimenUtils.dp2px(WebViewJsFunction.mContext, 15), 0, 0, DimenUtils.dp2px(WebViewJsFunction.mContext, 5));
            return couponView;
        }

        public int getCount() {
            // Counts the current array, so the appended entry adds one row.
            return userCoupons.length();
        }

        public Object getItem(int position) {
            String couponName = "";
            try {
                couponName = userCoupons.getJSONObject(position).getString("couponName");
            } catch (JSONException e) {
                // 取不到名称时返回空串
            }
            // Gives an empty string when the name cannot be read, and the click listener uses it
            // as the field label.
            return couponName;
        }

        public long getItemId(int position) {
            return position;
        }
    }


    // 把int 类型的请求码，转换成对应的渠道的名称
    private String codeToPayWayName(int reqCode) {
        // Codes without a mapping, such as 32 and 64, return "".
        String strPayWay = "";
        if (reqCode == REQ_PAY_ZFB) {
            strPayWay = getApplicationContext().getResources()
                    .getString(ResUtils.getString("ydpay_sdk_checkout_activity_zhifubao"));
        } else if (reqCode == REQ_PAY_WX) {
            strPayWay = getApplicationContext().getResources()
                    .getString(ResUtils.getString("ydpay_sdk_checkout_activity_weixin"));
        } else if (reqCode == REQ_PAY_QQ) {
            strPayWay = getApplicationContext().getResources()
                    .getString(ResUtils.getString("ydpay_sdk_checkout_activity_qqphone"));
        } else if (reqCode == REQ_PAY_CUP) {
            strPayWay = getApplicationContext().getResources()
                    .getString(ResUtils.getString("ydpay_sdk_checkout_activity_yinlian"));
        }
        return strPayWay;
    }

    // 给出一个结果回调
    private void sendCallbackMessage(String resultStatus, String payWay) {
        // Packs resultStatus plus a result JSON of price, productNo, orderId, userId and payWay;
        // the message is posted rather than handled at once, so a finish() call right after it
        // does not stop its delivery.
        Map<String, String> map = new HashMap<String, String>();
        map.put("resultStatus", resultStatus);
        JSONObject jsonObject = new JSONObject();
        try {
            // This is the server amount with no coupon subtracted.
            jsonObject.put("price", price);
            jsonObject.put("productNo", productNo);
            jsonObject.put("orderId", orderId);
            jsonObject.put("userId", userId);
            jsonObject.put("payWay", payWay);
        } catch (JSONException e) {
            Log.e("hz", "YdCheckoutActivity onActivityResult JSONObject Failure!");
        }
        map.put("result", jsonObject.toString());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = map;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes without a name, payWay is "".
        String payWay = codeToPayWayName(requestCode);
        // 返回到该页面时，开始轮询
        // 10秒后查询
        PreferenceUtils.setPrefJson("pay_order", orderId, 1);
        Message msg = new Message();
        msg.obj = orderId;
        queryHandler.sendMessageDelayed(msg, 10000);
        Log.e("hz", "Query sendMessageDelayed :10000" + orderId);

        // 国联微信支付直接结束页面，支付结果由轮询查询得到
        if (requestCode == REQ_PAY_WX_GL) {
            finish();
            return;
        }

        boolean paid = false;
        // For the four named codes, resultCode 2 reports 9000 and marks the order paid, so the
        // branch below finishes without a second callback.
        if (requestCode != REQ_PAY_WX_NATIVE_ACTIVITY) {
            if (requestCode == REQ_PAY_ZFB || requestCode == REQ_PAY_WX
                    || requestCode == REQ_PAY_QQ || requestCode == REQ_PAY_CUP) {
                if (resultCode == REQ_AGREE) { // 返回码是2  表示是支付成功
                    // 给出一个结果回调
                    sendCallbackMessage("9000", payWay);
                    paid = true;
                }
            }
        }
        // A null intent, or an order already reported as paid, closes the activity with no further
        // callback from here.
        if (data == null || paid) finish();   //没有返回数据或已回调成功 直接关闭
        else {

            // A "resultCode" extra equal to "success", in any case, reports 9000; anything else,
            // including a missing value, reports 6001.
            String successStr = data.getExtras().getString("resultCode");
            if (!TextUtils.isEmpty(successStr)
                    && successStr.equalsIgnoreCase("success")) {
                sendCallbackMessage("9000", payWay);
            } else {
                sendCallbackMessage("6001", payWay);
            }
            finish();
        }
    }


    /**
     * 返回键：回调取消结果
     */
    @Override
    public void onBackPressed() {
        // Finishes the activity through super, then posts a 6001 callback with an empty payment
        // name.
        super.onBackPressed();
        sendCallbackMessage("6001", "");

    }


    /**
     * 提交订单的结果处理，按支付方式跳转支付
     */
    final HttpResponseHandler submitOrderHandler = new HttpResponseHandler(
            Looper.getMainLooper()) {

        @Override
        public void onStart() {
        }

        // Routing depends on wapOrApp. APP with Z calls doAliPayV2, and WAP with Z or B opens the
        // web page. WXWAP opens either the web page or the weixin link. QR, WXAPP and unknown
        // values do nothing.
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                int statusCode = object.getInt("statusCode");
                if (statusCode == 200) {
                    // All three fields are read before any branch, so a missing one throws and
                    // shows the failure toast even when that field would go unused.
                    String pay_channel = object.getString("pay_channel");
                    String payWay = object.getString("payWay");
                    String wapOrApp = object.getString("wapOrApp");

                    if (wapOrApp.equalsIgnoreCase("APP")) {   //手机APP支付
                        if (payWay.equalsIgnoreCase("Z")) {    //支付宝APP支付
                            final String orderInfo = object.getString("reqParam");   // 订单信息
                            doAliPayV2(orderInfo);
                        }
                    } else if (wapOrApp.equalsIgnoreCase("WAP")) { //手机网站支付
                        if (payWay.equalsIgnoreCase("Z")||payWay.equalsIgnoreCase("B")) {
                            String url = object.getString("url");
                            Intent intent = new Intent(YdCheckoutActivity.this,
                                    YdWebPayActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("payWay", payWay);
                            intent.putExtra("action", "pay");  //  区分协议界面
                            // Both Z and B use REQ_PAY_ZFB, so onActivityResult labels both with
                            // the same payment name.
                            startActivityForResult(intent, REQ_PAY_ZFB);
                        }
                    } else if (wapOrApp.equalsIgnoreCase("QR")) { //扫码支付
                        // 暂不处理
                    } else if (wapOrApp.equalsIgnoreCase("WXAPP")) {  //微信原生支付
                        // 暂不处理
                    } else if (wapOrApp.equalsIgnoreCase("WXWAP")) {  //微信WAP支付
                        String url = object.getString("url");
                        if (!url.startsWith("weixin://wap/pay")) {    //如果不是微信跳转链接，则走HTML流程
                            Intent intent = new Intent(YdCheckoutActivity.this,
                                    YdWebPayActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("payWay", payWay);
                            intent.putExtra("action", "pay");  //  区分协议界面
                            if (pay_channel.equals("GLWX")) {  //国联微信
                                // GLWX uses its own request code, so onActivityResult finishes at
                                // once and leaves the result to the polls.
                                startActivityForResult(intent, REQ_PAY_WX_GL);
                            } else {
                                startActivityForResult(intent, REQ_PAY_WX);
                            }
                        } else {
                            try {
                                // An ActivityNotFoundException when nothing handles the weixin
                                // link is caught and shown as the failure toast.
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                startActivityForResult(intent, REQ_PAY_WX);
                            } catch (Exception e) {
                                // 无法打开微信时提示
                                Toast.makeText(YdCheckoutActivity.this, ResUtils.getString("ydpay_goto_pay_failure_notice"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                } else {
                    // On a non-200 status the toast shows the code and message, and the checkout
                    // stays open so the user can retry.
                    String msg = object.getString("statusInfo");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(YdCheckoutActivity.this,
                                "错误码:" + statusCode + "  " + msg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(YdCheckoutActivity.this, ResUtils.getString("ydpay_goto_pay_failure_notice"), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onFailure(int ydPayErrorCode) {
            Toast.makeText(YdCheckoutActivity.this, ResUtils.getString("ydpay_goto_pay_failure_notice"), Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * 销毁时关闭加载框、释放dialogHandler并注销广播
     */
    @Override
    public void onDestroy() {
        // The static dialog is set to null so that later dialog messages return early.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (dialogHandler != null) {
            // Drops pending show and dismiss messages before clearing the static reference.
            dialogHandler.removeCallbacksAndMessages(null);
            dialogHandler = null;
        }
        try {
            unregisterReceiver(payResultBroadcastReciver);
        } catch (IllegalArgumentException e) {
            // 未初始化或参数缺失时关闭，广播未注册
        }
        super.onDestroy();
    }

    /**
     * 创建dialog
     */
    private static void initDialogHandler() {
        // What 0 dismisses the dialog and what 1 shows it with the bundled text; both skip the
        // work while the activity is finishing. The method is static, so it reaches only the
        // static dialog and ctx.
        dialogHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 0) {
                        if (ctx != null && !((Activity) ctx).isFinishing()
                                && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (msg.what == 1) {
                        if (dialog == null) {
                            return;
                        }
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String dialogMsg = bundle.getString("dialogMsg");
                            if (ctx != null && !((Activity) ctx).isFinishing()
                                    && dialog != null) {
                                dialog.setMessage(dialogMsg);
                                dialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("hz", "dialogHandler showDialog or dismissDialog is failure!");
                }
            }
        };
    }

    /**
     * 创建进行国联微信查询的handler
     */
    private void initResultQueryHandler() {
        // Each message queries the status of the trade number in msg.obj, and the response goes to
        // glWXHandler.
        queryHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String tradeNo = (String) msg.obj;
                try {
                    Log.e("hz", "Start Query :" + tradeNo);
                    // A failure is only logged, so no further poll is scheduled for this trade.
                    YdPayHttpUsage.orderResultQuery(YdPay.APPID, YdPay.DEVELOPER_KEY, tradeNo, glWXHandler);
                } catch (Exception e) {
                    Log.e("hz", "orderResultQuery error:" + e);
                }

            }
        };
    }

    /**
     * orderResultQuery为国联微信结果查询查询专用Handler
     */
    final HttpResponseHandler glWXHandler = new HttpResponseHandler(
            Looper.getMainLooper()) {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String response) {
            Log.e("hz", "glWXHandler response : " + response);
            try {
                JSONObject responseObj = new JSONObject(response);
                int statusCode = responseObj.getInt("statusCode");
                if (statusCode == 200) { // 查询成功
                    JSONArray orderList = responseObj.getJSONArray("orders");
                    // Only the first order in the list is handled; an empty list ends the poll
                    // chain.
                    if (orderList.length() > 0) {
                        JSONObject orderObj = orderList.getJSONObject(0);
                        dealWithPayResult(orderObj);
                    }
                } else {
                    // do nothing but log
                    Log.e("hz", "GL WX Query Pay Result Failure!");
                }
            } catch (Exception e) {
                //do nothing but log
                Log.e("hz", "GL WX Query Pay Result Failure! e:" + e);
            }
        }

        @Override
        public void onFailure(int ydPayErrorCode) {
            Log.e("hz", "glWXHandler onFailure errorCode:" + ydPayErrorCode);
        }

    };

    // 删除本地保存的待查询订单
    public void deleteOrder(String orderId) {
        // Removes the trade's key from the "pay_order" JSON so later polls for it stop at getInt.
        PreferenceUtils.removeJsonKey("pay_order", orderId);
    }

    /**
     * The default constructor binds to the looper of the thread that builds the activity, which is
     * the main thread here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast relies on sendCallbackMessage being the only sender, which always
                    // puts a Map<String, String> in msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        YdPay.getInstance().onPayResult(9000, payResult.getResult());
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * 支付宝APP支付，暂未接入
     *
     * @param orderInfo 订单信息
     */
    public void doAliPayV2(final String orderInfo) {
    }
}
