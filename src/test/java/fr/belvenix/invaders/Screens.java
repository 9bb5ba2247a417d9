package fr.belvenix.invaders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.belvenix.invaders.activities.Activity_SignUp;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.RequestShipBuy;
import fr.belvenix.invaders.requests.RequestSignUp;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do: make players, and type, click and read on the screens.
 */
public class Screens {

    /** A player name that no other test of this run has used. */
    public static String newName(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of a view of the dialog shown last. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Makes a player through the app's own service and returns its token. */
    public static String player(String username) throws Exception {
        Host.serve();
        return ManagerServiceHelper.init().createUser(new RequestSignUp(username + "@example.org", username, "secret")).execute().body().getToken();
    }

    /** Stores a session on this device, as a login does. */
    public static void logIn(String username, String token) {
        Context context = RuntimeEnvironment.getApplication();
        ManagerSharedPreferences.setCurrentUsername(context, username);
        ManagerSharedPreferences.setToken(context, token);
        ManagerSharedPreferences.setExpires(context, System.currentTimeMillis() / 1000 + 3600);
    }

    /** Buys ships through the app's own service and checks that the server agreed. */
    public static void buy(String token, int shipId, int amount) throws Exception {
        RequestShipBuy request = new RequestShipBuy();
        request.setAmount(amount);
        assertEquals(200, ManagerServiceHelper.init().buyShip(token, shipId, request).execute().code());
    }

    /** The fragment shown in the main screen's content. */
    public static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    /** Opens a screen from the drawer. */
    public static void open(Activity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.await(() -> true);
    }

    /** A row of a list, as its adapter draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Taps a row that the list shows, as a finger does: the list itself decides on the click. */
    public static void tap(ListView list, int position) throws Exception {
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = shown.getLeft() + shown.getWidth() / 2f, y = shown.getTop() + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.await(() -> true);
    }

    /** Opens sign-up from the login screen and fills its form; the reply is not awaited. */
    public static Activity fillSignUp(String email, String username, String password, String confirmation) throws Exception {
        Activity login = Host.launch();
        click(login, R.id.btn_signin);
        Activity signUp = Host.next(login);
        assertEquals(Activity_SignUp.class, signUp.getClass());
        type(signUp, R.id.signin_email, email);
        type(signUp, R.id.signin_username, username);
        type(signUp, R.id.signin_password, password);
        type(signUp, R.id.signin_confirmpaswword, confirmation);
        click(signUp, R.id.btn_signin);
        return signUp;
    }

    /** Signs a new player up through the app and returns the main screen it opens. */
    public static Activity signUp(String username) throws Exception {
        final Activity signUp = fillSignUp(username + "@example.org", username, "secret", "secret");
        Host.await(signUp::isFinishing);
        return Host.next(signUp);
    }

    /**
     * Points the app at a server of its own while open: requests whose path holds the given part
     * get the given status and body (a status of -1 drops the connection), the others go on to the
     * game server. It keeps the token of each request that it answered itself.
     */
    public static class Answering implements AutoCloseable {
        public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
        private final String gameServer;
        private final HttpServer server;

        public Answering(final String part, final int status, final String body) throws IOException {
            Host.serve();
            gameServer = System.getProperty("invaders.api");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String token = exchange.getRequestHeaders().getFirst("x-access-token");
                int code = status;
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                if (exchange.getRequestURI().getPath().contains(part)) {
                    tokens.add(token);
                } else {
                    HttpURLConnection game = (HttpURLConnection) new URL(new URL(gameServer), exchange.getRequestURI().toString()).openConnection();
                    game.setRequestMethod(exchange.getRequestMethod());
                    if (token != null) {
                        game.setRequestProperty("x-access-token", token);
                    }
                    if (exchange.getRequestMethod().equals("POST")) {
                        game.setDoOutput(true);
                        try (OutputStream out = game.getOutputStream()) {
                            exchange.getRequestBody().transferTo(out);
                        }
                    }
                    code = game.getResponseCode();
                    try (InputStream in = code < 400 ? game.getInputStream() : game.getErrorStream()) {
                        bytes = in.readAllBytes();
                    }
                }
                if (code < 0) {
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            System.setProperty("invaders.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
        }

        @Override
        public void close() {
            System.setProperty("invaders.api", gameServer);
            server.stop(0);
        }
    }
}
