/*
 * Collects a reason for blocking an account, asks for confirmation, then posts the block to the
 * account API and reports the result. ShowPopupForm must run first, because it builds the dialog,
 * the helper module and the progress dialog that ProceedBlock uses. It also wires the confirm
 * button to ProceedBlock with the account id and name given to the constructor. On an OK response
 * the local account table is updated, the listener registered through setListener is told to
 * refresh, and the user menu dialog that opened this one reloads its profile info.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Interface.interface_accounts;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_block_account {
    Context context;
    Dialog myDialog; //Dialog
    StringRequest postRequest; //Request Servers
    LinearLayout popup; //control popup size
    SweetAlertDialog pd; //Progress Dialog Sweet
    AlertDialog ad;
    MainModule mod;
    SQLRecords rec;
    Information info;
    /**
     * Static, so the listener given to setListener is shared by all instances. A successful block
     * calls its ActionRefresh, so it has to be set before that response arrives.
     */
    static interface_accounts interfaceAccounts;
    Button btn_confirm;
    String fullname, accountid;
    EditText tv_reason;
    /**
     * The user menu dialog that opened this form; its profile info is reloaded after a successful
     * block.
     */
    dialog_user_menu dialog;
    public dialog_block_account(Context context, String accountid, String fullname, dialog_user_menu dialog) {
        super();
        this.context = context;
        this.accountid = accountid;
        this.fullname = fullname;
        this.dialog = dialog;
    }
    public void ShowPopupForm() {
        //Set Dialog
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_block_account);
        // Touches outside the form do not dismiss it; the success dialog's button dismisses it
        // after a block.
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        info = new Information(context);
        rec = new SQLRecords(context);
        // Created once here and reused by ProceedBlock, which depends on this method having run.
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        //Assign Controls
        tv_reason = myDialog.findViewById(R.id.tv_reason);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);

        // The click passes the constructor's accountid and fullname, which become ProceedBlock's
        // parameters of the same names.
        btn_confirm.setOnClickListener(v -> ProceedBlock(accountid, fullname));

        //POP FORM SIZE
        mod.PopupSizeConfig(myDialog, popup,0);

        //Add Title
        mod.layout_dialog_control(myDialog, popup,"BLOCK " + fullname,0,false);

        //show
        myDialog.show();
    }
    public void ProceedBlock(String accountid,String fullname) {
        MainModule.SoundFX("btn_click");

        // An empty reason stops here with an inline error, and no request is built.
        if (text_formatting.isStringEmpty(tv_reason.getText())) {
            tv_reason.setError("Please enter block reason");
            MainModule.SoundFX("error_confirm");
            return;
        }

        // Built now but queued only when the user confirms; pressing Cancel leaves it unsent.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {
                    try {
                        // Dismissed first so the spinner closes whatever status comes back.
                        pd.dismiss();
                        JSONObject jsonObj = new JSONObject(response.trim());
                        // Three cases by status: "OK" succeeds, "ERROR" shows the server's error
                        // code and message, and anything else shows a generic error. A missing
                        // status key throws JSONException and lands in the catch below.
                        if (jsonObj.getString("status").equals("OK")) {
                            info.UpdateAppEngineTable(jsonObj,MainModule.globalTableAccount);

                            interfaceAccounts.ActionRefresh();
                            // Any exception from reloading the profile is ignored, so the success
                            // dialog still appears.
                            try {
                                dialog.FetchCustomerProfileInfo();
                            } catch (Exception ignored) {}

                            SweetAlertDialog sd = mod.ShowSuccessDialog(jsonObj.getString("message"), "OKAY");
                            sd.setConfirmClickListener(sweetAlertDialog -> {
                                MainModule.SoundFX("popup_push");

                                sweetAlertDialog.dismissWithAnimation();
                                // The block form closes only after the user acknowledges success;
                                // on errors it stays open for another try.
                                myDialog.dismiss();
                            });
                        } else if (jsonObj.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context,jsonObj.getString("errorcode"),"Whoops!", jsonObj.getString("message"), "Try Again");
                        } else {
                            // When globalEnableErrorMessage is true, the fixed popup message
                            // replaces the server text; the two handlers below follow the same
                            // rule.
                            MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObj.getString("message"), "Try Again");
                        }
                    } catch (JSONException e) {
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
                // Volley calls this while building the request body, so the reason is read from
                // the field at send time.
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("block_account"));
                params.put("accountid", accountid);
                params.put("fullname", fullname);
                params.put("reason", text_formatting.ConvertTexttoString(tv_reason.getText()));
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

            MainModule.ProcessDialog(pd,"Please wait while processing your request");
            // Zero retries: a failed or timed-out POST goes once to the error handler and is not
            // resent.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        });
        sd.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        sd.show();
    }
    /**
     * Replaces any earlier listener for every instance.
     */
    public static void setListener(interface_accounts listener) { interfaceAccounts = listener; }
}
