package com.fenvavex.app;

import static com.fenvavex.app.LoginTest.dialogText;
import static com.fenvavex.app.LoginTest.openProfile;
import static com.fenvavex.app.LoginTest.tap;
import static com.fenvavex.app.MenuTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.Pages.Profile.profile_password;
import com.fenvavex.app.Pages.Profile.profile_printer;
import com.fenvavex.app.Pages.Profile.profile_settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    /** Taps a button of the profile page and returns the sub-page it opens. */
    static View open(MainActivity main, int button, Class<?> cls) {
        page(main).getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cls, page(main).getClass());
        return page(main).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static String app(MainActivity main, String column) {
        return new MainModule(main).QuerySingleInfo(column, MainModule.globalTableApp);
    }

    @Test
    public void profileShowsTheAccountByRoleAndBackGoesHome() {
        MainActivity main = login("coordinator", "coord123");
        View p = openProfile(main).getView();
        assertEquals("Carlos Coordinator", text(p, R.id.txtFullname));
        assertEquals("COORDINATOR (12%)", text(p, R.id.tv_commission));
        assertEquals("Account #: 3001", text(p, R.id.txtUserid));
        assertEquals("09170000003", text(p, R.id.txtMobileNumber));
        assertTrue(p.findViewById(R.id.txtEnvironment).isShown());
        assertTrue(p.findViewById(R.id.iv_Profile).isShown());
        assertTrue(p.findViewById(R.id.btn_player_list).isShown());
        assertFalse(p.findViewById(R.id.btn_agent_list).isShown());
        assertTrue(p.findViewById(R.id.btn_downline_summary).isShown());
        assertFalse(p.findViewById(R.id.btn_upload).isShown());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Home.class, page(main).getClass());
        assertFalse(main.findViewById(R.id.btn_menu_home).isClickable());
    }

    /** Fills the change-password form and taps apply. */
    static void change(View form, String old, String password1, String password2) {
        ((EditText) form.findViewById(R.id.txtChangePasswordOld)).setText(old);
        ((EditText) form.findViewById(R.id.txtChangePassword1)).setText(password1);
        ((EditText) form.findViewById(R.id.txtChangePassword2)).setText(password2);
        form.findViewById(R.id.btn_apply).performClick();
    }

    @Test
    public void ownPasswordIsCheckedChangedAndLogsIn() throws Exception {
        MainActivity main = login("teller2", "teller123");
        openProfile(main);
        View form = open(main, R.id.btn_password, profile_password.class);
        form.findViewById(R.id.btn_apply).performClick();
        assertEquals("Old is required", error(form, R.id.txtChangePasswordOld));
        assertEquals("New password is required", error(form, R.id.txtChangePassword1));
        assertEquals("Verify password is required", error(form, R.id.txtChangePassword2));
        change(form, "teller123", "abc12", "abc12");
        assertEquals("Please enter password at least 6 character", error(form, R.id.txtChangePassword1));
        change(form, "teller123", "abc 123", "abc 123");
        assertEquals("Invalid character! please do not include space", error(form, R.id.txtChangePassword1));
        change(form, "teller123", "newpass1", "newpass2");
        assertEquals("Password did not match", error(form, R.id.txtChangePassword2));

        change(form, "not-my-password", "newpass1", "newpass1");
        tap(false);
        waitFor(() -> "The old password is incorrect.".equals(dialogText()));
        tap(false);
        assertEquals("teller123", server.store.findAccount("teller2").getString("password"));

        change(form, "teller123", "newpass1", "newpass1");
        tap(false);
        waitFor(() -> "The password of Tony Seller was changed.".equals(dialogText()));
        assertEquals("newpass1", server.store.findAccount("teller2").getString("password"));
        tap(false);
        assertEquals(profile.class, page(main).getClass());

        Activity form2 = LoginTest.logout(main);
        ((EditText) form2.findViewById(R.id.tv_username)).setText("teller2");
        ((EditText) form2.findViewById(R.id.tv_password)).setText("newpass1");
        form2.findViewById(R.id.btn_login).performClick();
        nextMain(form2);
    }

    @Test
    public void settingsAreAskedOnLeavingAppliedStoredAndReadBack() {
        MainActivity main = login("teller2", "teller123");
        openProfile(main);
        View settings = open(main, R.id.btn_settings, profile_settings.class);
        SeekBar volume = settings.findViewById(R.id.volumeAnimation);
        assertEquals("100%", text(settings, R.id.textAnimationValue));
        volume.setProgress(40);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals("40%", text(settings, R.id.textAnimationValue));
        settings.findViewById(R.id.btn_back_page).performClick();
        assertEquals("You have changes currently not save. Do you want to apply changes?", dialogText());
        tap(true);
        assertEquals(profile.class, page(main).getClass());
        assertEquals("1.0", app(main, "volume_anim"));

        settings = open(main, R.id.btn_settings, profile_settings.class);
        ((CheckBox) settings.findViewById(R.id.cb_display_commission)).setChecked(false);
        volume = settings.findViewById(R.id.volumeAnimation);
        volume.setProgress(40);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        settings.findViewById(R.id.btn_apply).performClick();
        tap(false);
        assertEquals("TELLER", text(page(main).getView(), R.id.tv_commission));
        assertEquals("false", app(main, "display_commission"));
        assertEquals(String.valueOf(Information.globalAnimationVolume), app(main, "volume_anim"));

        Information.globalDisplayCommission = true;
        Information.globalAnimationVolume = 1f;
        new Information(main).LoadAppSettings();
        assertFalse(Information.globalDisplayCommission);
        assertEquals(Float.parseFloat(app(main, "volume_anim")), Information.globalAnimationVolume, 0);
        assertTrue(Information.globalAnimationVolume < 1f);
    }

    @Test
    public void printerTemplateTestPrintAndPrinterAppDownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = login("teller2", "teller123");
        openProfile(main);
        View printer = open(main, R.id.btn_printer, profile_printer.class);
        Spinner template = printer.findViewById(R.id.spin_printer);
        assertTrue(printer.findViewById(R.id.layout_printer).isShown());
        assertEquals("STD Template", template.getSelectedItem());

        template.setSelection(1);
        printer.findViewById(R.id.btn_test_print).performClick();
        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals("org.escpos.intent.action.PRINT", print.getAction());
        assertEquals("com.loopedlabs.escposprintservice", print.getPackage());
        assertEquals("HTML", print.getStringExtra("DATA_TYPE"));
        assertTrue(new String(print.getByteArrayExtra("PRINT_DATA"), StandardCharsets.UTF_8).contains("SLE1 Template"));

        printer.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Printer template successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals("sle1", app(main, "printer_template"));
        printer = open(main, R.id.btn_printer, profile_printer.class);
        assertEquals("SLE1 Template", ((Spinner) printer.findViewById(R.id.spin_printer)).getSelectedItem());

        printer.findViewById(R.id.btn_download_printer).performClick();
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("content://com.fenvavex.app.provider/download/printer-service.apk", installer[0].getData().toString());

        ((CheckBox) printer.findViewById(R.id.cb_enable_printing)).setChecked(false);
        assertFalse(printer.findViewById(R.id.layout_printer).isShown());
        assertEquals("false", app(main, "enable_printing"));
    }

    @Test
    public void tappingThePhotoPicksAnImageThatUpdatesTheProfile() throws Exception {
        MainActivity main = login("teller2", "teller123");
        View p = openProfile(main).getView();
        p.findViewById(R.id.iv_Profile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(MainActivity.GALLERY, pick.requestCode);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("Are you sure you want to Continue?", dialogText());
        tap(false);
        waitFor(() -> "Your profile photo was updated.".equals(dialogText()));

        String url = server.store.findAccount("teller2").getString("photourl");
        assertTrue(url.endsWith("/files/photo_4002_1.png"));
        assertTrue(server.store.files.get("photo_4002_1.png").length > 0);
        assertEquals(url, new MainModule(main).QuerySingleInfo("photourl", MainModule.globalTableProfile));
        assertEquals(url, Information.globalProfilePhotoURL);
    }
}
