package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend replacement and the app the way a user does: login screen, permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = BackendServer.start(android.net.Uri.parse(url).getPort());
        MainModule.globalMainMenuSelected = 0;
        MainModule.globalOfflineMode = false;
        MainModule.globalSessionExpired = false;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, as network answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static ActivityController<activity_login> startLogin() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(activity_login.class).setup();
    }

    /** Types the account into the login form, taps login and opens what the app opens next. */
    public static MainActivity login(String username, String password) {
        activity_login login = startLogin().get();
        ((EditText) login.findViewById(R.id.tv_username)).setText(username);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return nextMain(login);
    }

    public static MainActivity nextMain(android.app.Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static boolean shown(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public static String userid() {
        return Information.globalUserid;
    }
}
