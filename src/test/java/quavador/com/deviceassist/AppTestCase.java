/*
 * Base class for the app's Robolectric tests: it grants the permissions the app needs before each
 * test and drops the app's singletons after each test. Its helpers drive whole user flows. signIn
 * replays the sign-in redirect, runs DCAService by hand, waits for both IoT clients and opens
 * MainActivity. addDevice then goes from the menu to the scan page and back with a bound device.
 * waitUntil is the shared way to let main-looper callbacks and background network replies land,
 * and row, start and find locate what those flows produce.
 */
package quavador.com.deviceassist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavador.dca.iot.mqtt.IotMqttClient;
import com.quavador.dca.iot.shadow.IotShadowClient;
import com.quavador.dui.auth.AuthorizationManager;
import com.quavador.dui.auth.user.QuavaDorUserManager;
import com.quavador.dui.auth.view.AuthWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import quavador.com.deviceassist.activity.AddDeviceActivity;
import quavador.com.deviceassist.activity.LoginActivity;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.activity.MainActivity;
import quavador.com.deviceassist.dca.DCAPhone;
import quavador.com.deviceassist.dca.DCAService;
import quavador.com.deviceassist.dca.DeviceControl;

/**
 * Runs the app under Robolectric against the stand-ins that stubs/with-standins starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * INTERNET is granted at install on a device and location by the user when the scan page asks;
     * Robolectric grants only what it is told.
     */
    @Before
    public void grantPermissions() {
        // Tests that need the denied path, such as DeviceListTest's location check, revoke a
        // permission after this has run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The app's singletons outlive Robolectric's per-test application, so each test starts without them. */
    @After
    public void releaseSingletons() throws Exception {
        // DCAPhone is released first and only if one exists, since a test may never have created
        // it. The other three singletons are simply cleared.
        DCAPhone phone = (DCAPhone) privateField(DCAPhone.class, "instance").get(null);
        if (phone != null) {
            phone.release();
        }
        // Clearing these forces the next getInstance to build a new object bound to the new test's
        // application.
        for (Class<?> c : new Class<?>[]{AuthorizationManager.class, QuavaDorUserManager.class, DeviceControl.class}) {
            privateField(c, "instance").set(null, null);
        }
    }

    /** A private field, for reading what the app keeps to itself. */
    protected static Field privateField(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on c itself, not inherited ones, and throws
        // NoSuchFieldException otherwise.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper and waits, up to 10 s, for the condition. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Deadline of 10,000 ms. The condition is still checked once after the deadline before
        // fail throws, so a late success still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advancing the main looper's clock by 20 ms runs main-thread work posted or due in
            // that span, such as listener callbacks and UI updates.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // A real sleep so background threads, such as network calls, can progress between
            // polls.
            Thread.sleep(20);
        }
    }

    protected static String newUser() {
        // A random name per call, so a signed-in user starts with no devices bound from earlier
        // runs.
        return "user-" + UUID.randomUUID();
    }

    /** Plays the sign-in page with the stand-in: its answer is the redirect to dui://callback. */
    protected static String signInRedirect(String user) throws IOException {
        // With redirects off, the redirect response itself comes back, and its Location header,
        // which is null if absent, is the callback URL with the sign-in values.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        Request request = new Request.Builder().url("https://authentication.auth-service.example/login")
                .post(new FormBody.Builder().add("user", user).add("password", "secret").build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.header("Location");
        }
    }

    protected static AuthWebView authWebView() {
        // The auth web view is searched for in the most recently shown dialog, so this must run
        // while the sign-in dialog is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView(), AuthWebView.class);
    }

    /** The background connection that signIn started. */
    protected ServiceController<DCAService> service;

    /** The launcher signs the user in, starts DCAService and opens the device list. */
    protected MainActivity signIn(String user) throws Exception {
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user);
    }

    /** Plays the sign-in page that the launched LoginActivity shows, then goes on as the app does. */
    protected MainActivity signIn(Activity login, String user) throws Exception {
        AuthWebView web = authWebView();
        // Handing the redirect to the web view's client stands in for the page navigating. That
        // client stores the token and asks to start DCAService.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInRedirect(user));
        Intent started = shadowOf(login).getNextStartedService();
        // Robolectric only records started services, so the service is built from that intent and
        // given onCreate and onStartCommand (flags 0, start id 1).
        service = Robolectric.buildService(DCAService.class, started).create().startCommand(0, 1);
        // MainActivity is opened only after both IoT clients report connected, so tests begin with
        // live connections.
        waitUntil("IoT connections", () -> IotMqttClient.getInstance().isConnected()
                && IotShadowClient.getInstance().isConnected());
        return (MainActivity) start(login, MainActivity.class);
    }

    private static ScanResult hotspot(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    /** Menu "add" → scan for the speaker's hotspot → pick it → bound and listed. */
    protected static DeviceBean addDevice(MainActivity main, String ssid, String bssid) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A second network is listed next to the speaker's hotspot. The scan list's count of 1
        // below shows that the page lists only the hotspot.
        shadowOf(wifi).setScanResults(Arrays.asList(hotspot("HomeNetwork", "11:11:11:11:11:11"), hotspot(ssid, bssid)));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // The add page is started for a result, so the request intent is kept to route the answer
        // back to main.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Assert.assertEquals(AddDeviceActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(AddDeviceActivity.class, request.intent).setup().get();
        Assert.assertEquals("智能音箱", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
        add.findViewById(R.id.btn_start_config).performClick();
        waitUntil("scan page", () -> add.findViewById(R.id.lv_wifi) != null);
        ListView list = add.findViewById(R.id.lv_wifi);
        Assert.assertEquals(1, list.getAdapter().getCount());
        // Position 0 is the only row, the speaker's hotspot. Picking it finishes the page with
        // result code 100 and the bound device.
        list.performItemClick(null, 0, 0);
        Assert.assertTrue(add.isFinishing());
        Assert.assertEquals(100, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        // Robolectric does not deliver results between activities, so this passes the add page's
        // result to main as onActivityResult would.
        shadowOf(main).receiveResult(request.intent, 100, result);
        return (DeviceBean) result.getSerializableExtra("device_bean");
    }

    /** Builds the activity that the given one started last, as the system would. */
    protected static Activity start(Activity from, Class<? extends Activity> expected) {
        // This removes the intent from the queue, so a second call for the same start finds
        // nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first, so a missing start fails with a message instead of throwing
        // NullPointerException.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail(expected.getSimpleName() + " was not started, but " + intent);
        }
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first search in child order that includes the root itself. It returns the first match,
     * or null.
     */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row at the position, once the list shows it. */
    protected static View row(RecyclerView list, int position) throws Exception {
        waitUntil("row " + position, () -> {
            // RecyclerView creates view holders only while laying out, so each poll measures and
            // lays out the list at 1080×1920 before asking for the row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The speaker stand-in's state for the device (stubs/speaker.py), empty before its first command. */
    protected static JSONObject speakerState(String device) throws Exception {
        // SPEAKER_STATE must name a path. The file holds one JSON object keyed by device name, and
        // both a missing file and a missing device give an empty object.
        String path = System.getenv("SPEAKER_STATE");
        JSONObject states = Files.exists(Paths.get(path))
                ? new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)) : new JSONObject();
        return states.has(device) ? states.getJSONObject(device) : new JSONObject();
    }
}
