package com.cytaza.chime;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command: starts the app under Robolectric as Android would, and does the
 * host's part, no more. Robolectric creates the application from the manifest; this starts the
 * launcher activity found by its MAIN/LAUNCHER filter, follows every activity the app starts, binds
 * the account authenticator that the manifest declares when the app asks AccountManager for an
 * account (as Android's account service does), prints the visible texts of each screen and saves a
 * screenshot of the last one. Not one of the tests: run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Object, Boolean> hostedRequests = new IdentityHashMap<>();
    private final List<Activity> activities = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no activity with a MAIN/LAUNCHER filter in the manifest");
        }
        launcher.setClassName(app, found.get(0).activityInfo.name);
        Intent next = launcher;
        int steps = 0;
        while (next != null && steps++ < 30) {
            start(next);
            next = settle();
        }
        Activity shown = topActivity();
        if (shown != null) {
            print(shown);
            System.out.println("Screenshot of the last screen: " + screenshot(shown));
        }
    }

    /** Runs the main looper until the app rests, hosting account requests; returns the next activity intent. */
    private Intent settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            hostAddAccount();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity top = topActivity();
                if (top != null) {
                    print(top);
                }
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void start(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity topActivity() {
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
            Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, bind).create().get();
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
            Bundle options = (Bundle) ShadowAccountManager.class.getMethod("peekNextAddAccountOptions")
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

    private String authenticatorType(ResolveInfo info) throws Exception {
        XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(),
                AccountManager.AUTHENTICATOR_META_DATA_NAME);
        if (xml == null) {
            return null;
        }
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        int ref = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0);
        return ref != 0 ? app.getString(ref)
                : xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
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

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                texts.add("[dialog]");
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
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

    private static String screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
