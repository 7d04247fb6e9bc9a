package com.weltador.game.fantasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.weltario.play.support.NutsSDKConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.NutsServer;
import standin.PlayBillingService;

/**
 * A device under Robolectric for the start command and the tests: it plays Unity's and the
 * hosts' part. start() begins as a fresh process would (the app's static state as first loaded),
 * starts the Nuts server stand-in on loopback and points NutsSDKConfig at it, registers the Play
 * billing stand-in for the billing bind intent and starts UnityPlayerActivity. Then, as Android
 * would, it starts each activity the app starts, hands a screen's result back to the activity that
 * asked for it, answers the billing purchase screen and fires alarms that fall due. Replies,
 * toasts, notifications, started intents and screens are collected, and printed when print is on.
 */
public class Device {
    private static final String[] APP_PACKAGES = {"com/weltario", "com/weltador", "com/unity3d", "com/facebook",
            "com/appsflyer", "com/ljoy", "com/google/firebase", "standin"};
    private static Map<Field, Object> firstStatics;

    public final Application app = RuntimeEnvironment.getApplication();
    public final NutsServer server;
    public final PlayBillingService billing;
    /** Each UnitySendMessage payload, {"cmd":..., "content":...}. */
    public final List<String> replies = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    /** Intents the app started that name no activity of its own, such as the share chooser. */
    public final List<Intent> intents = new ArrayList<>();
    /** The activities on screen, the front one last. */
    public final List<Activity> screens = new ArrayList<>();
    public UnityPlayerActivity unity;
    public boolean print;

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final Map<Activity, Pair<Activity, Integer>> requesters = new HashMap<>();
    private final Set<Object> seen = new HashSet<>();
    private final Set<String> notified = new HashSet<>();
    private final List<Intent> purchaseScreens = new ArrayList<>();
    private String lastScreen = "";
    /**
     * When each alarm falls due on the looper's clock: the app sets them by System.currentTimeMillis,
     * which runs on its own, so the time left when first seen counts.
     */
    private final Map<PendingIntent, Long> alarmsDue = new HashMap<>();
    /** The first activity: its shadow reads every activity start, as the system does. */
    private final Activity first;

    private Device(boolean print) throws Exception {
        this.print = print;
        resetStatics();
        server = new NutsServer().start();
        server.verbose = print;
        NutsSDKConfig.setServerUrl(server.url());
        billing = new PlayBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "standin.PlayBillingService"), billing);
        UnityPlayer.listeners.clear();
        UnityPlayer.listeners.add((gameObject, method, message) -> {
            replies.add(message);
            say("reply " + message);
        });
        unity = (UnityPlayerActivity) launch(new Intent(app, UnityPlayerActivity.class));
        first = unity;
        settle();
    }

    public static Device start() throws Exception {
        return new Device(false);
    }

    public static Device start(boolean print) throws Exception {
        return new Device(print);
    }

    /** Hands a Unity command to NutsLogic, as the game does, and lets its immediate work end. */
    public Device command(String json) {
        NutsLogic.GetInstance().UnityCallSystem(json);
        settle();
        return this;
    }

    /** Lets the given seconds of the main looper's clock pass, the device working meanwhile. */
    public Device waitSeconds(double seconds) {
        long steps = Math.round(seconds * 4);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
        return this;
    }

    /** The last reply under cmd as its content, or null. */
    public JSONObject reply(String cmd) throws Exception {
        for (int i = replies.size() - 1; i >= 0; i--) {
            JSONObject json = new JSONObject(replies.get(i));
            if (json.getString("cmd").equals(cmd)) {
                return json.getJSONObject("content");
            }
        }
        return null;
    }

    public Activity front() {
        return screens.get(screens.size() - 1);
    }

    /** Touches the first shown view whose text is text, in a dialog, a floating view or the front screen. */
    public Device tap(String text) {
        View view = find(text, false);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        settle();
        return this;
    }

    /** Types text into the field whose hint is hint. */
    public Device type(String hint, String text) {
        View view = find(hint, true);
        if (view == null) {
            throw new AssertionError("no field hints " + hint);
        }
        ((EditText) view).setText(text);
        settle();
        return this;
    }

    /** The back key, on a shown dialog or else the front screen. */
    public Device back() {
        Dialog dialog = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            front().dispatchKeyEvent(down);
            front().dispatchKeyEvent(up);
        }
        settle();
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper and the device's own work until the app is quiet: no task due, no request open. */
    public void settle() {
        long quietSince = System.nanoTime();
        long end = quietSince + 10_000_000_000L;
        int answered = server.answered;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = work();
            if (busy || server.answered != answered || backgroundAtWork() || server.requests.size() != answered
                    || !shadowOf(Looper.getMainLooper()).isIdle()) {
                answered = server.answered;
                quietSince = System.nanoTime();
            } else if (System.nanoTime() - quietSince > 200_000_000L) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        showScreen();
    }

    /** Background work in progress: IabHelper's threads (iab-) or an xUtils request thread (xTID#) running. */
    private static boolean backgroundAtWork() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("iab-")
                || t.getName().startsWith("xTID#") && t.getState() == Thread.State.RUNNABLE);
    }

    /** One round of the system's part; true when it did anything. */
    private boolean work() {
        boolean busy = purchaseScreens();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(first).getNextStartedActivityForResult()) != null) {
            Activity requester = screens.isEmpty() ? null : front();
            ComponentName component = started.intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Activity activity = launch(started.intent);
                if (started.requestCode >= 0 && requester != null) {
                    requesters.put(activity, new Pair<>(requester, started.requestCode));
                }
                purchaseScreens();
            } else if (purchaseScreens.stream().noneMatch(started.intent::filterEquals)) {
                intents.add(started.intent);
                say("intent " + started.intent.getAction() + " " + (started.intent.hasExtra(Intent.EXTRA_INTENT)
                        ? ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType() : started.intent.getType()));
            }
            busy = true;
        }
        for (Activity activity : new ArrayList<>(screens)) {
            if (activity.isFinishing()) {
                controllers.remove(activity).pause().stop().destroy();
                screens.remove(activity);
                Pair<Activity, Integer> requester = requesters.remove(activity);
                if (requester != null && screens.contains(requester.first)) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(requester.first).callOnActivityResult(requester.second, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (!screens.isEmpty() && controllers.containsKey(front())) {
                    controllers.get(front()).resume();
                }
                busy = true;
            }
        }
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Long due = alarmsDue.computeIfAbsent(alarm.operation,
                    operation -> SystemClock.uptimeMillis() + alarm.triggerAtTime - System.currentTimeMillis());
            if (due <= SystemClock.uptimeMillis()) {
                alarmsDue.remove(alarm.operation);
                manager.cancel(alarm.operation);
                if (alarm.interval > 0) {
                    manager.setRepeating(alarm.type, alarm.triggerAtTime + alarm.interval, alarm.interval, alarm.operation);
                }
                try {
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new RuntimeException(e);
                }
                busy = true;
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (notified.add(posted.getId() + "@" + n.when)) {
                say("notification " + posted.getId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++) {
            String text = String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text"));
            toasts.add(text);
            say("toast " + text);
        }
        return busy;
    }

    /** Answers each purchase screen that an activity opened, as the billing service's screen would. */
    private boolean purchaseScreens() {
        boolean busy = false;
        for (Activity activity : new ArrayList<>(screens)) {
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && seen.add(request)) {
                PendingIntent pending = ((RoboIntentSender) request.intentSender).getPendingIntent();
                Intent buy = shadowOf(pending).getSavedIntent();
                purchaseScreens.add(buy);
                Pair<Integer, Intent> result = billing.finishPurchaseScreen(buy);
                shadowOf(activity).callOnActivityResult(request.requestCode, result.first, result.second);
                busy = true;
            }
        }
        return busy;
    }

    private Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!screens.isEmpty() && controllers.containsKey(front())) {
                controllers.get(front()).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            screens.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || screens.isEmpty() || owner == front())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The roots of what is shown: a dialog, the floating views, the front screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Set<View> windowsOfScreens = new HashSet<>();
        for (Activity screen : screens) {
            windowsOfScreens.add(screen.getWindow().getDecorView());
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            windowsOfScreens.add(shown.getWindow().getDecorView());
        }
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (!windowsOfScreens.contains(view)) {
                roots.add(view);
            }
        }
        if (!screens.isEmpty()) {
            roots.add(front().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String text, boolean hint) {
        for (View root : roots()) {
            View view = find(root, text, hint);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (shown != null && shown.toString().equals(text) && (!hint || view instanceof EditText)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints "screen CLASS" and the texts and hints shown, whenever they change. */
    private void showScreen() {
        if (!print || screens.isEmpty()) {
            return;
        }
        StringBuilder texts = new StringBuilder();
        Dialog dialog = dialog();
        texts.append("screen ").append(dialog != null ? "dialog" : front().getClass().getSimpleName());
        for (View root : roots()) {
            texts(root, texts);
        }
        if (!texts.toString().equals(lastScreen)) {
            lastScreen = texts.toString();
            System.out.println(lastScreen);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("\n  [").append(((EditText) view).getHint()).append("] ").append(((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    /**
     * Puts the static fields of the app's and the stand-ins' classes back to the values they had
     * when first loaded, as a new process would have them.
     */
    private static void resetStatics() throws Exception {
        if (firstStatics == null) {
            firstStatics = new HashMap<>();
            String logic = "com/weltador/game/fantasy/NutsLogic.class";
            String path = new File(Device.class.getClassLoader().getResource(logic).toURI()).getPath();
            File root = new File(path.substring(0, path.length() - logic.length()));
            for (String pkg : APP_PACKAGES) {
                collect(new File(root, pkg), pkg.replace('/', '.'));
            }
        }
        for (Map.Entry<Field, Object> entry : firstStatics.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    private static void collect(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), true, Device.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        firstStatics.put(field, field.get(null));
                    }
                }
            }
        }
    }
}
