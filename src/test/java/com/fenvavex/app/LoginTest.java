package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Profile.profile;

import java.io.File;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    /** Taps the latest dialog's confirm (or, with cancel, its cancel) button. */
    static void tap(boolean cancel) {
        dialog().findViewById(cancel ? cn.pedant.SweetAlert.R.id.cancel_button : cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of that class, skipping others (the launcher's HOME intent). */
    static Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    static profile openProfile(MainActivity main) {
        main.findViewById(R.id.btn_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (profile) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Logs out from the profile page and opens the login form the app starts. */
    static activity_login logout(MainActivity main) {
        androidx.fragment.app.Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        (page instanceof profile ? page : openProfile(main)).getView().findViewById(R.id.btn_logout).performClick();
        tap(false);
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(activity_login.class, started(activity_login.class)).setup().get();
    }

    static boolean profileIsDefault(android.content.Context c) {
        return new MainModule(c).CountQry(MainModule.globalTableProfile, "_default='true'") > 0;
    }

    @Test
    public void sellerLogsInAndSeesTheSellerMenu() {
        MainActivity main = login("teller1", "teller123");
        assertTrue(shown(main, R.id.btn_menu_play));
        assertTrue(shown(main, R.id.btn_menu_ticket));
        assertFalse(shown(main, R.id.btn_menu_sales));
    }

    @Test
    public void emptyPasswordShowsTheFieldErrorAndStays() {
        activity_login login = startLogin().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter username", ((EditText) login.findViewById(R.id.tv_username)).getError().toString());
        ((EditText) login.findViewById(R.id.tv_username)).setText("teller1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.tv_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Types the account, taps login and waits for the server's answer dialog. */
    static activity_login answer(String username, String password) {
        activity_login login = startLogin().get();
        Dialog before = dialog();
        ((EditText) login.findViewById(R.id.tv_username)).setText(username);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> dialog() != before && dialog().isShowing());
        return login;
    }

    @Test
    public void serverErrorsShowTheirMessageAndMaintenanceOrBlockedClose() throws Exception {
        activity_login login = answer("teller1", "wrong-password");
        assertEquals("Invalid username or password.", dialogText());
        assertTrue(shown(login, R.id.layout_signin));
        tap(false);
        assertFalse(login.isFinishing());

        login("teller1", "teller123");
        server.store.setMaintenance(true);
        Dialog before = dialog();
        login = startLogin().get();
        waitFor(() -> dialog() != before && dialog().isShowing());
        assertEquals("The system is under maintenance. Please try again later.", dialogText());
        tap(false);
        assertTrue(login.isFinishing());
        assertFalse(profileIsDefault(login));

        server.store.setMaintenance(false);
        login = answer("blocked", "blocked123");
        assertEquals("Your account has been blocked: Unremitted sales", dialogText());
        tap(false);
        assertTrue(login.isFinishing());
        assertNull(started(MainActivity.class));
    }

    @Test
    public void storedSessionLogsInAgainUntilTheServerEndsIt() throws Exception {
        login("teller1", "teller123");
        activity_login again = startLogin().get();
        assertEquals("teller1", ((EditText) again.findViewById(R.id.tv_username)).getText().toString());
        nextMain(again);

        server.store.accounts.get("4001").put("sessionid", "signed-in-elsewhere");
        Dialog before = dialog();
        activity_login stale = startLogin().get();
        waitFor(() -> dialog() != before && dialog().isShowing());
        assertEquals("Your session has expired. Please log in again.", dialogText());
        tap(false);
        assertFalse(profileIsDefault(stale));
        assertTrue(shown(stale, R.id.layout_signin));
        assertNull(started(MainActivity.class));

        activity_login form = startLogin().get();
        assertTrue(shown(form, R.id.layout_signin));
        assertFalse(shown(form, R.id.reloading));
    }

    @Test
    public void offlineModeButtonFollowsTheStoredSetting() throws Exception {
        assertFalse(shown(startLogin().get(), R.id.btn_offline));
        // the server's day has no draw left, so the stored draw date is tomorrow and no offline cut-off has passed
        server.store.clock = Clock.fixed(LocalDate.now().atTime(21, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        server.store.settings.put("enable_offline_mode", "true");
        activity_login form = logout(login("teller1", "teller123"));
        assertTrue(shown(form, R.id.btn_offline));

        form.findViewById(R.id.btn_offline).performClick();
        MainActivity main = nextMain(form);
        assertTrue(MainModule.globalOfflineMode);
        assertTrue(shown(main, R.id.btn_menu_play));
        assertTrue(shown(main, R.id.btn_menu_transaction));
        assertFalse(shown(main, R.id.btn_menu_home));
        assertFalse(shown(main, R.id.btn_menu_reports));
        assertFalse(shown(main, R.id.btn_menu_ticket));
    }

    @Test
    public void updateAnswerDownloadsTheApkAndOpensTheInstaller() {
        server.store.setLatestVersion("2.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity_login login = startLogin().get();
        ((EditText) login.findViewById(R.id.tv_username)).setText("teller1");
        ((EditText) login.findViewById(R.id.tv_password)).setText("teller123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shown(login, R.id.layout_message));
        assertEquals("A new version (2.0) of the app is available. Please download the update.",
                ((TextView) login.findViewById(R.id.tv_message)).getText().toString());
        TextView action = login.findViewById(R.id.btn_action);
        assertEquals("DOWNLOAD UPDATE", action.getText().toString());

        action.performClick();
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("content://com.fenvavex.app.provider/download/fenvavex-update.apk", installer[0].getData().toString());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(login.getExternalFilesDir(null), "Download/fenvavex-update.apk");
        assertEquals("Placeholder package fenvavex-update.apk served by the local backend.\n".length(), apk.length());
        waitFor(() -> "App successfully downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(MainActivity.class));
    }

    @Test
    public void logoutAndAnExpiredSessionReturnToTheLoginForm() throws Exception {
        activity_login form = logout(login("teller1", "teller123"));
        assertFalse(profileIsDefault(form));
        assertTrue(shown(form, R.id.layout_signin));
        assertEquals("teller1", ((EditText) form.findViewById(R.id.tv_username)).getText().toString());

        MainActivity main = login("teller2", "teller123");
        server.store.accounts.get("4002").put("sessionid", "signed-in-elsewhere");
        main.findViewById(R.id.btn_menu_transaction).performClick();
        main.findViewById(R.id.btn_menu_home).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialogText().startsWith("Your session has expired"));
        tap(false);
        assertTrue(MainModule.globalSessionExpired);
        assertFalse(profileIsDefault(main));
        assertTrue(main.isFinishing());
        assertTrue(started(activity_login.class) != null);
    }
}
