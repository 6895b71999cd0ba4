/*
 * Stand-in for a phone/TV device: runs the app under Robolectric as Android would (App from the
 * manifest, then the launcher activity, following every activity the app starts) against the
 * middleware server stand-in, driven by plain commands on standard input. Started by stubs/run.
 */
package tv.zalvevan.iptv.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUIModeManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.helper.StoreHelper;
import tv.zalvevan.iptv.helper.TimeHelper;

/**
 * Drives the app's activities in Robolectric from text commands on standard input: run() reads one
 * command per line, command() acts on the top entry of its own activity stack, and settle() then
 * idles the main looper and follows activities that were started, are finishing or asked for
 * permissions. Each answer printed ends with a line holding a dot. Entries keep paused and stopped
 * flags so each lifecycle step reaches the controller once. Unlike a device, an intent that
 * resolves outside the app opens nothing and leaves the top activity resumed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi", shadows = Device.ActivityShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Device {

    /** Runs the device with nothing else on standard output (JUnit's and Robolectric's go to stderr). */
    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Tells finishAffinity() (closes the activities below too) from finish(). */
    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        boolean affinityFinished;

        @Override
        @Implementation
        protected void finishAffinity() {
            affinityFinished = true;
            super.finishAffinity();
        }
    }

    /** A live activity and where it is in its lifecycle. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        boolean paused;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private Application app;
    private ShadowActivity.PermissionsRequest seenRequest;
    private ShadowActivity.PermissionsRequest pendingRequest;
    private Entry pendingOwner;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        app = RuntimeEnvironment.getApplication();
        // frames are drawn, so what moves while drawn (drawers, scrollers) moves on
        ShadowView.setUseRealDrawTraversals(true);
        MiddlewareServer server = MiddlewareServer.start(0);
        System.setProperty(App.PROPERTY_API_URL, server.apiUrl());
        if (Boolean.getBoolean("iptv.device.tv")) {
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television-mdpi");
            ShadowUIModeManager uiMode = Shadow.extract(app.getSystemService(Context.UI_MODE_SERVICE));
            uiMode.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        try {
            // the launch; what it reports comes with the first answer
            StringBuilder answer = new StringBuilder();
            run(answer, null);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                run(answer, line.trim());
                out.print(answer);
                out.println(".");
                answer.setLength(0);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs one command (or the launch, for null), then lets the app settle; the answer ends with a
     * newline if not empty.
     */
    private void run(StringBuilder answer, String line) {
        try {
            if (line == null) {
                launch();
            } else {
                answer.append(command(line));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            answer.append("error: ").append(describe(e)).append('\n');
        }
        try {
            settle();
        } catch (Throwable e) {
            e.printStackTrace();
            answer.append("error: ").append(describe(e)).append('\n');
        }
        for (String note : notes) {
            answer.append(note).append('\n');
        }
        notes.clear();
    }

    private String command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        Entry top = top();
        switch (words[0]) {
            case "":
                return "";
            case "screen":
                return screen();
            case "restart":
                for (int i = stack.size() - 1; i >= 0; i--) {
                    destroy(stack.get(i));
                }
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                pendingRequest = null;
                shadowOf(app).clearNextStartedActivities();
                // a relaunch is a new process: what the app keeps only in memory is gone
                newProcess();
                launch();
                return "ok\n";
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(arg);
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    settle();
                    Thread.sleep(10);
                }
                return "ok\n";
        }
        if (top == null) {
            return words[0].matches("tap|longtap|type|scroll|key|back|allow|deny|shot")
                    ? "error: no activity\n" : "error: unknown command\n";
        }
        switch (words[0]) {
            case "tap":
                return tap(top, arg, false);
            case "longtap":
                return tap(top, arg, true);
            case "type": {
                String[] parts = arg.split(" ", 2);
                View view = find(top, parts[0]);
                if (view == null) {
                    return "error: no view " + parts[0] + "\n";
                }
                String text = parts.length > 1 ? parts[1] : "";
                if (view instanceof SearchView) {
                    ((SearchView) view).setIconified(false);
                    ((SearchView) view).setQuery(text, false);
                    return "ok\n";
                }
                EditText edit = editText(view);
                if (edit == null) {
                    return "error: no text field " + parts[0] + "\n";
                }
                edit.requestFocus();
                edit.setText(text);
                edit.setSelection(edit.getText().length());
                return "ok\n";
            }
            case "scroll": {
                // a swipe up over the view: what it shows moves on by its height
                View view = find(top, arg);
                if (view == null) {
                    return "error: no view " + arg + "\n";
                }
                // Unlike a finger swipe, scrollBy moves the content by one height at once, with no
                // touch events and no fling after it.
                view.scrollBy(0, view.getHeight());
                return "ok\n";
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString(arg);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    return "error: unknown key " + arg + "\n";
                }
                key(top, code);
                return "ok\n";
            }
            case "back":
                if (overlays(top).isEmpty()) {
                    // With no dialog or popup, back calls onBackPressed directly instead of
                    // sending a KEYCODE_BACK event to the window as Android does, so key listeners
                    // of the activity's views do not see this press.
                    top.activity().onBackPressed();
                } else {
                    key(top, KeyEvent.KEYCODE_BACK);
                }
                return "ok\n";
            case "allow":
            case "deny": {
                if (pendingRequest == null || pendingOwner != top) {
                    return "error: no permission request\n";
                }
                boolean allow = words[0].equals("allow");
                String[] permissions = pendingRequest.requestedPermissions;
                int[] results = new int[permissions.length];
                // Allow grants every requested permission at once and deny refuses them all,
                // whereas a system prompt lets each permission be answered on its own. For allow,
                // results stays all zeros, which is PERMISSION_GRANTED.
                if (allow) {
                    shadowOf(app).grantPermissions(permissions);
                } else {
                    shadowOf(app).denyPermissions(permissions);
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                int requestCode = pendingRequest.requestCode;
                pendingRequest = null;
                // the answer arrives before the activity is resumed again
                top.activity().onRequestPermissionsResult(requestCode, permissions, results);
                resume(top);
                return "ok\n";
            }
            case "shot":
                return shot(top, arg);
        }
        return "error: unknown command\n";
    }

    // ----- activities -----

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Follows what the app did: started activities, finished ones, permission requests. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                changed = true;
            } else {
                for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                    if (stack.get(i).activity().isFinishing()) {
                        finish(stack.get(i));
                        changed = true;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        Entry top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top.activity()).getLastRequestedPermission();
            if (request != null && request != seenRequest) {
                // the system's permission prompt covers the activity
                seenRequest = request;
                pendingRequest = request;
                pendingOwner = top;
                pause(top);
            }
        }
    }

    private void launch() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private void start(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's permission prompt: see settle()
            return;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            notes.add("outside the app: " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass().getName().equals(info.activityInfo.name)) {
                    while (stack.size() > i) {
                        top().activity().finish();
                        destroy(top());
                    }
                    break;
                }
            }
        }
        Entry below = top();
        if (below != null) {
            pause(below);
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup()));
        if (below != null) {
            stop(below);
        }
    }

    private void finish(Entry entry) {
        int index = stack.indexOf(entry);
        boolean wasTop = entry == top();
        pause(entry);
        if (((ActivityShadow) Shadow.extract(entry.activity())).affinityFinished) {
            for (int i = index - 1; i >= 0; i--) {
                stack.get(i).activity().finish();
                destroy(stack.get(i));
            }
        }
        stack.remove(entry);
        if (wasTop && top() != null) {
            resume(top());
        }
        stop(entry);
        entry.controller.destroy();
    }

    private void destroy(Entry entry) {
        stop(entry);
        entry.controller.destroy();
        stack.remove(entry);
    }

    private void pause(Entry entry) {
        if (!entry.paused) {
            entry.controller.pause();
            entry.paused = true;
        }
    }

    private void stop(Entry entry) {
        pause(entry);
        if (!entry.stopped) {
            entry.controller.stop();
            if (!entry.activity().isFinishing()) {
                entry.controller.saveInstanceState(new Bundle());
            }
            entry.stopped = true;
        }
    }

    private void resume(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        if (entry.paused) {
            entry.controller.resume();
            entry.paused = false;
        }
    }

    // ----- windows and views -----

    /** Dialogs and popups of the top activity, bottom first. */
    private List<View> overlays(Entry top) {
        List<View> result = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                continue;
            }
            Activity owner = activityOf(root.getContext());
            if (root.isShown() && (owner == null || owner == top.activity())) {
                result.add(root);
            }
        }
        return result;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private String screen() {
        StringBuilder sb = new StringBuilder();
        Entry top = top();
        if (top == null) {
            sb.append("home\n");
        } else {
            sb.append(top.activity().getClass().getName()).append('\n');
            if (pendingRequest != null && pendingOwner == top) {
                for (String permission : pendingRequest.requestedPermissions) {
                    sb.append("permission ").append(permission).append('\n');
                }
            }
            list(top.activity().getWindow().getDecorView(), sb);
            for (View root : overlays(top)) {
                String kind = "window";
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.getWindow().getDecorView() == root) {
                        kind = "dialog " + dialog.getClass().getSimpleName();
                    }
                }
                sb.append(kind).append('\n');
                list(root, sb);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text");
            sb.append("toast ").append(quote(text == null ? "" : text.toString())).append('\n');
        }
        toastsSeen = toasts.size();
        return sb.toString();
    }

    /** One line a visible view that has text or focus, or an id and is a leaf or can be tapped. */
    private void list(View view, StringBuilder sb) {
        if (!visible(view)) {
            return;
        }
        String text = text(view);
        boolean ownId = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0x01;
        if (!text.isEmpty() || view.isFocused() || (ownId && (!(view instanceof ViewGroup) || view.isClickable()))) {
            sb.append(idName(view)).append(' ').append(className(view));
            if (!text.isEmpty() || view instanceof TextView) {
                sb.append(' ').append(quote(text));
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                sb.append(" checked");
            }
            if (view.isFocused()) {
                sb.append(" focused");
            }
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                list(group.getChildAt(i), sb);
            }
        }
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static String text(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) {
            text = view.getContentDescription();
        }
        return text == null ? "" : text.toString();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    private static String className(View view) {
        String name = view.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Quoted on one line, long texts cut to 100 characters and "...". */
    private static String quote(String text) {
        text = text.replace("\n", "\\n");
        if (text.length() > 100) {
            text = text.substring(0, 100) + "...";
        }
        return '"' + text + '"';
    }

    private static boolean matches(String text, String key) {
        if (key.endsWith("...") && key.length() > 3) {
            return text.replace("\n", "\\n").startsWith(key.substring(0, key.length() - 3));
        }
        return text.equals(key) || text.equalsIgnoreCase(key);
    }

    /** A visible view by id name, else by text: in dialogs first (top one first), then the activity. */
    private View find(Entry top, String key) {
        List<View> roots = new ArrayList<>(overlays(top));
        Collections.reverse(roots);
        roots.add(top.activity().getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, key, true);
            if (view == null) {
                view = find(root, key, false);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String key, boolean byId) {
        if (!visible(view)) {
            return null;
        }
        if (byId ? idName(view).equals(key) : matches(text(view), key)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the first view from the one found up that takes the click, or the list row. */
    private String tap(Entry top, String key, boolean longTap) {
        View found = find(top, key);
        if (found == null) {
            return tapMenu(top, key, longTap);
        }
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            ViewParent parent = view.getParent();
            if (longTap ? view.isLongClickable() : view.isClickable()) {
                if (!longTap && view.isFocusableInTouchMode()) {
                    view.requestFocus();
                }
                boolean handled = longTap ? view.performLongClick() : view.performClick();
                return (longTap ? "longtapped " : "tapped ") + idName(view) + " " + className(view)
                        + (handled ? "" : " (nothing happened)") + "\n";
            }
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                long id = list.getItemIdAtPosition(position);
                if (!longTap) {
                    list.performItemClick(view, position, id);
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, id);
                }
                return (longTap ? "longtapped" : "tapped") + " row " + position + " of " + idName(list) + " " + className(list) + "\n";
            }
        }
        boolean handled = longTap ? found.performLongClick() : found.performClick();
        return (longTap ? "longtapped " : "tapped ") + idName(found) + " " + className(found)
                + (handled ? "" : " (nothing happened)") + "\n";
    }

    /** Items of the options menu, the toolbars' menus and the navigation drawers' menus. */
    private String tapMenu(Entry top, String key, boolean longTap) {
        List<Menu> menus = new ArrayList<>();
        menus(top.activity().getWindow().getDecorView(), menus);
        Menu options = shadowOf(top.activity()).getOptionsMenu();
        if (options != null) {
            menus.add(options);
        }
        for (Menu menu : menus) {
            MenuItem item = item(menu, key);
            if (item != null && !longTap) {
                if (menu == options) {
                    shadowOf(top.activity()).clickMenuItem(item.getItemId());
                } else {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
                return "tapped menu " + quote(String.valueOf(item.getTitle())) + "\n";
            }
        }
        return "error: no view " + key + "\n";
    }

    private static void menus(View view, List<Menu> menus) {
        if (view instanceof Toolbar) {
            menus.add(((Toolbar) view).getMenu());
        } else if (view instanceof NavigationView) {
            menus.add(((NavigationView) view).getMenu());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                menus(group.getChildAt(i), menus);
            }
        }
    }

    private MenuItem item(Menu menu, String key) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String name = "-";
            try {
                name = app.getResources().getResourceEntryName(item.getItemId());
            } catch (RuntimeException e) {
                // no id
            }
            if (item.isVisible() && (name.equals(key) || matches(String.valueOf(item.getTitle()), key))) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = item(item.getSubMenu(), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A key press goes to the top window (a dialog or popup if one shows, else the activity's); an
     * arrow nobody handles moves the focus, as the system's input pipeline does.
     */
    private void key(Entry top, int code) {
        List<View> overlays = overlays(top);
        View window = overlays.isEmpty() ? top.activity().getWindow().getDecorView() : overlays.get(overlays.size() - 1);
        if (!window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
            // Only the four arrow keys move focus when no view handles them; Android's input
            // pipeline also moves focus for keys such as tab.
            int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View focused = window.findFocus();
            if (direction != 0 && focused == null) {
                window.restoreDefaultFocus();
            } else if (direction != 0) {
                View next = focused.focusSearch(direction);
                if (next != null && next != focused) {
                    Rect rect = new Rect();
                    focused.getFocusedRect(rect);
                    ((ViewGroup) window).offsetDescendantRectToMyCoords(focused, rect);
                    ((ViewGroup) window).offsetRectIntoDescendantCoords(next, rect);
                    next.requestFocus(direction, rect);
                }
            }
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Draws the activity's window, and its dialogs centred over it, to a PNG. */
    private String shot(Entry top, String name) throws Exception {
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(System.getProperty("device.cwd", "."), name);
        }
        View decor = top.activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : overlays(top)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            // Every overlay is drawn centred over the activity, so a popup that Android places by
            // its anchor, or a window with another gravity, appears elsewhere in the PNG than on a
            // device.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return "shot " + file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + "\n";
    }

    /** The innermost cause, and where in the app it was thrown. */
    private static String describe(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        String text = e.toString();
        for (StackTraceElement element : e.getStackTrace()) {
            if (element.getClassName().startsWith("tv.zalvevan.iptv.")
                    && !element.getClassName().startsWith("tv.zalvevan.iptv.stubs.")) {
                text += " at " + element;
                break;
            }
        }
        return text.replace('\n', ' ');
    }

    /**
     * Resets what the app keeps in static fields (session, favourites, clients, clock offset, the
     * guide store, the snackbar queue), as a new process of the app would have it; the Application
     * instance stays. The scheduler threads are new too, so none is still blocked on a request to a
     * server that has gone (a stopped server may leave a connection unanswered until its timeout).
     */
    public static void newProcess() {
        Schedulers.shutdown();
        Schedulers.start();
        Class<?> snackbars;
        try {
            snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        for (Class<?> c : new Class<?>[]{App.class, StoreHelper.class, TimeHelper.class, snackbars}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int modifiers = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !(c == App.class && f.getName().equals("instance"))) {
                    f.setAccessible(true);
                    try {
                        f.set(null, f.getType() == boolean.class ? false : f.getType() == long.class ? 0L : null);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
