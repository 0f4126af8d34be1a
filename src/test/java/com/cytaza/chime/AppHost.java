package com.cytaza.chime;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the app under Robolectric, as Android would, and no more: Robolectric
 * creates the application from the manifest; this starts activities from their Intents (the
 * launcher by its MAIN/LAUNCHER filter), follows every activity the app starts, lets time pass on
 * the main thread, and binds the account authenticator that the manifest declares when the app
 * asks AccountManager for an account (as Android's account service does). Used by StartApp (the
 * README's start command) and by the tests that run the jobs from the app's start.
 */
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Object, Boolean> hostedRequests = new IdentityHashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    /** The activities that leave() stopped (not paused again when the process ends). */
    private final Map<Activity, Boolean> stopped = new IdentityHashMap<>();
    /** The activities stopped because another of the app's started over them (resumed when it finishes). */
    private final Map<Activity, Boolean> covered = new IdentityHashMap<>();
    /** The activity that was on top when each of the app's own activities started. */
    private final Map<Activity, Activity> callers = new IdentityHashMap<>();
    /** The Intents the app started that no activity of its own answers (a browser, a picker, a viewer...), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /** Prints each screen the app leaves, as the start command shows them. */
    public boolean printScreens;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Bitmap frame;

    public AppHost() {
        // an interrupt left on the test thread by the last test's teardown would break class loading
        Thread.interrupted();
        if (Boolean.getBoolean("chime.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** Starts the launcher activity and follows the app until it rests; returns the top activity. */
    public Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no activity with a MAIN/LAUNCHER filter in the manifest");
        }
        launcher.setClassName(app, found.get(0).activityInfo.name);
        return open(launcher);
    }

    /** Starts the activity of the Intent and follows the app until it rests; returns the top activity. */
    public Activity open(Intent intent) throws Exception {
        start(intent);
        return settle();
    }

    /**
     * Lets time pass until the app rests, starting each activity it opens and hosting account
     * requests; returns the top activity.
     */
    public Activity settle() throws Exception {
        return settleUntil(null);
    }

    /**
     * As settle(), but returns as soon as the condition holds (e.g. a snackbar is on screen, before it
     * goes); on a slow machine it goes on for up to a minute until it does.
     */
    public Activity settleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        int steps = 0;
        long deadline = System.currentTimeMillis() + 60_000;
        for (int i = 0; i < 100 || condition != null && System.currentTimeMillis() < deadline; i++) {
            Thread.interrupted();
            // time passes on the main thread as on a device, and background work gets real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            hostAddAccount();
            hostSyncRequests();
            drawFrame();
            hostActivityResults();
            endFinished();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && !isOwnActivity(next)) {
                outsideIntents.add(next);
            } else if (next != null && steps++ < 30) {
                if (printScreens && topActivity() != null) {
                    print(topActivity());
                }
                start(next);
                i = 0;
            }
            if (condition != null && condition.getAsBoolean()) {
                break;
            }
            Thread.sleep(20);
        }
        // what background work handed to the main thread meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        return topActivity();
    }

    /** The display draws the top screen each frame, which also runs scrolls (a pager's page change). */
    private void drawFrame() {
        Activity top = topActivity();
        View root = top == null ? null : top.getWindow().getDecorView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    private boolean isOwnActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && app.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Answers the last Intent that the app started for a result in another app (a picker, a
     * camera), as that app would when it finishes; then lets the app rest.
     */
    public Activity answer(int resultCode, Intent data) throws Exception {
        Intent request = outsideIntents.get(outsideIntents.size() - 1);
        shadowOf(topActivity()).receiveResult(request, resultCode, data);
        return settle();
    }

    /** Android hands the result of a finished activity started for a result to the activity that started it. */
    private void hostActivityResults() {
        for (Activity done : new ArrayList<>(callers.keySet())) {
            Activity caller = callers.get(done);
            if (done.isFinishing() && !caller.isFinishing()) {
                callers.remove(done);
                try {
                    shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                } catch (NullPointerException notForResult) {
                    // started without a request code
                }
            } else if (done.isFinishing()) {
                callers.remove(done);
            }
        }
    }

    /**
     * Android pauses an activity that finished (the back button), brings the one beneath it back
     * (restarted and resumed), then stops and destroys the finished one.
     */
    private void endFinished() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing() && !activity.isDestroyed()) {
                if (!stopped.containsKey(activity) && !covered.containsKey(activity)) {
                    controllers.get(activity).pause();
                }
                // one that finished as it started another doesn't bring back the one beneath
                Activity top = topActivity();
                if (top != null && shadowOf(app).peekNextStartedActivity() == null && covered.remove(top) != null) {
                    controllers.get(top).restart().resume();
                }
                if (stopped.containsKey(activity) || covered.remove(activity) != null) {
                    controllers.get(activity).destroy();
                } else {
                    controllers.get(activity).stop().destroy();
                }
            }
        }
    }

    private void start(Intent intent) throws Exception {
        Activity caller = topActivity();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            clearTop(type);
        }
        // Android pauses the activity beneath (and one that finished as it started this), starts the
        // new one, then stops the one beneath and ends the finished one
        List<Activity> ending = new ArrayList<>();
        for (Activity activity : activities) {
            if (activity.isFinishing() && !activity.isDestroyed() && !stopped.containsKey(activity) && !covered.containsKey(activity)) {
                controllers.get(activity).pause();
                ending.add(activity);
            }
        }
        boolean cover = caller != null && !caller.isDestroyed() && !stopped.containsKey(caller) && !covered.containsKey(caller);
        if (cover) {
            controllers.get(caller).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        for (Activity activity : ending) {
            controllers.get(activity).stop().destroy();
        }
        if (cover) {
            controllers.get(caller).stop();
            covered.put(caller, true);
        }
        controllers.put(controller.get(), controller);
        activities.add(controller.get());
        if (caller != null) {
            callers.put(controller.get(), caller);
        }
    }

    /**
     * Ends the app's activities as the end of its process would (paused, stopped, destroyed), so
     * that the observers they hold in process-wide singletons don't reach into the next test of the
     * same JVM.
     */
    public void endProcess() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isDestroyed()) {
                end(activity);
            }
        }
        activities.clear();
        stopped.clear();
        covered.clear();
        controllers.clear();
        // the process-wide local broadcast manager goes with the process (it holds its Application)
        try {
            Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the activity, pausing and stopping it first unless leave() or a covering activity already did. */
    private void end(Activity activity) {
        if (stopped.containsKey(activity) || covered.remove(activity) != null) {
            controllers.get(activity).destroy();
        } else {
            controllers.get(activity).pause().stop().destroy();
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: Android ends a running activity of that class and those above it. */
    private void clearTop(Class<? extends Activity> type) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass() == type && !activities.get(i).isFinishing()) {
                for (int j = activities.size() - 1; j >= i; j--) {
                    if (!activities.get(j).isDestroyed()) {
                        activities.get(j).finish();
                        end(activities.get(j));
                    }
                }
                return;
            }
        }
    }

    /**
     * Signs the user in from the app's start through the sign-in screens, with the code that the
     * stand-in server mailed, confirming the profile when the app asks; returns the top activity
     * (the main screen once signed in).
     */
    public Activity signIn(stubserver.StubServer server, String email, String givenName, String familyName)
            throws Exception {
        // a user new to the server confirms the profile (the pager's page may not report itself on screen)
        boolean newUser = server.userId(email) == null;
        if (topActivity() == null) {
            launch();
        }
        // the welcome dialog, shown once over the e-mail page, closes with its "Get started"
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && activityOf(dialog.getContext()) == topActivity()
                    && dialog.findViewById(R.id.welcome_screen_button) != null) {
                tap(dialog.findViewById(R.id.welcome_screen_button));
            }
        }
        type(R.id.submit_code_request_input, email);
        tap(R.id.submit_code_request_btn);
        showScreen();
        type(R.id.submit_code_verification_input, server.lastVerificationCode(email));
        showScreen();
        View firstName = topActivity() == null ? null
                : topActivity().findViewById(R.id.fragment_confirmation_first_name_input);
        if (firstName != null && (newUser || firstName.getGlobalVisibleRect(new Rect()))) {
            type(R.id.fragment_confirmation_first_name_input, givenName);
            type(R.id.fragment_confirmation_last_name_input, familyName);
            type(R.id.fragment_confirmation_title_input, "Engineer");
            showScreen();
            tap(R.id.fragment_confirmation_submit_button);
        }
        return topActivity();
    }

    private void showScreen() {
        if (printScreens && topActivity() != null) {
            print(topActivity());
        }
    }

    /** Types into the field as a user would (replacing its text), then lets the app rest. */
    public Activity type(int viewId, String text) throws Exception {
        TextView field = (TextView) topActivity().findViewById(viewId);
        field.requestFocus();
        field.setText(text);
        return settle();
    }

    /** Taps the view, which must be on screen and enabled, then lets the app rest. */
    public Activity tap(int viewId) throws Exception {
        return tap(topActivity().findViewById(viewId));
    }

    private Activity tap(View view) throws Exception {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("not tappable: " + view);
        }
        view.performClick();
        return settle();
    }

    /**
     * Android runs the services that are started: each Intent the app (or the test, as another
     * part of the system) started on one of the app's own services so far is handed to a new
     * instance of that service; then the app rests.
     */
    public Activity runStartedServices() throws Exception {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(started, 0);
            if (info != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
                // one instance of a service takes every start while it runs, as on Android
                Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                ServiceController<? extends Service> running = services.get(type);
                if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                    running = Robolectric.buildService(type, started).create();
                    services.put(type, running);
                }
                running.withIntent(started).startCommand(0, ++startId);
            }
        }
        return settle();
    }

    /** The user leaves the app (the home button): its activities pause and stop; then the app rests. */
    public void leave() throws Exception {
        for (Activity activity : activities) {
            if (!activity.isFinishing() && covered.remove(activity) == null) {
                controllers.get(activity).pause().stop();
                stopped.put(activity, true);
            } else if (!activity.isFinishing()) {
                stopped.put(activity, true);
            }
        }
        settle();
    }

    public Activity topActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Android's account service answers AccountManager.addAccount by binding the authenticator
     * service of that account type and calling its addAccount; with an activity given, it starts
     * the Intent the authenticator returns. Robolectric leaves that to the host.
     */
    private void hostAddAccount() throws Exception {
        Field pending = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
        pending.setAccessible(true);
        final Object future = pending.get(null);
        if (future == null || hostedRequests.containsKey(future)) {
            return;
        }
        hostedRequests.put(future, true);
        String accountType = (String) field(future, "accountType");
        Activity activity = (Activity) field(future, "activity");
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            if (!accountType.equals(authenticatorType(info))) {
                continue;
            }
            IAccountAuthenticator authenticator = bindAuthenticator(info, accountType);
            Bundle options = (Bundle) ShadowAccountManager.class.getMethod("getNextAddAccountOptions")
                    .invoke(shadowOf(AccountManager.get(app)));
            authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle result) {
                    if (result.containsKey(AccountManager.KEY_INTENT)) {
                        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                        if (activity != null) {
                            activity.startActivity(intent);
                        } else {
                            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    } else {
                        finish(future, result);
                    }
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int code, String message) {
                    System.out.println("Account authenticator error " + code + ": " + message);
                }
            }, accountType, null, null, options == null ? new Bundle() : options);
            return;
        }
        System.out.println("No authenticator in the manifest for account type " + accountType);
    }

    /** Hands the authenticator's final result to the app's AccountManager callback. */
    private void finish(Object future, Bundle result) {
        try {
            ((Bundle) field(future, "resultBundle")).putAll(result);
            Object shadow = shadowOf(AccountManager.get(app));
            for (Method start : ShadowAccountManager.class.getDeclaredMethods()) {
                if (start.getName().equals("start") && start.getParameterCount() == 1) {
                    start.setAccessible(true);
                    start.invoke(shadow, future);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android's sync framework runs each requested sync through the sync adapter service that the
     * manifest declares for the authority, on a thread of the adapter's own; one that failed softly runs again later.
     */
    private void hostSyncRequests() throws Exception {
        List<Object[]> pending;
        synchronized (HostSyncFramework.requests) {
            pending = new ArrayList<>(HostSyncFramework.requests);
            HostSyncFramework.requests.clear();
        }
        for (Object[] request : pending) {
            final Account account = (Account) request[0];
            final String authority = (String) request[1];
            Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
                if (!authority.equals(metaDataAttribute(info, "android.content.SyncAdapter", "contentAuthority"))) {
                    continue;
                }
                Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, bind).create().get();
                ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(bind));
                HostSyncFramework.setActive(account, authority, true);
                // the adapter takes calls from the system's sync manager only
                org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
                adapter.startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        HostSyncFramework.setActive(account, authority, false);
                        if (result.hasSoftError()) {
                            // Android runs a sync that failed softly (an I/O error) again after a back-off
                            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                                synchronized (HostSyncFramework.requests) {
                                    HostSyncFramework.requests.add(request);
                                }
                            }, 30_000);
                        }
                    }
                }, authority, account, (Bundle) request[2]);
                org.robolectric.shadows.ShadowBinder.reset();
            }
        }
    }

    /**
     * Android's account service binds the authenticator service that the manifest declares for the
     * account type (queried with ACTION_AUTHENTICATOR_INTENT and GET_META_DATA), and calls it with
     * the system's permission.
     */
    static IAccountAuthenticator bindAuthenticator(ResolveInfo info, String accountType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAuthenticator(accountType);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        Service service = Robolectric.buildService(type, bind).create().get();
        return IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
    }

    static String authenticatorType(ResolveInfo info) throws Exception {
        return metaDataAttribute(info, AccountManager.AUTHENTICATOR_META_DATA_NAME, "accountType");
    }

    private static String metaDataAttribute(ResolveInfo info, String metaData, String attribute) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(), metaData);
        if (xml == null) {
            return null;
        }
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        int ref = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", attribute, 0);
        return ref != 0 ? app.getString(ref)
                : xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
    }

    /** The visible texts of the activity and of the dialogs it shows; an empty field shows its hint in brackets. */
    public List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && activityOf(dialog.getContext()) == activity) {
                texts.add("[dialog]");
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** The visible texts of a view and the views in it (a row of a list). */
    public List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // hidden, or scrolled off the screen (a pager's other pages)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static String screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // the dialogs the screen shows, centred over it as the window manager places them
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && activityOf(dialog.getContext()) == activity) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
