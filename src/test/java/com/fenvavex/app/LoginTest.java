/*
 * Drives the login activity through each way it can answer: a normal login, empty fields, server
 * errors, a stored session, offline mode, an update notice and a logout. Tests start the screen
 * through the base class's helpers and read its field errors, SweetAlert text and started
 * activities. The answer helper waits for a dialog different from the one shown before the screen
 * started. This lets a test wait on what the screen does by itself from stored state, without
 * typing anything.
 */
package com.fenvavex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Home.Transaction;
import com.squareup.picasso.PicassoProvider;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppTestBase {

    /** Starts the login screen, types the account if given, and waits for the answer dialog. */
    static activity_login answer(String... account) {
        // The latest dialog is remembered so the wait below needs a new one, not a leftover from
        // an earlier step.
        Dialog before = dialog();
        activity_login login = startLogin().get();
        // With no account given, the screen acts on its own, for example from a stored session.
        if (account.length > 0) type(login, account[0], account[1]);
        waitFor(() -> dialog() != before && dialog().isShowing());
        return login;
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
        activity_login login = answer("blocked", "blocked123"); // a fresh install: no profile table yet
        assertEquals("Your account has been blocked: Unremitted sales", alert());
        confirm();
        // A blocked answer closes the login screen once confirmed, and no main screen is started.
        assertTrue(login.isFinishing());
        assertNull(started(MainActivity.class));

        login = answer("teller1", "wrong-password");
        assertEquals("Invalid username or password.", alert());
        confirm();
        assertTrue(shown(login, R.id.layout_signin));
        // A wrong password leaves the sign-in form open for another try.
        assertFalse(login.isFinishing());

        login("teller1", "teller123");
        server.store.setMaintenance(true);
        // The earlier successful login left a stored session, so the fresh screen contacts the
        // server by itself and receives the maintenance answer.
        login = answer();
        assertEquals("The system is under maintenance. Please try again later.", alert());
        confirm();
        assertTrue(login.isFinishing());
        // The stored profile is no longer default, so the next start will not reuse it.
        assertFalse(profileIsDefault(login));
    }

    @Test
    public void storedSessionLogsInAgainUntilTheServerEndsIt() throws Exception {
        login("teller1", "teller123");
        // A second start with nothing typed goes straight to the main screen on the stored
        // session.
        nextMain(startLogin().get());

        // Changing the server's session id makes the stored one stale for the next start.
        server.store.accounts.get("4001").put("sessionid", "signed-in-elsewhere");
        activity_login stale = answer();
        assertEquals("Your session has expired. Please log in again.", alert());
        confirm();
        assertFalse(profileIsDefault(stale));
        assertTrue(shown(stale, R.id.layout_signin));
        assertNull(started(MainActivity.class));
        // A further start does not show the reloading view, since the stale session was dropped.
        assertFalse(shown(startLogin().get(), R.id.reloading));
    }

    @Test
    public void offlineModeButtonFollowsTheStoredSettingAndOpensPlayAndTransaction() throws Exception {
        // The offline button stays hidden until the setting is enabled; offline turns it on.
        assertFalse(shown(startLogin().get(), R.id.btn_offline));
        at(0, 21); // no draw left today: the stored draw date is tomorrow, before any offline cut-off
        MainActivity main = offline("teller1", "teller123");
        assertTrue(MainModule.globalOfflineMode);
        // Offline, the menus that need the server are hidden.
        assertFalse(shown(main, R.id.btn_menu_home) || shown(main, R.id.btn_menu_reports) || shown(main, R.id.btn_menu_ticket));
        MenuTest.opens(main, R.id.btn_menu_transaction, Transaction.class);
        assertFalse(openProfile(main).getView().findViewById(R.id.iv_Profile).isShown());
        // On the profile page the picture and the password button are hidden too.
        assertFalse(page(main).getView().findViewById(R.id.btn_password).isShown());
    }

    @Test
    public void updateAnswerDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // The server reports version 2.0, so the login answer becomes an update notice instead of
        // opening the main screen.
        server.store.setLatestVersion("2.0");
        // Mounting storage and clearing the provider's cache lets the download land under this
        // test's files directory.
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
        // The installer receives a content URI from the app's file provider, not a file path.
        assertEquals("content://com.fenvavex.app.provider/download/fenvavex-update.apk", installer[0].getData().toString());
        // The downloaded file is as long as the placeholder body the backend serves, so the whole
        // body was written.
        assertEquals("Placeholder package fenvavex-update.apk served by the local backend.\n".length(),
                new File(login.getExternalFilesDir(null), "Download/fenvavex-update.apk").length());
    }

    @Test
    public void logoutAndAnExpiredSessionReturnToTheLoginForm() throws Exception {
        activity_login form = logout(login("teller1", "teller123"));
        // Logging out clears the default profile and shows the sign-in form again.
        assertFalse(profileIsDefault(form));
        assertTrue(shown(form, R.id.layout_signin));

        MainActivity main = login("teller2", "teller123");
        server.store.accounts.get("4002").put("sessionid", "signed-in-elsewhere");
        // Switching pages makes requests with the session the server no longer accepts.
        main.findViewById(R.id.btn_menu_transaction).performClick();
        main.findViewById(R.id.btn_menu_home).performClick();
        waitFor(() -> alert().equals("Your session has expired. Please log in again."));
        confirm();
        // Confirming the expiry alert sets the static flag, clears the default profile, closes the
        // main screen and starts the login screen.
        assertTrue(MainModule.globalSessionExpired);
        assertFalse(profileIsDefault(main));
        assertTrue(main.isFinishing());
        assertNotNull(started(activity_login.class));
    }

    @Test
    public void onAndroid13TheLoginFormShowsWithoutTheStorageWritePermission() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every permission the base class grants is granted here except storage writing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        activity_login login = Robolectric.buildActivity(activity_login.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        if (asked != null) // what Android 13 answers every app that asks for storage writing
            login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shown(login, R.id.layout_signin));
        // Logging in still reaches the main screen without that permission.
        nextMain(type(login, "teller1", "teller123"));
    }
}
