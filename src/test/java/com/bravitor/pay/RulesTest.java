/*
 * Unit-level checks of SDK helpers run inside the Robolectric app: signing, the login request
 * body, MD5 and amount formatting, input validation, JSON preferences and early refusals of SDK
 * calls. hmac computes HmacSHA1 over UTF-8 text, and the signing tests rebuild each expected
 * signature with it, apart from the SDK.
 */
package com.bravitor.pay;

import android.os.Handler;
import android.os.Looper;

import com.bravitor.account.YDTool;
import com.bravitor.account.net.LoginServiceProxy;
import com.bravitor.account.net.SignUtils;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.AmountUtils;
import com.bravitor.account.util.GlobalUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.RegularUtils;
import com.bravitor.account.util.security.GlobalSecurityUtils;
import com.bravitor.account.util.security.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    /**
     * Raw HmacSHA1 bytes of message under key, both as UTF-8; callers Base64-encode the result to
     * compare with the SDK's signatures.
     */
    private static byte[] hmac(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void signs() throws Exception {
        // getSign16 must give this fixed 40-digit lowercase hex digest.
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                SignUtils.getSign16("The quick brown fox jumps over the lazy dog", "key"));
        // All three signing calls must equal Base64 HmacSHA1 under the key plus &: getSign takes
        // the joined text, the four-argument form joins its first three with &, and
        // GlobalSecurityUtils matches both; the text has non-ASCII characters and a space.
        String base64 = Base64.getEncoder().encodeToString(hmac("k&", "a&{\"n\":\"名 字\"}&e"));
        assertEquals(base64, SignUtils.getSign("a&{\"n\":\"名 字\"}&e", "k"));
        assertEquals(base64, SignUtils.getSign("a", "{\"n\":\"名 字\"}", "e", "k"));
        assertEquals(base64, GlobalSecurityUtils.getSign("a&{\"n\":\"名 字\"}&e", "k"));
    }

    @Test
    public void loginRequestBodySignsTheValuesBeforeEncodingThem() throws Exception {
        AccountUtils.setAPPID("app1");
        AccountUtils.setOpenKey("key1");
        // The JSON holds a space, & and =, which would break the key=value split if values were
        // not URL-encoded; each decoded value must match exactly, and the sign covers the raw
        // values app1&json&ext under key1&.
        String json = "{\"userName\":\"a b&c=d\"}";
        String body = LoginServiceProxy.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()))
                .buildRequestBody(json);
        Map<String, String> p = new HashMap<>();
        for (String kv : body.split("&")) {
            p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        }
        String ext = PackageUtils.buildExt(RuntimeEnvironment.getApplication());
        assertEquals("app1", p.get("appID"));
        assertEquals(json, p.get("json"));
        assertEquals(ext, p.get("ext"));
        assertEquals(Base64.getEncoder().encodeToString(hmac("key1&", "app1&" + json + "&" + ext)), p.get("sign"));
    }

    @Test
    public void md5AndAmounts() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.md5(""));
        // The second expected digest begins with zeros, so the hex result must keep leading zeros
        // to reach 32 characters.
        assertEquals("0000000018e6137ac2caab16074784a6", MD5Utils.md5("jk8ssl"));
        // changeF2Y divides by 100 and shows two decimals: 600 gives 6.00, 1 gives 0.01, 12345
        // gives 123.45.
        assertEquals("6.00", AmountUtils.changeF2Y(600L));
        assertEquals("0.01", AmountUtils.changeF2Y(1L));
        assertEquals("123.45", AmountUtils.changeF2Y(12345L));
    }

    @Test
    public void phoneNumbersAccountNamesAndPasswords() {
        // 11 digits starting 13 pass; a 2 in second place, 10 or 12 digits, a letter, null and
        // empty fail.
        assertTrue(RegularUtils.isMobile("13912345678"));
        for (String bad : new String[] {null, "", "12912345678", "1391234567", "139123456789", "1391234567a"}) {
            assertFalse(bad, RegularUtils.isMobile(bad));
        }
        // Names and passwords follow one rule in these cases: 6 to 20 letters or digits pass; 5 or
        // 21 characters, a space, an underscore, Chinese characters, null and empty fail.
        for (String good : new String[] {"abc123", "13912345678", "A1234567890123456789"}) {
            assertTrue(good, GlobalUtils.checkLoginUserName(good));
            assertTrue(good, GlobalUtils.checkPasswd(good));
        }
        for (String bad : new String[] {null, "", "abc12", "A12345678901234567890", "abc 123", "abc_123", "名字名字名字"}) {
            assertFalse(bad, GlobalUtils.checkLoginUserName(bad));
            assertFalse(bad, GlobalUtils.checkPasswd(bad));
        }
    }

    @Test
    public void jsonPreferencesKeepTheOtherFields() throws Exception {
        // All keys live in one JSON object under pay_order: o1 is overwritten to 3, o2 removed,
        // removing a missing key changes nothing, and o3 keeps its nested object, leaving 2 keys.
        PreferenceUtils.setPrefJson("pay_order", "o1", 1);
        PreferenceUtils.setPrefJson("pay_order", "o2", 2);
        PreferenceUtils.setPrefJsonNoWriteOver("pay_order", "o3", new JSONObject().put("a", "b"));
        PreferenceUtils.setPrefJson("pay_order", "o1", 3);
        PreferenceUtils.removeJsonKey("pay_order", "o2");
        PreferenceUtils.removeJsonKey("pay_order", "none");
        JSONObject saved = new JSONObject(PreferenceUtils.getPrefString("pay_order", ""));
        assertEquals(2, saved.length());
        assertEquals(3, saved.getInt("o1"));
        assertEquals("b", saved.getJSONObject("o3").getString("a"));
    }

    @Test
    public void sdkChecksRefuseMissingOrTooLongInputWithoutAsking() throws Exception {
        // Answers are kept in call order; the empty appId and the null, empty and 301-character
        // words get -1, while 300 characters get 0 after settling.
        List<String> answers = new ArrayList<>();
        YDTool.getInstance().getPrivacyInfo("", "", "", (c, m) -> answers.add(c + " " + m));
        // 301 copies of one character, one past the limit; substring(1) later gives exactly 300.
        String longText = new String(new char[301]).replace('\0', '字');
        for (String words : new String[] {null, "", longText}) {
            YDTool.getInstance().isSensitiveWords(server.app.appId, server.app.openKey, words, (c, m) -> answers.add(c + " " + m));
        }
        YDTool.getInstance().isSensitiveWords(server.app.appId, server.app.openKey, longText.substring(1), (c, m) -> answers.add(c + " " + m));
        ui.settle(1);
        assertEquals(List.of("-1 appId is empty", "-1 words is empty", "-1 words is empty", "-1 words is too long", "0 check success"), answers);
    }
}
