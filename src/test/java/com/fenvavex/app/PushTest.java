/*
 * Feeds firebase_service data messages, built by push, into a running app and checks what each
 * mode does. session and block act only on this account, device and login; offline_bet sets the
 * stored offline setting; schedule moves Home's draw and Play's draw buttons; video reloads the
 * player; and trends updates the admin's totals. When the app is not visible, a push becomes a
 * system notification. The @Before resets the process lifecycle counters, so visibility is tracked
 * fresh for each test. The last tests check that the receiver MainActivity registers is not
 * exported and goes away when the activity is destroyed.
 */
package com.fenvavex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import androidx.lifecycle.*;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Firebase.firebase_service;
import com.fenvavex.app.Module.*;
import com.google.firebase.messaging.RemoteMessage;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;

import java.lang.reflect.Field;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Data messages handed to firebase_service.onMessageReceived while MainActivity runs, as the device receives them. */
public class PushTest extends AppTestBase {

    @Before
    public void startProcessLifecycle() throws Exception {
        // androidx statics outlive a test under Robolectric, and earlier tests' activities were never stopped: count anew
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField(counter);
            f.setAccessible(true);
            f.setInt(ProcessLifecycleOwner.get(), 0);
        }
        // Setting up the initializer provider attaches ProcessLifecycleOwner to the application
        // again after the counters are reset.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Hands a data message (the app's function, a title and message, no image, unless given) to the service. */
    static void push(String... pairs) {
        // Map.of is immutable, so it is copied into a HashMap, where the given pairs can override
        // the defaults.
        Map<String, String> data = new HashMap<>(Map.of("function", "fenvavex", "title", "Notice", "message", "From the server", "image", ""));
        // pairs alternate key and value; an odd count runs past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.setupService(firebase_service.class).onMessageReceived(new RemoteMessage.Builder("fcm").setData(data).build());
        // Idling lets the broadcast and any UI work finish before the caller asserts.
        idle();
    }

    /** Logs in and lets Home's first today_result answer arrive, so it cannot overwrite what a push shows. */
    static MainActivity home(String username, String password) {
        MainActivity main = login(username, password);
        // The label leaves "Today" once the first answer has been shown.
        waitFor(() -> !text(main, R.id.tv_result_today).equals("Today"));
        return main;
    }

    @Test
    public void sessionPushFromAnotherDeviceEndsTheSessionAndBlockOfAnotherAccountIsIgnored() {
        MainActivity main = login("teller1", "teller123");
        Dialog before = dialog();
        // Each push on the next three lines changes one field of this param: the same device, the
        // same login, or another account. Each must be ignored, as must the block for another
        // account.
        String other = "{accountid:'4001',deviceid:'other-device',appreference:'other-login'}";
        push("mode", "session", "param", other.replace("other-device", MainModule.globalAndroidId));
        push("mode", "session", "param", other.replace("other-login", Information.globalAppReferenceId));
        push("mode", "session", "param", other.replace("4001", "4002"));
        push("mode", "block", "param", "{accountid:'4002'}");
        // No new dialog opened and the session has not expired.
        assertSame(before, dialog());
        assertFalse(MainModule.globalSessionExpired);

        // Here the account matches while the device and login differ, so the session ends with the
        // push's title and message.
        push("mode", "session", "title", "Signed in elsewhere", "message", "Your account was opened on another device.", "param", other);
        assertEquals("Signed in elsewhere", ((SweetAlertDialog) dialog()).getTitleText());
        assertEquals("Your account was opened on another device.", alert());
        assertTrue(MainModule.globalSessionExpired);
        confirm();
        // Confirming finishes MainActivity, leaves the profile no longer at its default and starts
        // the login screen.
        assertTrue(main.isFinishing());
        assertFalse(profileIsDefault(main));
        assertNotNull(started(activity_login.class));
    }

    @Test
    public void offlineBetPushFollowsEnableAndAnotherFunctionIsIgnored() {
        MainModule mod = new MainModule(login("teller1", "teller123"));
        // A push for another function changes nothing; enable 'true' stores true and 'no' stores
        // false.
        push("function", "another-app", "mode", "offline_bet", "param", "{enable:'true'}");
        assertEquals(0, mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='true'"));
        push("mode", "offline_bet", "param", "{enable:'true'}");
        assertEquals(1, mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='true'"));
        push("mode", "offline_bet", "param", "{enable:'no'}");
        assertEquals(1, mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='false'"));
    }

    @Test
    public void schedulePushReloadsHomeThenPlaysDrawButtons() {
        LocalDate today = LocalDate.now();
        at(0, 8);
        // param is left open, and each push closes it with its draw and sequence.
        String date = today.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US)), param = "{gameid:'3D',datedraw:'" + today;
        MainActivity main = home("teller1", "teller123");
        assertEquals(date + " - 2PM", text(main, R.id.tv_datedraw));
        ImageView ball = main.findViewById(R.id.iv_today_2pm_digit1);
        // The empty ball's drawable is kept, so the wait ends once the reload shows the new 2PM
        // result, 321.
        Object empty = ball.getDrawable();
        server.store.setResult(today, "2PM", "321");
        push("mode", "schedule", "param", param + "',draw:'5PM',draw_sequence:'2'}");
        assertEquals(date + " - 5PM", text(main, R.id.tv_datedraw));
        waitFor(() -> ball.getDrawable() != empty);

        tap(main, R.id.btn_menu_play);
        push("mode", "schedule", "param", param + "',draw:'9PM',draw_sequence:'3'}");
        // After sequence 3 only the 9PM draw button is enabled.
        assertFalse(main.findViewById(R.id.btn_draw_01).isEnabled() || main.findViewById(R.id.btn_draw_02).isEnabled());
        assertTrue(main.findViewById(R.id.btn_draw_03).isEnabled());
        assertEquals(date + " - 9PM", text(main, R.id.tv_datedraw));
    }

    @Test
    public void videoPushLoadsTheNewVideoOnASellersHome() {
        MainActivity main = home("teller1", "teller123");
        // The player view lies two child levels down in video_youtube_player.
        WebViewYouTubePlayer player = (WebViewYouTubePlayer) ((ViewGroup) ((ViewGroup) view(main, R.id.video_youtube_player)).getChildAt(0)).getChildAt(0);
        new YouTubePlayerBridge(player).sendReady(); // what the player's page calls once the YouTube API is ready
        idle();
        push("mode", "video", "title", "Evening draw live", "param", "{gameid:'3D',videoid:'NEWVIDEO01'}");
        assertEquals("NEWVIDEO01", new MainModule(main).QuerySingleInfo("videoid", MainModule.globalTableGames));
        assertEquals("Evening draw live", text(main, R.id.tv_video_title));
        // The new video loads starting at 0.0 seconds.
        assertEquals("javascript:loadVideo('NEWVIDEO01', 0.0)", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void trendsPushesReachTheAdminsHome() {
        MainActivity main = home("admin", "admin123");
        push("mode", "trends", "param", "{gameid:'3D',straight:'1500',rumble:'300',gross:'1800'}");
        push("mode", "trends", "param", "{gameid:'3D',straight:'900',rumble:'400',gross:'2400'}");
        push("mode", "trends", "param", "{gameid:'2D',straight:'5000',rumble:'5000',gross:'9000'}");
        // The expected label keeps 1,500 from the first push but shows 400 and 2,400 from the
        // second, so here a lower straight does not replace a higher one; the 2D push is for
        // another game and changes nothing.
        assertEquals("1,500 400 2,400", text(main, R.id.tv_straight) + " " + text(main, R.id.tv_rumble) + " " + text(main, R.id.tv_gross));
    }

    /** Logs teller1 in on that login screen and starts the MainActivity it opens, as a controller the test drives. */
    static ActivityController<MainActivity> teller1(ActivityController<activity_login> login) {
        type(login.get(), "teller1", "teller123");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(MainActivity.class)) != null);
        // The started MainActivity is built from the intent the login screen sent.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    @Test
    public void pushWhileTheAppIsNotVisibleIsANotification() {
        ActivityController<activity_login> login = startLogin();
        ActivityController<MainActivity> main = teller1(login);
        assertTrue(MainModule.isActivityVisible);
        login.pause().stop().destroy();
        main.pause().stop();
        // ProcessLifecycleOwner reports the app stopped only after a short delay, so the looper is
        // run one second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MainModule.isActivityVisible);

        Dialog before = dialog();
        push("mode", "block", "title", "Account blocked", "message", "Please call<br>your coordinator", "param", "{accountid:'4001'}");
        // While not visible, a block push opens no dialog and still expires the session; the
        // notification shows the title and turns <br> into a newline.
        assertSame(before, dialog());
        assertTrue(MainModule.globalSessionExpired);
        Notification n = shadowOf((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Account blocked", shadowOf(n).getContentTitle().toString());
        assertEquals("Please call\nyour coordinator", shadowOf(n).getContentText().toString());
        // Starting and resuming the activity makes the app visible again.
        main.start().resume();
        assertTrue(MainModule.isActivityVisible);
    }

    /** The registrations of MainActivity's receiver for the pushes' broadcasts. */
    static List<ShadowApplication.Wrapper> pushReceivers() {
        List<ShadowApplication.Wrapper> found = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.intentFilter.hasAction(firebase_service.INTENT_FILTER)) found.add(w);
        return found;
    }

    @Test
    public void pushReceiverTakesNoBroadcastsFromOtherApps() {
        login("teller1", "teller123");
        assertEquals(1, pushReceivers().size());
        // Masking the flags checks that the RECEIVER_NOT_EXPORTED bit is set.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, pushReceivers().get(0).flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void pushReceiverGoesWithItsActivity() {
        ActivityController<activity_login> login = startLogin();
        ActivityController<MainActivity> main = teller1(login);
        assertEquals(1, pushReceivers().size());
        main.pause().stop().destroy();
        // Destroying MainActivity must leave no push receiver registered.
        assertTrue(pushReceivers().isEmpty());
    }
}
