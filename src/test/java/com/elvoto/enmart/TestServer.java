package com.elvoto.enmart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.services.LoginVO;
import com.elvoto.enmart.stub.ShopServer;
import com.enmeds.model.UserVO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Headers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the shop server stand-in once on 127.0.0.1, points the app at it through the enmart.api.url
 * setting, and runs the main looper while the app's requests finish.
 */
public final class TestServer {
    public static ShopServer server;

    private TestServer() {
    }

    /** The app's requests fail while run runs, as with the network down. */
    static void offline(Runnable run) {
        System.setProperty("enmart.api.url", "http://127.0.0.1:1/");
        try {
            run.run();
        } finally {
            start();
        }
    }

    public static ShopServer start() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("enmart.api.url", server.url());
        return server;
    }

    /** Runs the main looper, its clock going on, until done holds; fails after ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextActivity() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts, checks its class and starts it as the system would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of the shown views under root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root.isShown() && root instanceof TextView) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the latest dialog while it shows, else "". */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The app's authorized client, for a test to read or change what the server holds. */
    public static HttpApi api() {
        return ApiInterface.getClient(RuntimeEnvironment.getApplication()).create(HttpApi.class);
    }

    /** Logs in as Login does (token and user id in LoginPrefs); returns the user id. */
    public static String logIn(String mobile, String password) throws IOException {
        Headers headers = LoginSignUpInterface.getClient().create(HttpApi.class).logIn(new LoginVO(mobile, password)).execute().headers();
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).edit().putString("authorization", headers.get("authorization"))
                .putString("USER_ID", headers.get("x-user-id")).putString("USER_NAME", mobile).putString("USER_PASS", password).commit();
        return headers.get("x-user-id");
    }

    /** Signs up a user with a new mobile number (password "pass1234") and logs in; returns the user. */
    public static UserVO newUser(String name, String email) throws IOException {
        UserVO user = new UserVO();
        user.setMobileNo(String.valueOf(7000000000L + new Random().nextInt(999999999)));
        user.setPassword("pass1234");
        user.setFirstName(name);
        user.setEmailId(email);
        user = LoginSignUpInterface.getClient().create(HttpApi.class).signUp(user).execute().body();
        logIn(user.getMobileNo(), "pass1234");
        return user;
    }

    /** A PNG picture of that size, as a camera or the shop side would send it. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
