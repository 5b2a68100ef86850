package com.fenvavex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Home.Transaction;
import com.fenvavex.app.Pages.Profile.profile;

import java.io.File;
import java.time.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class LoginTest extends AppTestBase {

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((SweetAlertDialog) dialog()).getContentText();
    }

    /** Taps the latest dialog's confirm (or cancel) button. */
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

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static profile openProfile(MainActivity main) {
        main.findViewById(R.id.btn_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (profile) page(main);
    }

    /** Logs out from the profile page and opens the login form the app starts. */
    static activity_login logout(MainActivity main) {
        (page(main) instanceof profile ? page(main) : openProfile(main)).getView().findViewById(R.id.btn_logout).performClick();
        tap(false);
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(activity_login.class, started(activity_login.class)).setup().get();
    }

    static boolean profileIsDefault(android.content.Context c) {
        return new MainModule(c).CountQry(MainModule.globalTableProfile, "_default='true'") > 0;
    }

    static activity_login type(activity_login login, String username, String password) {
        ((EditText) login.findViewById(R.id.tv_username)).setText(username);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Starts the login screen, types the account if given, and waits for the answer dialog. */
    static activity_login answer(String... account) {
        Dialog before = dialog();
        activity_login login = startLogin().get();
        if (account.length > 0) type(login, account[0], account[1]);
        waitFor(() -> dialog() != before && dialog().isShowing());
        return login;
    }

    /** Mounted storage for app_new_version; FileProvider's static root cache may hold an earlier test's files dir. */
    static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    static void fixServerClock(backend.Store store, int hour) {
        store.clock = Clock.fixed(LocalDate.now().atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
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
        activity_login login = type(startLogin().get(), "", "");
        assertEquals("Please enter username", ((EditText) login.findViewById(R.id.tv_username)).getError().toString());
        type(login, "teller1", "");
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.tv_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverErrorsShowTheirMessageAndMaintenanceOrBlockedClose() {
        activity_login login = answer("teller1", "wrong-password");
        assertEquals("Invalid username or password.", dialogText());
        tap(false);
        assertTrue(shown(login, R.id.layout_signin));
        assertFalse(login.isFinishing());

        login("teller1", "teller123");
        server.store.setMaintenance(true);
        login = answer();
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
        nextMain(startLogin().get());

        server.store.accounts.get("4001").put("sessionid", "signed-in-elsewhere");
        activity_login stale = answer();
        assertEquals("Your session has expired. Please log in again.", dialogText());
        tap(false);
        assertFalse(profileIsDefault(stale));
        assertTrue(shown(stale, R.id.layout_signin));
        assertNull(started(MainActivity.class));
        assertFalse(shown(startLogin().get(), R.id.reloading));
    }

    @Test
    public void offlineModeButtonFollowsTheStoredSettingAndOpensPlayAndTransaction() throws Exception {
        assertFalse(shown(startLogin().get(), R.id.btn_offline));
        fixServerClock(server.store, 21); // no draw left today: the stored draw date is tomorrow, before any offline cut-off
        server.store.settings.put("enable_offline_mode", "true");
        activity_login form = logout(login("teller1", "teller123"));
        form.findViewById(R.id.btn_offline).performClick();
        MainActivity main = nextMain(form);
        assertTrue(MainModule.globalOfflineMode);
        assertFalse(shown(main, R.id.btn_menu_home) || shown(main, R.id.btn_menu_reports) || shown(main, R.id.btn_menu_ticket));
        MenuTest.opens(main, R.id.btn_menu_transaction, Transaction.class);
        assertFalse(openProfile(main).getView().findViewById(R.id.iv_Profile).isShown());
        assertFalse(page(main).getView().findViewById(R.id.btn_password).isShown());
    }

    @Test
    public void updateAnswerDownloadsTheApkAndOpensTheInstaller() throws Exception {
        server.store.setLatestVersion("2.0");
        mountStorage();
        activity_login login = type(startLogin().get(), "teller1", "teller123");
        waitFor(() -> shown(login, R.id.layout_message));
        assertTrue(((TextView) login.findViewById(R.id.tv_message)).getText().toString().startsWith("A new version (2.0)"));
        TextView action = login.findViewById(R.id.btn_action);
        assertEquals("DOWNLOAD UPDATE", action.getText().toString());
        action.performClick();
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("content://com.fenvavex.app.provider/download/fenvavex-update.apk", installer[0].getData().toString());
        assertEquals("Placeholder package fenvavex-update.apk served by the local backend.\n".length(),
                new File(login.getExternalFilesDir(null), "Download/fenvavex-update.apk").length());
    }

    @Test
    public void logoutAndAnExpiredSessionReturnToTheLoginForm() throws Exception {
        activity_login form = logout(login("teller1", "teller123"));
        assertFalse(profileIsDefault(form));
        assertTrue(shown(form, R.id.layout_signin));

        MainActivity main = login("teller2", "teller123");
        server.store.accounts.get("4002").put("sessionid", "signed-in-elsewhere");
        main.findViewById(R.id.btn_menu_transaction).performClick();
        main.findViewById(R.id.btn_menu_home).performClick();
        waitFor(() -> dialog() != null && "Your session has expired. Please log in again.".equals(dialogText()));
        tap(false);
        assertTrue(MainModule.globalSessionExpired);
        assertFalse(profileIsDefault(main));
        assertTrue(main.isFinishing());
        assertNotNull(started(activity_login.class));
    }
}
