/*
 * Drives the sign-in screen: onCreate opens the local database, builds the shared Volley queue and
 * reads device details, then checks runtime permissions and, once all are granted, tries an
 * automatic sign-in with the stored default profile. Manual sign-in from the button or the
 * keyboard's done action and automatic sign-in both go through signin_account, which posts a form
 * to the login API. On an OK reply that the local store accepts, it opens MainActivity and
 * finishes. ShowPageSetup switches the visible panel among a loading spinner, the sign-in form,
 * and a message with one action button for updates or permissions. An offline button, shown only
 * when the settings table flags offline mode, skips the network and opens the main screen in
 * offline mode if a profile table exists.
 */
package com.fenvavex.app.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvavex.app.Libraries.Others.app_new_version;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.MainActivity;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.R;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static com.fenvavex.app.Module.MainModule.PostQueue;
import static com.fenvavex.app.Module.MainModule.SoundFX;
import static com.fenvavex.app.Module.MainModule.globalAndroidId;
import static com.fenvavex.app.Module.MainModule.globalAndroidModel;
import static com.fenvavex.app.Module.MainModule.globalApiLogin;
import static com.fenvavex.app.Module.MainModule.globalAppVersion;
import static com.fenvavex.app.Module.MainModule.globalEnableErrorMessage;
import static com.fenvavex.app.Module.MainModule.globalErrorPopupMessage;
import static com.fenvavex.app.Module.MainModule.globalSessionExpired;
import static com.fenvavex.app.Module.MainModule.globalTableProfile;
import static com.fenvavex.app.Module.MainModule.globalTableSettings;

public class activity_login extends AppCompatActivity {

    //Variables
    Button btn_login, btn_action,btn_offline;
    EditText tv_username, tv_password;
    TextInputLayout in_password;
    TextView tv_message;
    SQLiteDatabase db;
    LinearLayout layout_message, layout_signin;
    ProgressBar loading;
    Context context;
    RelativeLayout formView;
    SweetAlertDialog pd;
    MainModule mod;
    Information info;
    SQLClass sqlClass;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on results that
     * carry this value.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    ImageView app_login;
    /**
     * ipaddress is read once in onCreate and sent with each login post; updateUrl stays empty
     * until an UPDATE reply fills it, and the download button reads it later.
     */
    String ipaddress = "", updateUrl = "";

    //Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Kept open for the activity's lifetime, because signin_account's dialog handlers run
        // update statements through it; onDestroy closes it.
        db = new SQLDatabase.FeedReaderDbHelper(activity_login.this).getReadableDatabase();
        mod = new MainModule(this);
        info = new Information(this);
        context = this;
        // Replaces the shared queue that signin_account adds to, so it must be set before any
        // login post is made.
        MainModule.PostQueue = Volley.newRequestQueue(this);
        ipaddress = mod.getPublicIPAddress(this);
        pd = new SweetAlertDialog(activity_login.this, SweetAlertDialog.PROGRESS_TYPE);

        //Get system variables
        mod.GetMachineNumber();
        mod.LoadScreenSize();
        sqlClass = new SQLClass(this);

        formView = findViewById(R.id.formView);
        app_login= findViewById(R.id.app_login);
        btn_offline=findViewById(R.id.btn_offline);


        // Must run after btn_offline is looked up, since it changes that view's visibility.
        isOfflineBetEnabled();


        // Re-checks the setting at click time with the same three tests as isOfflineBetEnabled;
        // when the settings table itself is missing, the click shows no message at all.
        btn_offline.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            if (mod.isTableExists(globalTableSettings)){
                if (mod.isColumnExist(globalTableSettings,"enable_offline_mode")){
                    if (mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='true'") > 0){
                        ExecuteLoginOfflineMode();
                    }else {
                        Toasty.error(context, "Offline bet mode is disabled", Toast.LENGTH_SHORT, true).show();
                    }
                }else {
                    Toasty.error(context, "Offline bet mode is disabled", Toast.LENGTH_SHORT, true).show();
                }
            }

        });

        // The second background and logo set is used only when globalApp equals "soule"; any other
        // value gets the first set.
        formView.setBackgroundResource(MainModule.globalApp.equals("soule")?R.drawable.app_bg_02:R.drawable.app_bg_01);
        app_login.setImageResource(MainModule.globalApp.equals("soule")?R.drawable.app_login_02:R.drawable.app_login_01);

        layout_signin = findViewById(R.id.layout_signin);
        layout_message = findViewById(R.id.layout_message);

        btn_login = findViewById(R.id.btn_login);
        btn_action = findViewById(R.id.btn_action);
        loading = findViewById(R.id.reloading);
        // Multiplies the spinner's drawable by the smoke-white color to tint it.
        loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorSmokeWhite), PorterDuff.Mode.MULTIPLY);

        tv_message = findViewById(R.id.tv_message);
        tv_username = findViewById(R.id.tv_username);
        in_password = findViewById(R.id.in_password);
        tv_password = findViewById(R.id.tv_password);

        // Listeners are wired only after every view they touch has been found.
        SetupClickEvents();

        // When any permission is missing, checkPermissions opens the prompt and returns false, so
        // auto sign-in waits for onRequestPermissionsResult.
        if (checkPermissions() == true) {
            ExecuteAutoLogin();
        }
    }

    /**
     * Hides the offline button first, then shows it only when the settings table exists, has the
     * enable_offline_mode column, and at least one row stores 'true' in it.
     */
    public void isOfflineBetEnabled(){
        btn_offline.setVisibility(View.GONE);
        if (mod.isTableExists(globalTableSettings)){
            if (mod.isColumnExist(globalTableSettings,"enable_offline_mode")){
                if (mod.CountQry(MainModule.globalTableSettings, "enable_offline_mode='true'") > 0){
                    btn_offline.setVisibility(View.VISIBLE);}
            }
        }
    }



    /**
     * Returning to this screen repeats the permission check and auto sign-in, so a user who
     * granted access in system settings goes on without restarting the app.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (checkPermissions() == true) {
            ExecuteAutoLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    //Button Click Events
    private void SetupClickEvents() {

        btn_login.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            ExecuteManualLogin();
        });

        // The keyboard's done action in the password field signs in like the button; returning
        // true consumes it, while any other action falls through to default handling.
        tv_password.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                MainModule.SoundFX("btn_click");
                ExecuteManualLogin();
                return true;
            }
            return false;
        });

        tv_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Puts the show/hide password icon back before an edit, undoing the END_ICON_NONE
                // that ExecuteManualLogin sets when the password was left empty.
                if(in_password.getEndIconMode()!= TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    in_password.setEndIconMode( TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    //Auto Login
    private void ExecuteAutoLogin() {
        // With no profile table there is no stored account, so the sign-in form is shown.
        if (mod.isTableExists(globalTableProfile)) {
            // When offline mode is enabled, nothing is done here and the current panel is left as
            // it is.
            if (info.isOfflineModeEnable()) {

            } else {
                String username = "";
                // Pre-fills the username field only when the profile table holds a non-empty
                // value.
                username = mod.QuerySingleInfo("username", globalTableProfile);
                if(username.length() > 0){
                    tv_username.setText(username);
                }

                // A row with _default='true' marks a saved session; its account id, session id and
                // username are sent with autologin=true and an empty password.
                if (mod.CountQry(globalTableProfile, "_default='true'") > 0) {
                    SQLClass.DefaultProfileInfo DefaultProfileInfo = new SQLClass.DefaultProfileInfo();
                    ShowPageSetup("loading", "");
                    signin_account(true, DefaultProfileInfo.accountid, DefaultProfileInfo.sessionid, DefaultProfileInfo.username, "");
                } else {
                    ShowPageSetup("login", "");
                }
            }
        } else {
            ShowPageSetup("login", "");
        }
    }

    //Directly Login to Offline Mode
    public void ExecuteLoginOfflineMode() {
        // Offline mode needs the profile table left by an earlier online sign-in; without it only
        // an error toast is shown and the screen stays.
        if (mod.isTableExists(globalTableProfile)) {
            ShowPageSetup("loading", "");
            // Passes true for offline mode before MainActivity starts; the online success path
            // passes false.
            mod.ApplyLoginMode(true);
            startActivity(new Intent(activity_login.this, MainActivity.class));
            finish();
        } else {

            Toasty.error(context, "Please login your account via online before using offline mode", Toast.LENGTH_SHORT, true).show();

        }
    }

    public void ExecuteManualLogin(){
        // Both fields must be non-empty to send a request; otherwise each empty field gets its own
        // error, one error sound plays, and nothing is sent.
        if (!text_formatting.isStringEmpty(tv_username.getText()) && !text_formatting.isStringEmpty(tv_password.getText())) {
            signin_account(false, "", "", text_formatting.ConvertTexttoString(tv_username.getText()), text_formatting.ConvertTexttoString(tv_password.getText()));
        } else {
            if (text_formatting.isStringEmpty(tv_username.getText())) {
                tv_username.setError("Please enter username");
            }

            if (text_formatting.isStringEmpty(tv_password.getText())) {
                in_password.setEndIconMode( TextInputLayout.END_ICON_NONE);
                tv_password.setError("Please enter password");
            }
            SoundFX("error_confirm");
        }
    }

    //Request the storage, camera and location permissions the app needs
    private boolean checkPermissions() {
        String[] arr_permissions;
        // Android 13 (TIRAMISU) and later ask for the media read permissions in place of external
        // storage read and write; camera and both location permissions are asked for on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arr_permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            arr_permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : arr_permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // Only permissions not yet granted are requested, all in one prompt; the false result
        // tells callers not to sign in automatically yet.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // An empty result array, which the platform delivers when the prompt is cancelled,
                // leaves the screen unchanged.
                if (grantResults.length > 0) {
                    int errorPerms = 0;
                    // Counts denials over the pairs present in both arrays; for example, one
                    // denial out of five shows the permission message instead of signing in.
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            errorPerms += 1;
                            Log.e("app_permission", permissions[i]);
                        }
                    }
                    if (errorPerms == 0) {
                        ExecuteAutoLogin();
                    } else {
                        ErrorPermission();
                    }
                }

            }
        }
    }

    //Error Permission Warning
    private void ErrorPermission() {
        ShowPageSetup("permission", "You need to allow all required access permissions in order to use this app. Go to app info > clear storage and cached > and run again");
    }

    //Process of logging in
    public void signin_account(boolean autologin,String userid, String sessionid, String username, String password) {
        // A fresh reference id is made for each attempt and stored globally before the form sends
        // it as appreference.
        Information.globalAppReferenceId = UUID.randomUUID().toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, globalApiLogin,
                response -> {

                    try {
                        // pd is dismissed on every outcome, including the parse and network error
                        // paths below.
                        pd.dismiss();
                        //Convert String Response to JSON Object
                        JSONObject j = new JSONObject(response.trim());
                        //Check Status Response
                        if (j.getString("status").equals("OK")) {
                            //Update Information Data
                            if(info.UpdateAppEngineDB(j))
                            {
                                //Apply Online mode and Open Main Menu
                                globalSessionExpired = false;
                                mod.ApplyLoginMode(false);
                                startActivity(new Intent(activity_login.this, MainActivity.class));
                                finish();
                            }
                            else
                            {
                                // When the reply cannot be stored locally, the form comes back so
                                // the user can try again.
                                ShowPageSetup("login", "");
                                MainModule.ShowErrorDialog(context, "Whoops!", "The account data could not be saved on this device.", "Try Again");
                            }
                        } else if (j.getString("status").equals("UPDATE")) {

                            //Update is available for downloading
                            ShowPageSetup("update", j.getString("message"));
                            // Stored for the download button that ShowPageSetup wires for the
                            // update page.
                            updateUrl = j.getString("apkupdateurl");
                        } else if (j.getString("status").equals("ERROR")) {
                            //Error Happen
                            ShowPageSetup("login", "");
                            // For maintenance or blocked access, confirming clears the default
                            // flag on every profile row, so the next start does not sign in
                            // automatically, then closes the activity.
                            if (j.getString("errorcode").equals("maintenance")||j.getString("errorcode").equals("access_blocked")) {
                                mod.ShowErrorDialogConfirm("Whoops!", j.getString("message"), "Okay").setConfirmClickListener(sweetAlertDialog -> {
                                    sweetAlertDialog.dismissWithAnimation();
                                    SoundFX("popup_push");
                                    if (mod.isTableExists(globalTableProfile)) db.execSQL("update "+globalTableProfile+" set _default='false'");
                                    finish();
                                });
                            } else if (j.getString("errorcode").equals("session_expired")) {
                                // An expired session clears the default flag the same way but
                                // keeps this screen open for a manual sign-in.
                                mod.ShowErrorDialogConfirm("Whoops!", j.getString("message"), "Okay").setConfirmClickListener(sweetAlertDialog -> {
                                    sweetAlertDialog.dismissWithAnimation();
                                    SoundFX("popup_push");
                                    if (mod.isTableExists(globalTableProfile)) db.execSQL("update "+globalTableProfile+" set _default='false'");
                                });
                            } else {
                                MainModule.ShowErrorDialog(context, "Whoops!", j.getString("message"), "Okay");
                            }

                        } else {

                            //Unknown status
                            ShowPageSetup("login", "");
                            // When globalEnableErrorMessage is set, the generic popup text
                            // replaces the server's own message; the same switch applies to the
                            // parse and network errors below.
                            MainModule.ShowErrorDialog(context, "Whoops!", globalEnableErrorMessage?globalErrorPopupMessage:j.getString("message"), "Try Again");

                        }

                    } catch (JSONException e) {
                        //Convertion Error String to JSON Object
                        pd.dismiss();
                        // Reached when the reply is not JSON or lacks a field read above, such as
                        // status, errorcode, message or apkupdateurl.
                        SoundFX("error_confirm");
                        ShowPageSetup("login", "");
                        MainModule.ShowErrorDialog(context, "Whoops!", globalEnableErrorMessage?globalErrorPopupMessage:e.getMessage(), "Try Again");

                    }



                }, error -> {
            //Error on network
            pd.dismiss();
            ShowPageSetup("login", "");
            MainModule.ShowErrorDialog(context, "Whoops!", globalEnableErrorMessage?globalErrorPopupMessage:error.toString().trim(), "Try Again");

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, all strings, so the boolean and the numeric app version are
                // turned into text.
                Map<String, String> params = new HashMap<String, String>();
                // x carries the result of MainModule.Encrypt applied to the action name
                // login_access.
                params.put("x", MainModule.Encrypt("login_access"));
                params.put("appreference", Information.globalAppReferenceId);
                params.put("autologin", String.valueOf(autologin));
                params.put("userid", userid);
                params.put("sessionid", sessionid);
                params.put("username", username);
                params.put("password", password);
                params.put("deviceid", globalAndroidId);
                params.put("devicename",  globalAndroidModel);
                params.put("appversion", Double.toString(globalAppVersion));
                params.put("ipaddress", ipaddress);
                return params;
            }
        };

        // The spinner replaces the form and the keyboard is hidden before the request is queued,
        // so the form stays out of view while the reply is pending.
        ShowPageSetup("loading", "");
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(formView.getWindowToken(), 0);

        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        PostQueue.add(postRequest);
    }

    /**
     * Type strings other than the four handled change nothing. The update and permission pages
     * reuse btn_action, and each call replaces its click listener, so only the latest page's
     * action runs.
     */
    public void ShowPageSetup(String type, String message) {
        if (type.equals("loading")) {
            layout_message.setVisibility(View.GONE);
            layout_signin.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);

        } else if (type.equals("update")) {

            tv_message.setText(message);
            layout_message.setVisibility(View.VISIBLE);
            layout_signin.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);

            btn_action.setText("DOWNLOAD UPDATE");
            btn_action.setOnClickListener(view -> {
                SoundFX("btn_click");

                try {
                    // File.delete removes the cache directory only when it is empty, so FileUtils
                    // then removes it with its contents; any exception here is ignored before or
                    // during the download start.
                    context.getCacheDir().delete(); // clear application cache
                    FileUtils.deleteQuietly(context.getCacheDir());// clear application cache
                    new app_new_version(context, updateUrl, "update").execute();
                } catch (Exception e) {

                }

            });

        } else if (type.equals("permission")) {

            tv_message.setText(message);
            layout_message.setVisibility(View.VISIBLE);
            layout_signin.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);

            btn_action.setText("GO TO APP SETTING");
            btn_action.setOnClickListener(view -> {
                SoundFX("btn_click");
                try {
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens this app's own details page by package name; if no activity handles
                    // that intent, the general application list in settings opens instead.
                    i.setData(Uri.parse("package:com.fenvavex.app"));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }

            });

        } else if (type.equals("login")) {

            layout_message.setVisibility(View.GONE);
            layout_signin.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

        }
    }

}
