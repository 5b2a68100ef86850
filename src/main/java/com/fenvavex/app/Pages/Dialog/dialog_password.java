/*
 * Lets the user set a new password for a given account and, on success, offers to copy it to the
 * clipboard. ShowPopupForm must run first, because it creates the dialog, the helper module and
 * the input field that ProceedChange reads; the confirm button calls ProceedChange with the
 * account id passed in. ProceedChange validates the input and builds a POST to the account API. It
 * queues the request only after the user confirms, then shows the response as a success or error
 * dialog.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_password {
    Context context;

    Dialog myDialog; //Dialog
    StringRequest postRequest; //Request Servers
    LinearLayout popup; //control popup size
    SweetAlertDialog pd; //Progress Dialog Sweet
    AlertDialog ad;
    MainModule mod;
    SQLRecords rec;
    Information info;
    Button btn_confirm;
    TextView tv_account_name;
    EditText tv_password;
    /**
     * Only the context is stored here; the account id and name arrive through ShowPopupForm.
     */
    public dialog_password(Context context) {
        super();
        this.context = context;
    }
    public void ShowPopupForm(String accountid,String accountname) {
        //Set Dialog
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_password);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        info = new Information(context);
        rec = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        //Assign Controls
        tv_account_name = myDialog.findViewById(R.id.tv_account_name);
        tv_password = myDialog.findViewById(R.id.tv_password);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(v -> ProceedChange(accountid));

        tv_account_name.setText(accountname);

        //POP FORM SIZE
        mod.PopupSizeConfig(myDialog,popup,0);

        //Add Title
        mod.layout_dialog_control(myDialog, popup, "CHANGE PASSWORD", 0, false);

        //show
        myDialog.show();
    }
    public void ProceedChange(String accountid) {
        MainModule.SoundFX("btn_click");

        // Checks run in order, empty first and then length. Each failure marks the field, focuses
        // it and returns before any request is built.
        if (text_formatting.isStringEmpty(tv_password.getText())) {
            tv_password.setError("Please enter password");
            tv_password.requestFocus();
            MainModule.SoundFX("error_confirm");
            return;
        }

        // Fewer than 6 characters is rejected: "abc12" has length 5 and stops here, while "abc123"
        // has length 6 and passes.
        if (text_formatting.ConvertTexttoString(tv_password.getText()).length() < 6){
            tv_password.setError("Please enter password at-least 6 character");
            tv_password.requestFocus();
            MainModule.SoundFX("error_confirm");
            return;
        }

        // Created before the confirmation prompt and queued only when the user confirms; pressing
        // Cancel leaves it unsent.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {
                    try {
                        pd.dismiss();
                        JSONObject jsonObj = new JSONObject(response.trim());
                        if (jsonObj.getString("status").equals("OK")) {
                            // The success dialog's button copies the new password as well as
                            // closing the dialogs.
                            SweetAlertDialog sd = mod.ShowSuccessDialog(jsonObj.getString("message"), "Copy Password");
                            sd.setConfirmClickListener(sweetAlertDialog -> {
                                MainModule.SoundFX("popup_push");

                                sweetAlertDialog.dismissWithAnimation();
                                // The form is dismissed before the copy, but the EditText still
                                // holds the typed text, which is read next.
                                myDialog.dismiss();

                                try {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip text is a newline, then "Password: ", then the
                                    // entered password, for example "\nPassword: abc123".
                                    ClipData clip = ClipData.newPlainText("label", "\n" +
                                            "Password: " +
                                            text_formatting.ConvertTexttoString(tv_password.getText()));
                                    // The copy and its toast happen only if both the clipboard
                                    // service and the clip exist. Any exception in this block is
                                    // swallowed, and the dismissals already done stand.
                                    if (clipboard != null && clip != null) {
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(context,"Password successfully copied.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ignored) {}
                            });
                        } else if (jsonObj.getString("status").equals("ERROR")) {
                            // ERROR shows the server's error code and message. Other statuses show
                            // the fixed popup text when globalEnableErrorMessage is true,
                            // otherwise the server message.
                            MainModule.ShowErrorDialog(context,jsonObj.getString("errorcode"),"Whoops!", jsonObj.getString("message"), "Try Again");
                        } else {
                            MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObj.getString("message"), "Try Again");
                        }
                    } catch (JSONException e) {
                        // Also reached when the status, message or errorcode key is missing.
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("change_password"));
                params.put("accountid", accountid);
                // Read when Volley builds the request body, so it holds the text at send time.
                params.put("password", text_formatting.ConvertTexttoString(tv_password.getText()));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };

        String message = "Are you sure you want to Continue?";
        SweetAlertDialog sd = mod.ShowConfirmationDialog("Confirmation", message,"Confirm");
        sd.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");

            sweetAlertDialog.dismissWithAnimation();

            // A fresh progress dialog is made for each confirmed request. The response handlers
            // read the field when they run, so they dismiss this one.
            pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            MainModule.ProcessDialog(pd,"Please wait while processing your request");
            // Zero retries, so a password change is not resent automatically after a timeout or
            // failure.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        });
        sd.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        sd.show();
    }
}
