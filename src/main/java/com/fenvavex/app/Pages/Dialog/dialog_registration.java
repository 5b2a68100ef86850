/*
 * Builds and runs a popup form that creates ("add" mode) or edits a coordinator or teller account,
 * then posts it to the account API. PopupRegistration must run first: it inflates the dialog,
 * binds the views, wires the text watchers and spinner listeners, and in edit mode fills the form
 * through ShowInfo. The spinner listeners store muncode and brgycode in fields that
 * SubmitRegistration later sends. SubmitRegistration validates the form, builds a Volley request
 * and queues it only after the user confirms. On an "OK" reply it updates the local account table
 * and calls the static interfaceAccounts listener, so setListener must be called before then.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Interface.interface_accounts;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_registration {

    /**
     * Mode is compared only against "add", so any other value runs the edit paths. Gencoor picks
     * the coordinator or teller titles. Accountid is loaded by ShowInfo and sent with every
     * request.
     */
    public dialog_registration(Context context, boolean Gencoor, String Mode, String Accountid) {
        this.context = context;
        this.isAgent = Gencoor;
        this.accountid = Accountid;
        this.mode = Mode;
    }

    Context context;
    boolean isAgent;
    Dialog myDialog;
    AlertDialog ad;
    RelativeLayout popup;
    SQLiteDatabase db;
    SQLRecords sql;
    MainModule mod;
    Information info;
    SweetAlertDialog pd;
    String title = "";
    String mode;
    String accountid;

    //Layout Controls
    LinearLayout info_form;
    ProgressBar reloading;
    EditText tv_fullname, tv_mobile, tv_username, tv_password, tv_shared_commission;
    TextView tv_my_commission;
    Spinner spinMunicipal, spinBarangay;
    Button btn_confirm;

    /**
     * When false, the next municipal selection skips the barangay download once and sets this back
     * to true. ShowInfo clears it just before DownloadArea.
     */
    boolean allowSpinSelection;
    /**
     * Both codes stay empty until a spinner selection looks them up, and are sent in whatever
     * state they are in when the request is built.
     */
    String muncode = "";
    String brgycode = "";

    /**
     * Builds a fresh Dialog on every call and rebinds every view. The handlers attached here work
     * on the views of the latest dialog.
     */
    public void PopupRegistration() {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_registration);
        myDialog.setCanceledOnTouchOutside(false);
        popup = myDialog.findViewById(R.id.PopupForm);
        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        allowSpinSelection = true;

        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        db.close();
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        info_form = myDialog.findViewById(R.id.linear_form);
        reloading = myDialog.findViewById(R.id.reloading);
        tv_fullname = myDialog.findViewById(R.id.tv_fullname);
        tv_mobile = myDialog.findViewById(R.id.tv_mobile);
        tv_username = myDialog.findViewById(R.id.tv_username);
        tv_password = myDialog.findViewById(R.id.tv_password);
        spinMunicipal = myDialog.findViewById(R.id.tv_municipal);
        spinBarangay = myDialog.findViewById(R.id.tv_barangay);
        tv_my_commission = myDialog.findViewById(R.id.tv_my_commission);
        tv_shared_commission = myDialog.findViewById(R.id.tv_shared_commission);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);

        // Before anything is typed in the shared field, the user's own share shows the full global
        // commission.
        tv_my_commission.setText(text_formatting.FormatNumber(Information.globalCommission) + "%");

        //Username watcher
        tv_fullname.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // In add mode every keystroke in the full name rewrites the username and clears its
            // error. For example, "Ann Lee" becomes "annlee": spaces are stripped and the text is
            // lowercased with Locale.ROOT. In edit mode the stored username is left alone.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (mode.equals("add")) {
                    tv_username.setError(null);
                    tv_username.setText(s.toString().replace(" ", "").toLowerCase(Locale.ROOT));
                }
            }
        });

        //View value changed
        tv_shared_commission.addTextChangedListener(new TextWatcher() {
            // Recomputes the user's own share as the global commission minus the shared value.
            // With a global of "10" and "3.5" typed, it shows 6.5 formatted plus "%". With "12"
            // typed, it gets -2, turns the label red and flags the field. An empty field restores
            // the full global value.
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    //Avoid decimal point error
                    if (tv_shared_commission.getText().toString().equals(".")) {
                        tv_shared_commission.setText("0.");
                        tv_shared_commission.setSelection(tv_shared_commission.length());
                    }

                    double myCommission = Double.parseDouble(Information.globalCommission) - Double.parseDouble(tv_shared_commission.getText().toString());
                    tv_my_commission.setText(text_formatting.FormatNumber(String.valueOf(myCommission)) + "%");

                    if (myCommission < 0) {
                        tv_my_commission.setTextColor(Color.RED);
                        tv_shared_commission.setError("Shared commission must not more than my commission value");
                    } else {
                        tv_my_commission.setTextColor(context.getResources().getColor(R.color.colorText));
                    }
                } else {
                    tv_my_commission.setText(text_formatting.FormatNumber(Information.globalCommission) + "%");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Add mode starts with an empty form and loads the municipal list with an empty filter.
        // Edit mode fills the fields and area from the stored account instead.
        if (mode.equals("add")) {
            //Add
            title = isAgent ? "Register Coordinator" : "Register Teller";
            tv_password.setHint("Enter Password");
            sql.DownloadMunicipal(spinMunicipal, info_form, reloading, "");
            // Setting "0" runs the shared-commission watcher, so the own-share label starts at the
            // full global value.
            tv_shared_commission.setText("0");
        } else {
            //Edit
            title = isAgent ? "Edit Coordinator" : "Edit Teller";
            tv_password.setHint("Change Password");
            ShowInfo(tv_fullname, tv_mobile, tv_username, tv_shared_commission);
        }

        //Municipal
        spinMunicipal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Looks up the code for the chosen municipal name in the local municipal table, with
            // the name passed through text_formatting.rchar before it is quoted into the where
            // clause. An empty name skips the lookup and leaves muncode unchanged.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                String municipalname = spinMunicipal.getSelectedItem().toString();
                String filter = "";

                if (municipalname.length() > 0) {
                    muncode = mod.QuerySingleData("muncode", "muncode", MainModule.globalTableMunicipal, "municipal='" + text_formatting.rchar(municipalname) + "'");

                    // The barangay list is reloaded for the new code unless ShowInfo has asked to
                    // skip this one selection.
                    if (allowSpinSelection) {
                        sql.DownloadBarangay(spinBarangay, muncode, info_form, reloading, filter);
                    } else {
                        allowSpinSelection = true;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //Barangay
        spinBarangay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // If the barangay table does not exist yet, brgycode keeps its previous value.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                String brgyname = spinBarangay.getSelectedItem().toString();

                if (brgyname.length() > 0 && mod.isTableExists(MainModule.globalTableBarangay)) {
                    brgycode = mod.QuerySingleData("brgycode", "brgycode", MainModule.globalTableBarangay, "barangay='" + text_formatting.rchar(brgyname) + "'");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btn_confirm.setOnClickListener(v -> SubmitRegistration());

        // The popup is sized first, then titled, then shown, because title is only set in the
        // add/edit branch above.
        mod.PopupSizeConfigRelative(myDialog, popup);
        mod.layout_dialog_control_relative(myDialog, popup, title, 0, true);
        myDialog.show();
    }

    /**
     * Fills the form from the stored account for accountid. Setting the commission runs the
     * watcher, so the own share is recomputed against the global commission. The area spinners are
     * then handed the stored municipal code and names.
     */
    public void ShowInfo(EditText tv_fullname, EditText tv_mobile, EditText tv_username, EditText tv_shared_commission) {
        SQLClass.AccountInfo accounts = new SQLClass.AccountInfo(accountid);

        tv_fullname.setText(accounts.fullname);
        tv_mobile.setText(accounts.mobilenumber);
        tv_username.setText(accounts.username);
        tv_shared_commission.setText(accounts.commission);

        allowSpinSelection = false;
        sql.DownloadArea(spinMunicipal, spinBarangay, accounts.muncode, info_form, reloading, accounts.municipal, accounts.barangay);
    }

    /**
     * Kept as a field so the confirmation listener queues the request built by the most recent
     * SubmitRegistration call.
     */
    StringRequest postRequest;

    /**
     * Checks run in order, and each stops at the first failure with an error sound: required
     * fields, username length of at least 4, password presence and length, no spaces, then the
     * shared commission.
     */
    public void SubmitRegistration() {
        MainModule.SoundFX("btn_click");

        // Required: full name and username, the password only in add mode, and both spinners set
        // to a non-empty value other than the "Select one.." placeholder.
        if (!text_formatting.isStringEmpty(tv_fullname.getText()) &&
                !text_formatting.isStringEmpty(tv_username.getText()) &&
                !(mode.equals("add") ? text_formatting.isStringEmpty(tv_password.getText()) : false) &&
                !MainModule.isStringEmpty(spinMunicipal.getSelectedItem().toString()) &&
                !spinMunicipal.getSelectedItem().toString().equals("Select one..") &&
                !MainModule.isStringEmpty(spinBarangay.getSelectedItem().toString()) &&
                !spinBarangay.getSelectedItem().toString().equals("Select one..")) {

            if (text_formatting.ConvertTexttoString(tv_username.getText()).length() < 4) {
                tv_username.setError("Please enter username at-least 4 character");
                tv_username.requestFocus();
                MainModule.SoundFX("error_confirm");
                return;
            }

            if (mode.equals("add") ? tv_password.getText().length() == 0 : false) {
                tv_password.setError("Please enter password account password");
                tv_password.requestFocus();
                MainModule.SoundFX("error_confirm");
                return;
            }

            // The length rule applies only when a password was typed. In edit mode an empty
            // password passes and is sent as an empty string.
            if (tv_password.getText().length() > 0 ? text_formatting.ConvertTexttoString(tv_password.getText()).length() < 6 : false) {
                tv_password.setError("Please enter password at-least 6 character");
                tv_password.requestFocus();
                MainModule.SoundFX("error_confirm");
                return;
            }

            // If the username or the password contains a space, the else branch flags each one
            // that does.
            if (!text_formatting.isStringHasSpace(tv_username.getText()) && !text_formatting.isStringHasSpace(tv_password.getText())) {
                if (text_formatting.isStringEmpty(tv_shared_commission.getText())) {
                    tv_shared_commission.setError("Shared commission is required");
                    MainModule.SoundFX("error_confirm");
                    return;
                }

                // Same rule as the watcher. With a global of 10, a shared value of 10 leaves 0 and
                // passes, while 10.5 leaves -0.5 and is rejected.
                if (Double.parseDouble(Information.globalCommission) - Double.parseDouble(tv_shared_commission.getText().toString()) < 0) {
                    tv_shared_commission.setError("Shared commission must not more than your commission value");
                    MainModule.SoundFX("error_confirm");
                    return;
                }

                // On every path the handlers first dismiss the progress dialog started by the
                // confirmation. The reply is trimmed and parsed as JSON, and its "status" picks
                // the branch.
                postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                        response -> {
                            try {
                                //Stop Process Dialog
                                pd.dismiss();

                                final JSONObject jsonObject = new JSONObject(response.trim());
                                if (jsonObject.getString("status").equals("OK")) {
                                    // interfaceAccounts is used without a null check, so a
                                    // listener must already be registered through setListener.
                                    // UpdateName receives the full name in upper case.
                                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableAccount);
                                    interfaceAccounts.ActionRefresh();
                                    interfaceAccounts.UpdateName(text_formatting.ConvertTexttoString(tv_fullname.getText()).toUpperCase());

                                    // In add mode, and in edit mode when a password was typed, the
                                    // success dialog offers to copy the credentials. In both cases
                                    // the form closes only when the success dialog is confirmed.
                                    if (mode.equals("add")) {
                                        mod.ShowSuccessDialog(jsonObject.getString("message"), "Copy account details")
                                                .setConfirmClickListener(sDialog -> {
                                                    MainModule.SoundFX("popup_push");
                                                    sDialog.dismissWithAnimation();
                                                    myDialog.dismiss();

                                                    try{
                                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                        // The clipboard gets "Username: <name>\nPassword:
                                                        // <password>". Any exception is swallowed, and then
                                                        // no toast appears.
                                                        ClipData clip = ClipData.newPlainText("label", "Username: "+text_formatting.ConvertTexttoString(tv_username.getText())+"\nPassword: "+text_formatting.ConvertTexttoString(tv_password.getText()));
                                                        if (clipboard != null && clip != null) {
                                                            clipboard.setPrimaryClip(clip);
                                                            Toast.makeText(context, "Account information successfully copied.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }catch (Exception e){
                                                    }
                                                });
                                    } else {
                                        //edit
                                        if(tv_password.getText().length() > 0){
                                            mod.ShowSuccessDialog(jsonObject.getString("message"), "Copy account details")
                                                    .setConfirmClickListener(sDialog -> {
                                                        MainModule.SoundFX("popup_push");
                                                        sDialog.dismissWithAnimation();
                                                        myDialog.dismiss();

                                                        try{
                                                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                            ClipData clip = ClipData.newPlainText("label", "Username: "+text_formatting.ConvertTexttoString(tv_username.getText())+"\nPassword: "+text_formatting.ConvertTexttoString(tv_password.getText()));
                                                            if (clipboard != null && clip != null) {
                                                                clipboard.setPrimaryClip(clip);
                                                                Toast.makeText(context, "Account information successfully copied.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }catch (Exception e){
                                                        }
                                                    });
                                        }else{
                                            mod.ShowSuccessDialog(jsonObject.getString("message"), "Okay")
                                                    .setConfirmClickListener(sDialog -> {
                                                        MainModule.SoundFX("popup_push");
                                                        sDialog.dismissWithAnimation();
                                                        myDialog.dismiss();
                                                    });
                                        }

                                    }

                                } else if (jsonObject.getString("status").equals("ERROR")) {
                                    // An "ERROR" status shows the server's errorcode and message.
                                    // Any other status shows either the global popup text or the
                                    // server message, as chosen by globalEnableErrorMessage.
                                    MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                                } else {
                                    MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message"), "Try Again");
                                }
                            } catch (final JSONException e) {
                                // A reply that is not valid JSON, or that lacks a read key, ends
                                // up here.
                                pd.dismiss();
                                MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                            }
                        },
                        error -> {
                            // Network or HTTP failures reported by Volley.
                            pd.dismiss(); //Stop Process Dialog
                            MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");

                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("x", MainModule.Encrypt("set_account_info"));
                        params.put("mode", mode);
                        params.put("accountid", accountid);
                        params.put("accounttype", Information.globalIsGencoor ? "coordinator" : "teller");
                        params.put("fullname", text_formatting.ConvertTexttoString(tv_fullname.getText()));
                        params.put("mobilenumber", text_formatting.ConvertTexttoString(tv_mobile.getText()));
                        params.put("username", text_formatting.ConvertTexttoString(tv_username.getText()));
                        params.put("password", text_formatting.ConvertTexttoString(tv_password.getText()));
                        params.put("commission", text_formatting.ConvertTexttoString(tv_shared_commission.getText()));
                        params.put("muncode", muncode);
                        params.put("brgycode", brgycode);
                        params.put("userid", Information.globalUserid);
                        params.put("sessionid", Information.globalSessionid);
                        return params;
                    }
                };

                // The request is built before the user decides. Only Confirm queues it, and Cancel
                // just closes the prompt.
                SweetAlertDialog mcon = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
                mcon.setConfirmClickListener(sDialog -> {
                    MainModule.SoundFX("popup_push");
                    sDialog.dismissWithAnimation();
                    MainModule.ProcessDialog(pd, "Please wait while processing your request");
                    //Start Post Request
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MainModule.PostQueue.add(postRequest);
                });

                mcon.setCancelButton("Cancel", sweetAlertDialog -> {
                    MainModule.SoundFX("popup_push");
                    sweetAlertDialog.dismissWithAnimation();
                });
                mcon.show();
            } else {
                if (text_formatting.isStringHasSpace(tv_username.getText())) {
                    tv_username.setError("Space character is not allowed");
                }

                if (text_formatting.isStringHasSpace(tv_password.getText())) {
                    tv_password.setError("Space character is not allowed");
                }

                MainModule.SoundFX("error_confirm");
            }
        } else {

            // Each missing field is flagged on its own, so several errors can show at once.
            if (text_formatting.isStringEmpty(tv_fullname.getText())) {
                tv_fullname.setError("Fullname is required");
            }

            if (text_formatting.isStringEmpty(tv_username.getText())) {
                tv_username.setError("Username is required");
            }

            if (mode.equals("add") ? text_formatting.isStringEmpty(tv_password.getText()) : false) {
                tv_password.setError("Password is required");
            }

            if (MainModule.isStringEmpty(spinMunicipal.getSelectedItem().toString()) || spinMunicipal.getSelectedItem().toString().equals("Select one..")) {
                // Assumes the spinner's selected row view is a TextView, since it is cast before
                // setting the error.
                TextView errorText = (TextView) spinMunicipal.getSelectedView();
                errorText.setError("Please select municipal");
            }

            if (MainModule.isStringEmpty(spinBarangay.getSelectedItem().toString()) || spinBarangay.getSelectedItem().toString().equals("Select one..")) {
                TextView errorText = (TextView) spinBarangay.getSelectedView();
                errorText.setError("Please select barangay");
            }

            MainModule.SoundFX("error_confirm");
        }
    }

    /**
     * Static, so it is shared by all instances; each setListener call replaces the listener for
     * every dialog.
     */
    static interface_accounts interfaceAccounts;

    public static void setListener(interface_accounts listener) {
        interfaceAccounts = listener;
    }
}
