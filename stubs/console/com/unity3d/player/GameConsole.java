/*
 * Stand-in for the Unity game: the console plays the game's part. It starts the app under Robolectric
 * (U8Application, then XNGameNativeActivity through create, start and resume) and reads standard input,
 * one line per call the game's scripts make:
 *   <XNGameNativeActivity method> [args]   a public method of the activity; the rest of the line is the last argument
 *   <full.class.Name.method> [args]        a public static method (Context, Activity and Application parameters get
 *                                          the running ones, interface parameters a callback that prints its calls)
 *   screen | type <id> <text> | tap <id> | back   the window on top (dialog or activity)
 * After each line it lets the main looper and background work settle, then prints the return value and any toast.
 * Android's part that Robolectric leaves to the test, starting the activities and services that the app starts,
 * is done here too (settle), and the tests use it the same way.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cy.xngame.XNGameNativeActivity;

import server.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    /** The activities Android would have started for the app, the game's first. */
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The activities started for a result: it goes to the activity below them when they finish. */
    private static final Set<Activity> forResult = new HashSet<>();
    private static int toasts;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The stand-in server runs before the app boots, as the real servers do. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void play() throws Exception {
        XNGameNativeActivity game = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(game, line);
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
    }

    /** Starts the game's activity, as Android does when the game is launched. */
    public static XNGameNativeActivity start() {
        activities.clear();
        forResult.clear();
        toasts = ShadowToast.shownToastCount();
        ActivityController<XNGameNativeActivity> controller = Robolectric.buildActivity(XNGameNativeActivity.class).setup();
        activities.add(controller);
        settle();
        return controller.get();
    }

    private static void command(XNGameNativeActivity game, String line) throws Exception {
        // the player takes a moment between two calls (the SDK ignores a second login view within 1 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "screen":
                printWindow();
                break;
            case "type":
                ((TextView) findView(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "tap":
                findView(words[1]).performClick();
                break;
            case "back":
                back();
                break;
            default:
                String rest = line.substring(words[0].length()).trim();
                int dot = words[0].lastIndexOf('.');
                Object result = dot < 0 ? call(game.getClass(), game, words[0], rest)
                        : call(Class.forName(words[0].substring(0, dot)), null, words[0].substring(dot + 1), rest);
                settle();
                if (result != null) {
                    System.out.println("-> " + (result instanceof byte[] ? "byte[" + ((byte[]) result).length + "]" : result));
                }
                return;
        }
        settle();
    }

    /** Calls the named public method; the arguments are split on spaces, the last one takes the rest of the line. */
    private static Object call(Class<?> cls, Object target, String name, String rest) throws Exception {
        Method best = null;
        int bestCount = -1;
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || (target == null) != Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            int count = 0;
            for (Class<?> p : m.getParameterTypes()) {
                count += given(p) ? 0 : 1;
            }
            boolean fits = count == 0 ? rest.isEmpty() : !rest.isEmpty() && rest.split("\\s+").length >= count;
            if (fits && count > bestCount) {
                best = m;
                bestCount = count;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException(name + " with the arguments '" + rest + "'");
        }
        String[] values = bestCount == 0 ? new String[0] : rest.split("\\s+", bestCount);
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0, v = 0; i < types.length; i++) {
            args[i] = given(types[i]) ? supply(types[i]) : convert(types[i], values[v++]);
        }
        return best.invoke(target, args);
    }

    private static boolean given(Class<?> type) {
        return Context.class.isAssignableFrom(type) || (type.isInterface() && type != CharSequence.class);
    }

    private static Object supply(Class<?> type) {
        if (Application.class.isAssignableFrom(type)) {
            return RuntimeEnvironment.getApplication();
        }
        if (Context.class.isAssignableFrom(type)) {
            return topActivity();
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                            ? System.identityHashCode(proxy) : type.getSimpleName();
                }
                System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                        + (args == null ? "()" : Arrays.toString(args)));
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        }
        return value;
    }

    /**
     * Lets the main looper and the background work settle: runs what is due, moves the clock on to what is
     * scheduled within the next seconds, and starts the activities and services the app asked Android for (the one
     * below a started activity pauses; when it finishes, its result goes back and the one below resumes).
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long moved = 0;
        for (int quiet = 0, rounds = 0; quiet < 15 && rounds < 2000; rounds++) {
            boolean ran = !main.isIdle();
            main.idle();
            Duration next = main.getNextScheduledTaskTime();
            long wait = next.toMillis() - SystemClock.uptimeMillis();
            if (!next.isZero() && wait <= 10_000 && moved + wait <= 30_000) {
                main.idleFor(Duration.ofMillis(Math.max(wait, 0)));
                moved += Math.max(wait, 0);
                ran = true;
            }
            ran |= launchStarted();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            quiet = ran ? 0 : quiet + 1;
            if (!ran) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The messages sent to this method of the game's scripts, oldest first. */
    public static List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    /** Settles until the game's scripts have been sent this many messages of the method; the last of them. */
    public static String awaitSent(String method, int count) {
        for (int i = 0; i < 100 && sent(method).size() < count; i++) {
            settle();
        }
        List<String> found = sent(method);
        if (found.size() != count) {
            throw new AssertionError(count + " " + method + " expected, sent: " + found);
        }
        return found.get(count - 1);
    }

    /** Settles until the stand-in server has received the event with this (URL-decoded) field value; the latest such request. */
    public static JSONObject awaitRequest(String event, String field, String value) throws Exception {
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end; ) {
            List<JSONObject> found = StandInServer.get().requests(event);
            for (int i = found.size() - 1; i >= 0; i--) {
                if (value.equals(URLDecoder.decode(found.get(i).optString(field), "UTF-8"))) {
                    return found.get(i);
                }
            }
            settle();
        }
        throw new AssertionError("no " + event + " with " + field + "=" + value);
    }

    private static boolean launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started = true;
            ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
            Class<?> cls = component(intent);
            if (cls != null && Activity.class.isAssignableFrom(cls)) {
                System.out.println("activity: " + cls.getName());
                activities.get(activities.size() - 1).pause();
                activities.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
                if (request != null && request.requestCode >= 0) {
                    forResult.add(topActivity());
                }
            } else {
                System.out.println("intent: " + intent.getAction() + " " + intent.getDataString());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started = true;
            Class<?> cls = component(intent);
            if (cls != null && Service.class.isAssignableFrom(cls)) {
                System.out.println("service: " + cls.getName());
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        }
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity finished = activities.get(i).get();
            if (finished.isFinishing()) {
                ActivityController<? extends Activity> controller = activities.remove(i).pause();
                if (forResult.remove(finished)) {
                    shadowOf(activities.get(i - 1).get()).receiveResult(finished.getIntent(),
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                if (i == activities.size()) {
                    activities.get(i - 1).resume();
                }
                controller.stop().destroy();
                started = true;
            }
        }
        return started;
    }

    private static Class<?> component(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Activity topActivity() {
        return activities.get(activities.size() - 1).get();
    }

    /** The dialog shown last that is still showing over the top activity, or null when the top activity is on top. */
    public static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == topActivity())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static View topWindow() {
        Dialog dialog = topDialog();
        return (dialog != null ? dialog.getWindow() : topActivity().getWindow()).getDecorView();
    }

    /** The view of the top window whose id has this name. */
    public static View findView(String idName) {
        View found = find(topWindow(), idName);
        if (found == null) {
            throw new IllegalArgumentException("no view '" + idName + "' on the screen");
        }
        return found;
    }

    private static View find(View view, String idName) {
        if (idName.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void back() {
        Dialog dialog = topDialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                topActivity().dispatchKeyEvent(event);
            }
        }
    }

    private static void printWindow() {
        Dialog dialog = topDialog();
        System.out.println("window: " + (dialog != null ? dialog.getClass().getName() : topActivity().getClass().getName()));
        print(topWindow(), "  ");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
