/*
 * Runs the app under Robolectric from a script of steps, and the members share state to do it. run
 * starts SdkServer, opens the launcher intent, then repeats perform, settle and print for each
 * step. settle advances the main looper and turns each start Robolectric records into a built
 * activity through open. The shown list acts as the activity stack, so its last element is top,
 * which back and result delivery act on. find and print walk every window in WindowManagerGlobal's
 * view list, so dialogs count as well as activities.
 */
package run;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does, under Robolectric: the SDK server stand-in on this machine, the
 * application, then the manifest's launcher activity; it follows the activities the program starts and prints
 * what is on screen after each step. Steps come from -Dsteps="step;step", each one of
 * click:TEXT_OR_ID, check:TEXT_OR_ID (or a view's class name), type:ID=TEXT (TEXT "sms:PHONE" types the code last sent to PHONE),
 * game:TYPE[=JSON] (a message from the game's JS), web:URL (a link followed in the shown page), back, wait:SECONDS.
 * Run: mvn -q test -Dtest=Start -Dsteps="click:同意"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs this test class through JUnitCore so it can start as a plain program; the exit status
     * is 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Controllers of the activities built by open, in start order, so the last one is top; settle
     * removes an activity once it is finishing.
     */
    public final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    /** Started intents no activity of the program takes (installer, browser, ...). */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Set at the start of run; type steps whose text starts with sms: ask it for the code.
     */
    public SdkServer server;
    /** Activities started for a result: the activity the result goes back to, with the request code. */
    final Map<Activity, Map.Entry<Activity, Integer>> resultTo = new HashMap<>();
    /**
     * The toast that print saw last, compared by reference so each new toast is printed once.
     */
    android.widget.Toast lastToast;
    /**
     * How many entries of the bridge's scripts list print has already written; each print writes
     * only the newer ones.
     */
    int scriptsShown;

    @Test
    public void run() throws Exception {
        // Started before any activity is built, so the app's first requests already have a server
        // to reach.
        server = SdkServer.start();
        // The launcher intent from the app's manifest; open loads its component class by name.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        // settle(2) runs 20 rounds, each moving the looper clock 100 ms, so the launcher gets 2
        // seconds of posted and delayed work before the first print.
        settle(2);
        print("start");
        String steps = System.getProperty("steps", "");
        // An empty property splits into one empty part, and "click:A;;back" gives three parts;
        // empty ones are skipped.
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            perform(step.trim());
            settle(2);
            print(step.trim());
        }
    }

    void perform(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            // find throws IllegalArgumentException when nothing shown matches, which fails the
            // test at this step.
            find(arg).performClick();
        } else if (step.startsWith("check:")) {
            ((CheckBox) find(arg)).setChecked(true);
        } else if (step.startsWith("type:")) {
            // TEXT is what follows the first '=' and the id is what precedes it;
            // "type:code=sms:PHONE" replaces the text with the code the server last sent to PHONE.
            String text = arg.substring(arg.indexOf('=') + 1);
            if (text.startsWith("sms:")) text = server.smsCode(text.substring(4));
            ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(text);
        } else if (step.startsWith("game:")) {
            // Without '=' the whole argument is the type and the data is "": "game:pause" sends
            // ("pause", ""), "game:pay={...}" sends ("pay", "{...}").
            int eq = arg.indexOf('=');
            org.cocos2dx.javascript.gamemessage.GameMessage.jsCallJava(
                    eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        } else if (step.startsWith("web:")) {
            // The first shown view whose simple class name is WebView, topmost window first.
            android.webkit.WebView web = (android.webkit.WebView) find("WebView");
            // Fetches the page again by its URL and looks for the exact attribute href="URL", so
            // the step's URL must match the page's link text character for character.
            if (!page(shadowOf(web).getLastLoadedUrl()).contains("href=\"" + arg + "\"")) {
                throw new IllegalArgumentException("the shown page has no link to " + arg);
            }
            // Gives the page's WebViewClient the link first, as a real WebView would; the WebView
            // loads it only when the client does not take it.
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) web.loadUrl(arg);
        } else if (step.equals("back")) {
            // Any finish this causes is handled by the settle that follows in run.
            top().onBackPressed();
        } else if (step.startsWith("wait:")) {
            // settle(N) here is followed by run's own settle(2), so wait:3 gives 5 seconds of
            // looper time in all.
            settle(Integer.parseInt(arg));
        }
    }

    /**
     * Lets posted work, the SDK's HTTP threads and delayed messages run, following started activities; a finished
     * activity's result goes back to the one that started it for one, as Android does.
     */
    public void settle(int seconds) throws InterruptedException {
        // seconds * 10 rounds of 100 ms looper time each, so the clock moves exactly `seconds`;
        // wall time is longer because of the sleeps.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(30);
            // While an unnamed worker thread is alive, keeps running due main-looper work so
            // replies posted from that thread are handled; the cap of 1000 × 10 ms bounds the wait
            // to about 10 s per round.
            for (int w = 0; w < 1000 && workerRunning(); w++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Moves the main looper's clock on by 100 ms, running messages that were posted with a
            // delay and are now due.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next;
            // getNextStartedActivity pops each recorded start, so the loop takes every start made
            // during this round, including starts made by activities built inside it.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Each start is credited to the current top, which is the activity that was
                // resumed when the start was recorded.
                Activity starter = shown.isEmpty() ? null : top();
                ShadowActivity.IntentForResult forResult = starter == null ? null : shadowOf(starter).getNextStartedActivityForResult();
                open(next);
                // A request code of 0 or more marks startActivityForResult; top() != starter means
                // open really built a new activity, since a failed open leaves the stack as it
                // was.
                if (forResult != null && forResult.requestCode >= 0 && top() != starter) {
                    resultTo.put(top(), Map.entry(starter, forResult.requestCode));
                }
            }
            // A copy is iterated because finished controllers are removed from shown inside the
            // loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(shown)) {
                if (c.get().isFinishing()) {
                    // Drives the finishing activity through pause, stop and destroy, as Android
                    // does after finish.
                    c.pause().stop().destroy();
                    shown.remove(c);
                    // The result goes back only to a recorded caller that is not itself finishing,
                    // with the request code stored when it started the finished activity.
                    Map.Entry<Activity, Integer> to = resultTo.remove(c.get());
                    if (to != null && !to.getKey().isFinishing()) {
                        shadowOf(to.getKey()).callOnActivityResult(to.getValue(),
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                    System.out.println("[finished " + c.get().getClass().getSimpleName() + "]");
                }
            }
        }
    }

    /** Whether a worker thread the program started (an HTTP request, a QR image, the exit) still runs. */
    static boolean workerRunning() {
        // Unnamed threads get the default names "Thread-0", "Thread-1", and so on; any such live
        // thread in the JVM counts, whoever started it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-") && t.isAlive()) return true;
        }
        return false;
    }

    /**
     * Building and setup run create, start and resume. Any exception, whether from a null
     * component, an unknown class or an error inside onCreate, is caught and only the intent is
     * printed; only intents with no component go to outside.
     */
    @SuppressWarnings("unchecked")
    public void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            shown.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (Exception e) {
            if (intent.getComponent() == null) outside.add(intent);
            System.out.println("[intent " + intent + "]");
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no activity is shown.
     */
    public Activity top() {
        return shown.get(shown.size() - 1).get();
    }

    /**
     * Reads the non-public mViews list by reflection; its order is the order windows were added,
     * so the last entry is the topmost. The copy keeps later window changes from disturbing
     * callers' loops.
     */
    public static List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view whose text, hint or id name is the given one; the topmost window first. */
    public static View find(String key) {
        // Searching from the last root backwards makes a dialog added after its activity win over
        // a view in the activity below it.
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("nothing shown is " + key);
    }

    /**
     * Depth-first search in child order that skips hidden views and their subtrees. A view matches
     * on id name or simple class name first, then on TextView text or hint.
     */
    static View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || key.equals(v.getClass().getSimpleName())) return v;
        if (v instanceof TextView && (key.equals(String.valueOf(((TextView) v).getText()))
                || key.equals(String.valueOf(((TextView) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * null for a view without an id, or with an id that has no resource name, such as a generated
     * one that makes getResourceEntryName throw.
     */
    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prints activities in stack order, then each shown window's title and its texts, then a new
     * toast and new game scripts since the last print.
     */
    public void print(String step) {
        StringBuilder out = new StringBuilder("== after " + step + "\n");
        for (ActivityController<? extends Activity> c : shown) {
            out.append("activity ").append(c.get().getClass().getName()).append('\n');
        }
        for (View root : roots()) {
            if (!root.isShown()) continue;
            out.append("window ").append(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    ? ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).getTitle() : "").append('\n');
            texts(root, out);
        }
        // A reference compare, so a second toast with the same text is still printed and an
        // unchanged one is not.
        if (ShadowToast.getLatestToast() != lastToast) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        lastToast = ShadowToast.getLatestToast();
        List<String> scripts = org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.scripts;
        for (; scriptsShown < scripts.size(); scriptsShown++) out.append("to the game's JS: ").append(scripts.get(scriptsShown)).append('\n');
        System.out.print(out);
    }

    /** The HTML of a shown web page (the SDK's hosts go to the server stand-in), or "" when it can't be had. */
    static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Appends one line for each shown text view, for each clickable view that has an id name, and
     * for each web page's text. Hidden subtrees are skipped.
     */
    static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof android.webkit.WebView) {
            String url = shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
            out.append("  WebView: ").append(url).append('\n');
            // Drops <head>…</head>, turns each link into "[link URL] ", then turns every other tag
            // into a line break. For example "<p>Hi <a href="/x">go</a></p>" gives the line "Hi
            // [link /x] go".
            for (String line : page(url).replaceAll("(?s)<head>.*</head>", "").replaceAll("<a href=\"([^\"]*)\">", "[link $1] ").replaceAll("<[^>]*>", "\n").split("\n")) {
                if (!line.isBlank()) out.append("    ").append(line.trim()).append('\n');
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = idName(v);
            // Empty text with a hint prints the hint in parentheses. A CheckBox adds [x] or [ ]
            // for its state.
            out.append("  ").append(v.getClass().getSimpleName()).append(id == null ? "" : " #" + id).append(": ")
                    .append(t.getText().length() == 0 && t.getHint() != null ? "(" + t.getHint() + ")" : t.getText())
                    .append(v instanceof CheckBox ? (((CheckBox) v).isChecked() ? " [x]" : " [ ]") : "").append('\n');
        } else if (v.isClickable() && idName(v) != null) {
            out.append("  ").append(v.getClass().getSimpleName()).append(" #").append(idName(v)).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
