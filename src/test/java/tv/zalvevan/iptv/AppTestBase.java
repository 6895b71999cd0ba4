package tv.zalvevan.iptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import tv.zalvevan.iptv.api.entities.LoginResponse;
import tv.zalvevan.iptv.helper.RequestHelper;
import tv.zalvevan.iptv.stubs.Device;
import tv.zalvevan.iptv.stubs.MiddlewareServer;

/**
 * Starts a fresh stand-in server for each test and points the app at it. The app keeps its session
 * in static fields, which Robolectric's class loader keeps between tests, so they are reset as a
 * new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MiddlewareServer server;
    private HttpServer bare;

    @Before
    public void startServer() throws Exception {
        Device.newProcess();
        server = MiddlewareServer.start(0);
        System.setProperty(App.PROPERTY_API_URL, server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        if (bare != null) {
            bare.stop(0);
        }
    }

    /** Points the app at a server that answers every call with json, a reply the stand-in never gives. */
    protected void answerEveryCallWith(String json) throws IOException {
        bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        bare.start();
        System.setProperty(App.PROPERTY_API_URL, "http://127.0.0.1:" + bare.getAddress().getPort() + "/api/json/");
    }

    /** Signs in as the login screen does: session, settings and favourites stored in App. */
    protected static void signIn(String login, String password) {
        LoginResponse response = App.getApi().login(RequestHelper.prepareLogin(login, password)).blockingGet();
        App.setKeySidName(response.getSIDName());
        App.setKeySid(response.getSID());
        App.setSettings(response.getSettings());
        App.setFavoriteChannels(App.getApi().getFavorites(RequestHelper.prepareBase()).blockingGet());
    }

    /** Runs the main looper while the app's requests go out on Rx threads, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The activity the given one started next, built and resumed. */
    protected static <A extends Activity> A next(Activity from, Class<A> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** The intent the given activity started next, which must be for the expected class. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + (intent == null ? null : intent.getComponent()),
                intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return intent;
    }

    protected static String string(int id) {
        return App.getInstance().getString(id);
    }
}
