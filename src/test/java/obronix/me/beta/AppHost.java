package obronix.me.beta;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.signup.SignupActivity;
import obronix.me.beta.splash.SplashActivity;

/**
 * What the Android host does before the first activity (the providers of the manifest), the reset
 * of the JVM statics between tests, and the ways a user gets to the app's screens.
 * Robolectric gives each test a new Application and files dir, so the stand-in stores
 * (files/firebase-*.json) and shared preferences start empty; the statics are cleared by reset().
 */
public final class AppHost {
    public static final String NAME = "Mario", SURNAME = "Rossi", EMAIL = "mario.rossi@example.com",
            PASSWORD = "secret77", PHONE = "3331234567", PROJECT = "Cantiere Roma",
            FCM_TOKEN = "fcm-token-of-this-device", DEVICE_ID = "3f2a9c41d07be815";

    private AppHost() {}

    public static void installProviders() throws Exception {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        java.util.Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo info : providers) {
            if (info.name.startsWith("obronix.")) continue;
            // Attached to the Application, as the host attaches the providers of the app's own process.
            ContentProvider provider = Class.forName(info.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance();
            provider.attachInfo(context, info);
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
    }

    /**
     * Call first in each test (@Before): clears the app's singletons and FirebaseApp, gives the device
     * its Play services (FCM token) and an ANDROID_ID (DEVICE_ID; Robolectric has none), then installs the providers.
     */
    public static void reset() throws Exception {
        FirebaseApp.clearInstancesForTest();
        newProcess();
        clearSingleton(obronix.me.beta.utils.introPopup.IntroPopup.class);
        // Dexter keeps its instance, and a request a former test left open, in a static.
        java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        // FileProvider keeps each authority's roots, and so the files dir of the test that met it first.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        obronix.me.beta.utils.DeviceInfo.INSTANCE.setCurrentLanguage(Locale.getDefault().getLanguage());
        installPlayServices();
        android.provider.Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, DEVICE_ID);
        installProviders();
    }

    /** Sets the static fields of cls that hold a cls (its singleton) to null. */
    private static void clearSingleton(Class<?> cls) throws IllegalAccessException {
        for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType() != cls) continue;
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The device's Google Play services, as far as the app needs them: GmsCore answers the FCM token
     * request (FirebaseMessaging.getToken) over its Messenger with FCM_TOKEN.
     */
    private static void installPlayServices() {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 240000000;
        gms.applicationInfo = new android.content.pm.ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        Shadows.shadowOf(app.getPackageManager()).installPackage(gms);
        android.os.Messenger gmsCore = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            android.os.Bundle token = new android.os.Bundle();
            token.putString("registration_id", FCM_TOKEN);
            android.os.Message reply = android.os.Message.obtain();
            reply.arg1 = msg.arg1;
            reply.getData().putBundle("data", token);
            try {
                msg.replyTo.send(reply);
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
            return true;
        }));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(gms.packageName),
                new android.content.ComponentName(gms.packageName, "com.google.android.gms.gcm.GcmService"), gmsCore.getBinder());
    }

    /** What a new process of the app starts without: the DataRepository singleton (and its static user). */
    public static void newProcess() {
        DataRepository.destroyInstance();
        DataRepository.getInstance().setUser(null);
    }

    /** Runs the main looper (and the app's timers and worker threads) until the condition holds; fails after ~20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** Waits until the activity starts another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names, as the system does (create, start, resume, visible). */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Follows the intent the activity starts next, which must name cls. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        if (!cls.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("Expected " + cls.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        return launch(cls, next);
    }

    /** A launcher tap: SplashActivity with ACTION_MAIN/CATEGORY_LAUNCHER. */
    public static ActivityController<SplashActivity> launchSplash() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("obronix.me.beta", SplashActivity.class.getName());
        return launch(SplashActivity.class, intent);
    }

    /** Fresh install (no user) on a phone whose language is not it/es, or a tablet: the splash opens LoginActivity. */
    public static ActivityController<LoginActivity> startToLogin() {
        return follow(launchSplash().get(), LoginActivity.class);
    }

    /**
     * Signs up as a user does: launcher -> LoginActivity -> "Registrati" -> SignupActivity, its four pages
     * (name, e-mail/password, phone, first project PROJECT) -> MainActivity on the first project.
     * Leaves the user signed in (Auth stand-in), users/accesses/auth_permission/projects written, and
     * the repository's user and selected project set. Needs a language the splash routes to login
     * (Robolectric's default en, or a tablet).
     */
    public static ActivityController<MainActivity> signUpAndOpenProject() {
        LoginActivity login = startToLogin().get();
        login.findViewById(R.id.signup).performClick();
        SignupActivity signup = follow(login, SignupActivity.class).get();
        fillSignupPage(signup, 0, R.id.etName, NAME, R.id.etSurname, SURNAME);
        fillSignupPage(signup, 1, R.id.etEmail, EMAIL, R.id.etPassword, PASSWORD);
        fillSignupPage(signup, 2, R.id.etPhone, PHONE, 0, null);
        fillSignupPage(signup, 3, R.id.etProjectName, PROJECT, 0, null);
        return follow(signup, MainActivity.class);
    }

    /** The page of EmailSignupView's pager at position (0 name, 1 e-mail, 2 phone, 3 project), once it is shown. */
    public static View signupPage(Activity signup, int position, int fieldId) {
        androidx.viewpager.widget.ViewPager pager = signup.findViewById(R.id.view_pager);
        View[] page = new View[1];
        waitFor("signup page " + position, () -> {
            if (pager.getCurrentItem() != position) return false;
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).findViewById(fieldId) != null) page[0] = pager.getChildAt(i);
            return page[0] != null;
        });
        return page[0];
    }

    /** Types into one or two fields of the signup page at position and taps its "next". */
    public static void fillSignupPage(Activity signup, int position, int field1, String text1, int field2, String text2) {
        View page = signupPage(signup, position, field1);
        type(page.findViewById(field1), text1);
        if (field2 != 0) type(page.findViewById(field2), text2);
        page.findViewById(R.id.new_signup_next).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the field (it takes the focus) and typing the text. */
    public static void type(View field, String text) {
        field.requestFocus();
        Shadows.shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        ((EditText) field).setText(text);
    }

    /**
     * After signUpAndOpenProject: a restart as from the launcher, signed in: SplashActivity passes the
     * version and auth_permission gates and opens MyProjectsActivity.
     */
    public static ActivityController<MyProjectsActivity> restartSignedIn() {
        newProcess();
        return follow(launchSplash().get(), MyProjectsActivity.class);
    }

    /** The value at the Realtime Database path (maps, lists, strings, Long/Double, Boolean; null when absent), read through the app's Firebase API. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                        done[0] = true;
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                        throw new AssertionError("read of " + path + " cancelled: " + error.getMessage());
                    }
                });
        waitFor("a read of " + path, () -> done[0]);
        return value[0];
    }

    /** The HTTP stand-ins' outbox (files/http-outbox.jsonl: e-mails, contacts, hooks, cloud-function calls), "" when empty. */
    public static String outbox() {
        java.io.File f = com.google.firebase.standin.Backend.file("http-outbox.jsonl");
        try {
            return f.isFile() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the text: the nearest view holding the TextView with exactly this text that takes taps (a list row, a button). */
    public static void tapText(View root, String text) {
        android.widget.TextView[] found = new android.widget.TextView[1];
        waitFor("the text " + text, () -> {
            for (android.widget.TextView t : views(root, android.widget.TextView.class))
                if (t.isShown() && text.contentEquals(t.getText())) found[0] = t;
            return found[0] != null;
        });
        View v = found[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** In the project list, taps the project called name: MainActivity opens on it. */
    public static ActivityController<MainActivity> openProject(MyProjectsActivity projects, String name) {
        tapText(projects.getWindow().getDecorView(), name);
        return follow(projects, MainActivity.class);
    }

    /** The views of class cls under root, in layout order. */
    public static <T extends View> java.util.List<T> views(View root, Class<T> cls) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        return found;
    }

    /** The text of the views under root, for checks of what a screen shows. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
