package com.fenvavex.app;

import static com.fenvavex.app.LoginTest.dialog;
import static com.fenvavex.app.LoginTest.dialogText;
import static com.fenvavex.app.LoginTest.started;
import static com.fenvavex.app.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Firebase.firebase_service;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Home.Play;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Data messages handed to firebase_service.onMessageReceived while MainActivity runs, as the device receives them. */
public class PushTest extends AppTestBase {

    @Before
    public void startProcessLifecycle() throws Exception {
        // androidx statics outlive a test under Robolectric: earlier tests' activities were never stopped, so start the count anew
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField(counter);
            f.setAccessible(true);
            f.setInt(ProcessLifecycleOwner.get(), 0);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Hands a data message (the app's function, title, message and no image unless given) to the service. */
    static void push(String... pairs) {
        Map<String, String> data = new HashMap<>(Map.of("function", "fenvavex", "title", "Notice", "message", "From the server", "image", ""));
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.setupService(firebase_service.class).onMessageReceived(new RemoteMessage.Builder("fenvavex@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String game(Context c, String column) {
        return new MainModule(c).QuerySingleInfo(column, MainModule.globalTableGames);
    }

    static void endsTheSession(MainActivity main, String title) {
        assertEquals(title, ((TextView) dialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertTrue(MainModule.globalSessionExpired);
        tap(false);
        assertTrue(main.isFinishing());
        assertFalse(LoginTest.profileIsDefault(main));
        assertNotNull(started(activity_login.class));
    }

    @Test
    public void sessionPushFromAnotherDeviceEndsTheSession() {
        MainActivity main = login("teller1", "teller123");
        assertTrue(MainModule.isActivityVisible);
        Dialog before = dialog();
        String other = "{accountid:'4001',deviceid:'other-device',appreference:'other-login'}";
        push("mode", "session", "param", other.replace("other-device", MainModule.globalAndroidId));
        push("mode", "session", "param", other.replace("other-login", Information.globalAppReferenceId));
        push("mode", "session", "param", other.replace("4001", "4002"));
        assertSame(before, dialog());
        assertFalse(MainModule.globalSessionExpired);

        push("mode", "session", "title", "Signed in elsewhere", "message", "Your account was opened on another device.", "param", other);
        assertEquals("Your account was opened on another device.", dialogText());
        endsTheSession(main, "Signed in elsewhere");
    }

    @Test
    public void blockPushEndsTheSessionOfThatAccountOnly() {
        MainActivity main = login("teller2", "teller123");
        Dialog before = dialog();
        push("mode", "block", "param", "{accountid:'4001'}");
        assertSame(before, dialog());
        push("mode", "block", "title", "Account blocked", "param", "{accountid:'4002'}");
        endsTheSession(main, "Account blocked");
    }

    @Test
    public void offlineBetPushFollowsEnableAndAnotherFunctionIsIgnored() {
        MainActivity main = login("teller1", "teller123");
        MainModule mod = new MainModule(main);
        push("function", "another-app", "mode", "offline_bet", "param", "{enable:'true'}");
        assertEquals(0, mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='true'"));
        push("mode", "offline_bet", "param", "{enable:'true'}");
        assertEquals(1, mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='true'"));
        push("mode", "offline_bet", "param", "{enable:'no'}");
        assertEquals(1, mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='false'"));
    }

    @Test
    public void videoPushStoresTheVideoAndRetitlesTheAdminsHome() {
        MainActivity main = login("admin", "admin123");
        push("mode", "video", "title", "Evening draw live", "param", "{gameid:'3D',videoid:'NEWVIDEO01'}");
        assertEquals("NEWVIDEO01", game(main, "videoid"));
        assertEquals("Evening draw live", game(main, "video_title"));
        assertEquals("Evening draw live", ((TextView) main.findViewById(R.id.tv_video_title)).getText().toString());
    }

    @Test
    public void schedulePushReloadsHomeThenPlaysDrawButtons() {
        LocalDate today = LocalDate.now();
        server.store.clock = Clock.fixed(today.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        String date = today.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US));
        MainActivity main = login("teller1", "teller123");
        assertEquals(date + " - 2PM", ((TextView) main.findViewById(R.id.tv_datedraw)).getText().toString());
        ImageView ball = main.findViewById(R.id.iv_today_2pm_digit1);
        Object empty = ball.getDrawable();

        server.store.setResult(today, "2PM", "321");
        push("mode", "schedule", "param", "{gameid:'3D',datedraw:'" + today + "',draw:'5PM',draw_sequence:'2'}");
        assertEquals("5PM", game(main, "drawsched"));
        assertEquals(date + " - 5PM", ((TextView) main.findViewById(R.id.tv_datedraw)).getText().toString());
        waitFor(() -> ball.getDrawable() != empty);

        main.findViewById(R.id.btn_menu_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MenuTest.page(main) instanceof Play);
        push("mode", "schedule", "param", "{gameid:'3D',datedraw:'" + today + "',draw:'9PM',draw_sequence:'3'}");
        assertFalse(main.findViewById(R.id.btn_draw_01).isEnabled());
        assertFalse(main.findViewById(R.id.btn_draw_02).isEnabled());
        assertTrue(main.findViewById(R.id.btn_draw_03).isEnabled());
        assertEquals(date + " - 9PM", ((TextView) main.findViewById(R.id.tv_datedraw)).getText().toString());
    }

    @Test
    public void trendsPushOnlyRaisesTheAdminsTotalsOfItsGame() {
        MainActivity main = login("admin", "admin123");
        TextView straight = main.findViewById(R.id.tv_straight), gross = main.findViewById(R.id.tv_gross);
        push("mode", "trends", "param", "{gameid:'3D',straight:'1500',rumble:'300',gross:'1800'}");
        assertEquals("1,500", straight.getText().toString());
        assertEquals("1,800", gross.getText().toString());
        push("mode", "trends", "param", "{gameid:'3D',straight:'900',rumble:'400',gross:'2400'}");
        assertEquals("1,500", straight.getText().toString());
        assertEquals("400", ((TextView) main.findViewById(R.id.tv_rumble)).getText().toString());
        push("mode", "trends", "param", "{gameid:'2D',straight:'5000',rumble:'0',gross:'5000'}");
        assertEquals("1,500", straight.getText().toString());
    }

    @Test
    public void pushWhileTheAppIsNotVisibleIsANotification() {
        ActivityController<activity_login> login = startLogin();
        ((EditText) login.get().findViewById(R.id.tv_username)).setText("teller1");
        ((EditText) login.get().findViewById(R.id.tv_password)).setText("teller123");
        login.get().findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(MainActivity.class)) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        assertTrue(MainModule.isActivityVisible);
        login.pause().stop().destroy();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(MainModule.isActivityVisible);

        Dialog before = dialog();
        push("mode", "block", "title", "Account blocked", "message", "Please call<br>your coordinator", "param", "{accountid:'4001'}");
        assertSame(before, dialog());
        Notification n = shadowOf((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Account blocked", shadowOf(n).getContentTitle().toString());
        assertEquals("Please call\nyour coordinator", shadowOf(n).getContentText().toString());

        main.start().resume();
        assertTrue(MainModule.isActivityVisible);
    }
}
