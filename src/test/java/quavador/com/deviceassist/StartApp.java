/*
 * Launches the app's launcher activity and prints a text dump of what is visible. When a user name
 * is given, it signs in and dumps the device list too. show lets pending main-thread work run,
 * lays the window out and walks it with print, then dumps the latest dialog if it is still
 * showing. Sign-in reuses the base class's signIn on the already launched activity.
 */
package quavador.com.deviceassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import quavador.com.deviceassist.activity.MainActivity;

/**
 * Starts the app on its host, Robolectric: launches the manifest's launcher activity and prints
 * what the screen shows. With -Dstart.user=NAME it plays the sign-in page with the stand-in for
 * that user and goes on to the device list. Run by README's start command, not by the tests.
 */
public class StartApp extends AppTestCase {

    /**
     * Children are printed indented two more spaces than their parent.
     */
    private static void print(View view, String indent) {
        String name = view.getClass().getSimpleName();
        if (view instanceof WebView) {
            // A page's web view stays hidden until the page has loaded, which Robolectric never does
            System.out.println(indent + name + " loading " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Hidden views and their whole subtrees are skipped, but web views are printed before this
        // check because they stay hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed, so empty labels and inputs add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        // The condition is always true, so this only idles the main looper once so that posted UI
        // work lands before the dump.
        waitUntil("the screen", () -> true);
        View root = activity.getWindow().getDecorView();
        // Laying out at 1080×1920 makes lists such as RecyclerView create their rows before the
        // walk.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(root, "  ");
        // The latest dialog may belong to an earlier step, so it is printed only while it still
        // shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first activity the package resolves for MAIN/LAUNCHER. get(0) throws if the manifest
        // declares none.
        Class<? extends Activity> first = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        show(activity);
        // With no property the default is empty, and the run stops after the first screen.
        String user = System.getProperty("start.user", "");
        if (user.isEmpty()) {
            return;
        }
        MainActivity main = signIn(activity, user);
        RecyclerView list = main.findViewById(R.id.rv_devices);
        View noDevice = main.findViewById(R.id.layout_no_device);
        // Either a listed device or the empty-state layout means the list has answered.
        waitUntil("the device list", () -> list.getAdapter().getItemCount() > 0
                || noDevice.getVisibility() == View.VISIBLE);
        show(main);
    }
}
