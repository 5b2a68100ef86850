/*
 * Covers the profile sub-pages for the seller teller2. The tests check the password change, from
 * its form checks to the server round trip and the next login, and settings, with the prompt on
 * leaving and the stored values that are read back. They also check the printer template, the test
 * print and the printer app download, the photo picker and upload, and that reopening or rotating
 * starts no extra request threads and keeps pages. open reaches a sub-page from any page by going
 * through the profile first, app reads one column of the app table, and change fills the three
 * password fields and returns the new-password error.
 */
package com.fenvavex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.android.volley.NetworkDispatcher;
import com.fenvavex.app.Module.*;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Profile.*;

import java.io.*;
import java.util.function.LongSupplier;

import org.junit.Test;
import org.robolectric.shadows.*;

public class ProfileTest extends AppTestBase {

    /** Opens the profile page and the sub-page behind its button. */
    static View open(MainActivity main, int button, Class<?> cls) {
        // Idling first lets pending work settle before the current page is checked.
        idle();
        // If the profile page is already showing, it is not opened again, so open can be called
        // from the profile page itself.
        if (!(page(main) instanceof profile)) openProfile(main);
        tap(main, button);
        assertEquals(cls, page(main).getClass());
        return page(main).getView();
    }

    static String app(MainActivity main, String column) {
        return new MainModule(main).QuerySingleInfo(column, MainModule.globalTableApp);
    }

    /** Fills the change-password form, taps apply and returns the new password field's error. */
    static String change(View form, String old, String password1, String password2) {
        int[] ids = {R.id.txtChangePasswordOld, R.id.txtChangePassword1, R.id.txtChangePassword2};
        String[] values = {old, password1, password2};
        for (int i = 0; i < 3; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.findViewById(R.id.btn_apply).performClick();
        CharSequence error = ((EditText) form.findViewById(R.id.txtChangePassword1)).getError();
        // A null result means the new-password field has no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void ownPasswordIsCheckedChangedAndLogsIn() throws Exception {
        MainActivity main = login("teller2", "teller123");
        View form = open(main, R.id.btn_password, profile_password.class);
        // An empty form sets errors on both the new and the old password fields.
        assertEquals("New password is required", change(form, "", "", ""));
        assertEquals("Old is required", ((EditText) form.findViewById(R.id.txtChangePasswordOld)).getError().toString());
        // "abc12" has 5 characters, one short of the minimum of 6.
        assertEquals("Please enter password at least 6 character", change(form, "teller123", "abc12", "abc12"));
        assertEquals("Invalid character! please do not include space", change(form, "teller123", "abc 123", "abc 123"));
        assertEquals("Password did not match", change(form, "teller123", "newpass1", "newpass2"));

        // A wrong old password passes the form checks; after the confirm, the server's refusal is
        // shown and then confirmed away.
        change(form, "not-my-password", "newpass1", "newpass1");
        confirm();
        waitFor(() -> "The old password is incorrect.".equals(alert()));
        confirm();
        change(form, "teller123", "newpass1", "newpass1");
        confirm();
        // The server's success message names the account holder, and the store then holds the new
        // password.
        waitFor(() -> "The password of Tony Seller was changed.".equals(alert()));
        assertEquals("newpass1", server.store.findAccount("teller2").getString("password"));
        confirm();
        // The new password must work for the next login.
        nextMain(type(logout(main), "teller2", "newpass1"));
    }

    static void slide(View settings, int percent) {
        SeekBar volume = settings.findViewById(R.id.volumeAnimation);
        volume.setProgress(percent);
        // setProgress alone does not reach the app's stop-tracking handler, so the test calls the
        // listener the way a released drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
    }

    @Test
    public void settingsAreAskedOnLeavingAppliedStoredAndReadBack() {
        MainActivity main = login("teller2", "teller123");
        View settings = open(main, R.id.btn_settings, profile_settings.class);
        assertEquals("100%", text(main, R.id.textAnimationValue));
        slide(settings, 40);
        settings.findViewById(R.id.btn_back_page).performClick();
        assertEquals("You have changes currently not save. Do you want to apply changes?", alert());
        // Cancel on the leave prompt discards the change, and volume_anim stays "1.0".
        tap(dialog(), cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals("1.0", app(main, "volume_anim"));

        settings = open(main, R.id.btn_settings, profile_settings.class);
        ((CheckBox) settings.findViewById(R.id.cb_display_commission)).setChecked(false);
        slide(settings, 40);
        assertEquals("40%", text(main, R.id.textAnimationValue));
        settings.findViewById(R.id.btn_apply).performClick();
        confirm();
        assertEquals("TELLER", text(main, R.id.tv_commission));
        assertEquals("false", app(main, "display_commission"));
        // The globals are set to other values first, so that LoadAppSettings must bring back the
        // stored false and 0.4.
        Information.globalDisplayCommission = true;
        Information.globalAnimationVolume = 1f;
        new Information(main).LoadAppSettings();
        assertFalse(Information.globalDisplayCommission);
        assertEquals(0.4f, Information.globalAnimationVolume, 0);
        open(main, R.id.btn_settings, profile_settings.class);
        assertEquals("40%", text(main, R.id.textAnimationValue));
    }

    @Test
    public void printerTemplateTestPrintAndPrinterAppDownload() throws Exception {
        mountStorage();
        MainActivity main = login("teller2", "teller123");
        View printer = open(main, R.id.btn_printer, profile_printer.class);
        Spinner template = printer.findViewById(R.id.spin_printer);
        assertEquals("STD Template", template.getSelectedItem());
        // Index 1 is the SLE1 template, which is saved as "sle1".
        template.setSelection(1);
        printer.findViewById(R.id.btn_test_print).performClick();
        assertTrue(printed(main).contains("SLE1 Template"));
        printer.findViewById(R.id.btn_save).performClick();
        assertEquals("Printer template successfully saved", toast());
        assertEquals("sle1", app(main, "printer_template"));

        printer = open(main, R.id.btn_printer, profile_printer.class);
        printer.findViewById(R.id.btn_download_printer).performClick();
        Intent[] installer = new Intent[1];
        // The installer intent is kept once the download starts it; its data is the provider's
        // content URI for the APK.
        waitFor(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("content://com.fenvavex.app.provider/download/printer-service.apk", installer[0].getData().toString());
        ((CheckBox) printer.findViewById(R.id.cb_enable_printing)).setChecked(false);
        assertFalse(printer.findViewById(R.id.layout_printer).isShown());
        assertEquals("false", app(main, "enable_printing"));
    }

    @Test
    public void tappingThePhotoPicksAnImageThatUpdatesTheProfile() throws Exception {
        MainActivity main = login("teller2", "teller123");
        openProfile(main).getView().findViewById(R.id.iv_Profile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(MainActivity.GALLERY, pick.requestCode);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 800 by 400 PNG is served for the content URI and returned as the gallery result.
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        confirm();
        waitFor(() -> "Your profile photo was updated.".equals(alert()));

        String url = server.store.findAccount("teller2").getString("photourl");
        assertTrue(url.endsWith("/files/photo_4002_1.png") && server.store.files.get("photo_4002_1.png").length > 0);
        // The new photo URL is kept in the profile table and in the global.
        assertEquals(url, new MainModule(main).QuerySingleInfo("photourl", MainModule.globalTableProfile));
        assertEquals(url, Information.globalProfilePhotoURL);
    }

    @Test
    public void profileOpenedAgainStartsNoNewRequestThreads() {
        MainActivity main = login("teller2", "teller123");
        openProfile(main);
        // Volley starts NetworkDispatcher threads for each request queue it starts, so an
        // unchanged count means reopening the profile starts no new queue.
        LongSupplier threads = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long before = threads.getAsLong();
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            openProfile(main);
        }
        assertEquals(before, threads.getAsLong());
    }

    @Test
    public void profileAndItsPagesOutliveARotation() {
        MainActivity main = login("teller2", "teller123");
        openProfile(main);
        // The activity is recreated on the profile page and on each sub-page; a rotation on the
        // password page lands on Home.
        main = recreate(main);
        open(main, R.id.btn_printer, profile_printer.class);
        main = recreate(main);
        open(main, R.id.btn_settings, profile_settings.class);
        main = recreate(main);
        open(main, R.id.btn_password, profile_password.class);
        assertEquals(Home.class, page(recreate(main)).getClass());
    }
}
