/*
 * Robolectric tests for the checkout and the web pay page: orders go in as JSON through
 * game("pay", ...), the checkout shows pay ways and coupons, and the pay page reports back through
 * its activity result and a PayResp call to the game's JavaScript. ORDER is a format string taking
 * an order id and a totalFee, and PAGE is the pay-page address the checkout must load with the
 * order number appended. The helpers log a player in, open the pay page directly for a chosen pay
 * way, and feed URLs to the page's WebViewClient the way the WebView would on navigation.
 */
package com.bravitor.pay;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bravitor.account.activity.YdCheckoutActivity;
import com.bravitor.account.activity.YdWebPayActivity;
import com.bravitor.account.util.ResUtils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {
    private static final String ORDER = "{\"orderId\":\"%s\",\"productName\":\"金币\",\"userId\":\"u1\",\"customInfo\":\"c\",\"totalFee\":%s}";
    private static final String PAGE = "https://pay.sdkservice.example/pay/page.html?orderNo=";

    /**
     * Creates payer01, logs in through signIn and skips the binding prompt that follows, so the
     * game is on top again; returns the uid.
     */
    private String loggedIn() throws Exception {
        String uid = server.createAccount("payer01", "pass123");
        game("login", "");
        signIn("payer01", "pass123");
        click("暂不绑定");
        ui.settle(1);
        return uid;
    }

    /** Submits the order at the checkout and cancels its pay page; the checkout queries the order 10 s later. */
    private void payAndCancel(String orderId) throws Exception {
        game("pay", String.format(ORDER, orderId, 600));
        click("yd_pay_button");
        ui.settle(2);
        Activity page = ui.top();
        assertEquals(PAGE + orderId, url(page));
        page.onBackPressed();
        ui.settle(1);
    }


    /**
     * Reads the last URL loaded by the WebView with id ydpay_activity_contenter, which both the
     * pay page and the agreement page use.
     */
    private static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(ResUtils.getId("ydpay_activity_contenter"))).getLastLoadedUrl();
    }

    /**
     * Starts the pay page directly, with no checkout, for the given pay way and a fixed o9
     * address, so each pay way's URL handling can be checked alone.
     */
    private Activity page(String payWay) {
        ui.open(new Intent(RuntimeEnvironment.getApplication(), YdWebPayActivity.class)
                .putExtra("action", "pay").putExtra("payWay", payWay).putExtra("url", PAGE + "o9"));
        return ui.top();
    }

    /**
     * Calls the page's WebViewClient as the WebView would before a navigation; true means the
     * client took the URL over instead of leaving the load to the WebView.
     */
    private static boolean go(Activity page, String url) {
        WebView web = page.findViewById(ResUtils.getId("ydpay_activity_contenter"));
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void checkoutListsWaysAndCouponsAndAPaidOrderReachesTheGame() throws Exception {
        startGame();
        String uid = loggedIn();
        // A 100 coupon on a 600 order: the checkout shows 5.00元 and the server order is created
        // for 500, so the discount is applied before the order is sent.
        server.app.addCoupon("c1", "新人券", 100);
        server.account(uid).coupons.add("c1");
        game("pay", String.format(ORDER, "o1", 600));
        assertTrue(shown("支付宝") && shown("微信支付"));
        assertEquals("新人券", text("yd_pay_coupon"));
        assertEquals("5.00元", text("yd_pay_order_price"));
        click("yd_pay_agreement_info");
        ui.settle(1);
        Activity agreement = ui.top();
        // The agreement link opens a web page, and back returns to the checkout.
        assertEquals("https://user.pay-sdk.example/help/payment-agreement.html", url(agreement));
        agreement.onBackPressed();
        ui.settle(1);
        assertTrue(ui.top() instanceof YdCheckoutActivity);

        click("yd_pay_button");
        ui.settle(2);
        Activity page = ui.top();
        assertEquals(PAGE + "o1", url(page));
        assertEquals(500, server.orders.get("o1").amount);
        server.markPaid("o1"); // paid on the page, which then goes to its finish URL
        // Reaching the finish address ends the page; with the order paid on the server the game
        // gets isSucceed 1 and is on top again.
        go(page, "https://ydpay.finish.com/return");
        ui.settle(1);
        assertEquals("{\"isSucceed\":\"1\"}", js("PayResp"));
        assertTrue(ui.top() instanceof AppActivity);

        // Paying the same order id again is refused by the server, and the checkout toasts its
        // code and message.
        game("pay", String.format(ORDER, "o1", 600));
        click("yd_pay_button");
        ui.settle(2);
        assertEquals("错误码:409  订单已支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleDataReachesTheServerAndLaterOrders() throws Exception {
        startGame();
        String uid = loggedIn();
        // One role is reported with three types; the server records actionType 0, 1 and 2 in the
        // order enterServer, createRole, levelUp.
        for (String type : new String[] {"enterServer", "createRole", "levelUp"}) {
            game("submitRoleData", "{\"type\":\"" + type + "\",\"zoneid\":3,\"zonename\":\"三区\",\"roleid\":\"r9\","
                    + "\"rolename\":\"勇者\",\"rolelevel\":5,\"vip\":1,\"power\":800,\"gender\":\"女\"}");
        }
        List<Map<String, String>> roles = server.account(uid).roles;
        assertEquals(List.of("0", "1", "2"), roles.stream().map(r -> r.get("actionType")).collect(Collectors.toList()));
        Map<String, String> created = roles.get(1);
        // Fields are renamed for the server (zoneid to zoneId, vip to vipLevel, power to
        // powerValue), numbers arrive as strings, gender 女 arrives as 2, and uid and channel id
        // are added.
        assertEquals(List.of(uid, "3", "三区", "r9", "勇者", "5", "1", "2", "800", "yd001"), List.of(created.get("uid"), created.get("zoneId"),
                created.get("zoneName"), created.get("roleId"), created.get("roleName"), created.get("roleLevel"),
                created.get("vipLevel"), created.get("gender"), created.get("powerValue"), created.get("channelId")));
        // Only the createRole report carries createRoleTimestamp.
        assertTrue(created.containsKey("createRoleTimestamp"));
        assertFalse(roles.get(2).containsKey("createRoleTimestamp"));

        payAndCancel("o2");
        // A later order carries the zone and role id from the role data.
        assertEquals("3", server.orders.get("o2").json.getString("zoneId"));
        assertEquals("r9", server.orders.get("o2").json.getString("roleId"));
    }

    @Test
    public void payIsRefusedWithoutInitOrOrderParameters() throws Exception {
        startGame();
        loggedIn();
        // The five orders have an empty orderId, a zero totalFee, an empty productName, an empty
        // userId and a non-numeric totalFee; each is refused and the game activity stays on top.
        for (String bad : new String[] {String.format(ORDER, "", 600), String.format(ORDER, "o3", 0),
                String.format(ORDER, "o3", 600).replace("金币", ""), String.format(ORDER, "o3", 600).replace("u1", ""),
                String.format(ORDER, "o3", "\"六元\"")}) {
            game("pay", bad);
            assertTrue(bad, ui.top() instanceof AppActivity);
        }
        // Opening the checkout directly with an empty productNo is refused with a toast about
        // wrong order parameters.
        checkout("");
        assertEquals("订单参数有误，无法打开收银台", ShadowToast.getTextOfLatestToast());

        // A signDigest that differs from the package's makes the signing check at login fail;
        // after that the game's pay call opens nothing and a direct checkout toasts that pay is
        // not initialised.
        server.app.signDigest = "another-signer";
        game("logout", "");
        game("login", ""); // the login screen has the package's signing checked
        ui.top().finish();
        game("pay", String.format(ORDER, "o3", 600));
        assertTrue(ui.top() instanceof AppActivity);
        checkout("P001595");
        assertEquals("支付未初始化，无法打开收银台", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the checkout directly with a fixed order o3 of 600, so only the checkout's own checks
     * apply.
     */
    private void checkout(String productNo) {
        ui.open(new Intent(RuntimeEnvironment.getApplication(), YdCheckoutActivity.class).putExtra("orderId", "o3")
                .putExtra("orderName", "金币").putExtra("userId", "u1").putExtra("productNo", productNo).putExtra("price", 600));
    }

    @Test
    public void payPageFinishesOnlyOnItsFinishAndCancelUrls() throws Exception {
        startGame();
        // For pay way Z, a URL containing ydpay.finish on another host is loaded in the page
        // rather than ending it.
        Activity z = page("Z");
        assertTrue(go(z, "https://other.example/ydpay.finish"));
        assertEquals("https://other.example/ydpay.finish", url(z));
        assertTrue(go(z, "mailto:help@example.com"));
        assertTrue(go(z, "alipays://platformapi/startapp?o=9"));
        assertTrue(go(z, "weixin://wap/pay?o=9"));
        // These links leave the page's URL unchanged, and a hint to scan with Alipay appears.
        go(z, "intent://pay/#Intent;scheme=ydpay;end");
        ui.settle(1);
        assertEquals("https://other.example/ydpay.finish", url(z));
        assertTrue(shown("请使用支付宝扫描二维码完成支付"));
        assertEquals(Set.of("alipays://platformapi/startapp?o=9", "weixin://wap/pay?o=9", "ydpay://pay/"),
                ui.outside.stream().map(i -> String.valueOf(i.getData())).collect(Collectors.toSet()));
        assertFalse(z.isFinishing());
        // Only the finish host ends the page, with RESULT_PAY_FINISH.
        assertTrue(go(z, "https://ydpay.finish.com/ok"));
        assertTrue(z.isFinishing());
        assertEquals(YdWebPayActivity.RESULT_PAY_FINISH, shadowOf(z).getResultCode());

        // For pay way W a close flag with resultCode 203 cancels and one with 200 finishes, and a
        // ydpay.finish path ends the page even on another host, unlike way Z.
        String[] wUrls = {"https://w.example/r?shuyufuCloseFlag=1&resultCode=203", "https://w.example/r?shuyufuCloseFlag=1&resultCode=200",
                "https://w.example/ydpay.finish"};
        int[] results = {YdWebPayActivity.RESULT_PAY_CANCEL, YdWebPayActivity.RESULT_PAY_FINISH, YdWebPayActivity.RESULT_PAY_FINISH};
        for (int i = 0; i < wUrls.length; i++) {
            Activity w = page("W");
            assertTrue(go(w, wUrls[i]));
            assertTrue(wUrls[i], w.isFinishing());
            assertEquals(wUrls[i], results[i], shadowOf(w).getResultCode());
        }
        // Back cancels with RESULT_PAY_CANCEL, while the close button gives the platform's
        // RESULT_CANCELED.
        Activity back = page("Z");
        back.onBackPressed();
        assertEquals(YdWebPayActivity.RESULT_PAY_CANCEL, shadowOf(back).getResultCode());
        Activity close = page("Z");
        click("ydpay_activity_close_btn");
        assertTrue(close.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close).getResultCode());
    }

    @Test
    public void agreementWithoutUrlKeepsItsAddressAndALinkNoAppTakesLeavesThePageOpen() throws Exception {
        startGame();
        // With action agreement and no url extra the page stays open and loads a default agreement
        // address, not the one the checkout opens.
        ui.open(new Intent(RuntimeEnvironment.getApplication(), YdWebPayActivity.class).putExtra("action", "agreement"));
        Activity agreement = ui.top();
        assertFalse(agreement.isFinishing());
        assertEquals("https://user.sample-game.example/help/payment-agreement.html", url(agreement));
        Activity z = page("Z");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the device takes the link
        // Even when no app takes the intent link the client still claims it, and the page stays
        // open.
        assertTrue(go(z, "intent://pay/#Intent;scheme=ydpay;end"));
        assertFalse(z.isFinishing());
    }

    @Test
    public void queriedOrdersPayOnlyWhenPaidAndFailedOnesAreNotAskedAgain() throws Exception {
        startGame();
        loggedIn();
        // Status 2 is set on o4 before the first query; marking it paid later and waiting 31 more
        // brings no PayResp, so the order is not queried again.
        payAndCancel("o4");
        server.orders.get("o4").status = 2;
        ui.settle(10);
        server.markPaid("o4");
        ui.settle(31);
        assertNull(js("PayResp"));

        // o5 is still unpaid at the first query, so querying goes on, and once paid the game
        // receives isSucceed 1 within 30 more.
        payAndCancel("o5");
        ui.settle(10);
        assertNull(js("PayResp"));
        server.markPaid("o5");
        ui.settle(30);
        assertEquals("{\"isSucceed\":\"1\"}", js("PayResp"));
    }
}
