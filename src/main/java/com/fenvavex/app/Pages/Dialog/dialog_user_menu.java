/*
 * Shows an action menu for one account: edit, change password, block or unblock, and close.
 * ShowAccountOption builds the dialog, loads the account's name and blocked flag through
 * FetchCustomerProfileInfo, then dismisses the caller's progress dialog pds and shows the menu.
 * Edit is handed off as a broadcast intent and password opens dialog_password. Block opens
 * dialog_block_account with this instance as its callback, while unblock posts straight to the
 * account API after a confirmation. The static interfaceAccounts listener, set through
 * setListener, is told to refresh after a successful unblock. The menu also registers itself with
 * dialog_registration so that UpdateName can change the shown name.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Interface.interface_accounts;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_user_menu implements interface_accounts {

    Context context;
    public Dialog dialog;

    /**
     * Shared by every instance, so the last setListener call wins; it must be set before an
     * unblock succeeds, because the success path calls it directly.
     */
    static interface_accounts interfaceAccounts;

    SweetAlertDialog pds;

    RelativeLayout popup;

    SQLRecords sql;
    Information info;
    MainModule mod;
    /**
     * isBlocked is null until FetchCustomerProfileInfo runs, and the block button unboxes it, so
     * the fetch must come before any click; ShowAccountOption keeps that order.
     */
    Boolean isAgent, isBlocked;
    String userid;

    ImageView iv_block;
    LinearLayout btn_edit;
    LinearLayout btn_password;
    LinearLayout btn_block;

    TextView tv_profile_name;
    TextView tv_block;

    /**
     * pds is a progress dialog owned by the caller; this class only dismisses it, once the menu is
     * ready.
     */
    public dialog_user_menu(SweetAlertDialog pds, Context context, boolean isAgent, String userid) {
        this.pds = pds;
        this.context = context;
        this.isAgent = isAgent;
        this.userid = userid;
    }

    public void ShowAccountOption() {
        MainModule.SoundFX("notification");

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_account_menu);

        popup = dialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);

        tv_profile_name = dialog.findViewById(R.id.tv_profile_name);

        btn_edit = dialog.findViewById(R.id.btn_edit);
        btn_password = dialog.findViewById(R.id.btn_password);
        btn_block = dialog.findViewById(R.id.btn_block);
        iv_block = dialog.findViewById(R.id.iv_block);
        tv_block = dialog.findViewById(R.id.tv_block);

        btn_edit.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");

            // The edit screen is opened by broadcast.
            Intent intent = new Intent("INTENT_FILTER");
            intent.putExtra("function", "account_edit");
            intent.putExtra("isAgent", isAgent);
            // The extras are read by whatever receiver is registered for the INTENT_FILTER action,
            // and the menu itself stays open.
            intent.putExtra("userid", userid);

            context.sendBroadcast(intent);
        });

        btn_password.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");

            dialog_password dp = new dialog_password(context);
            dp.ShowPopupForm(userid, tv_profile_name.getText().toString());
        });

        btn_block.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");

            // A blocked account is unblocked in place with a request. An unblocked account goes
            // through dialog_block_account, which receives this object as its interface_accounts
            // callback.
            if (isBlocked) UpdateCustomerUnblock(userid, tv_profile_name.getText().toString());
            else {
                dialog_block_account dba = new dialog_block_account(context, userid, tv_profile_name.getText().toString(), this);
                dba.ShowPopupForm();
            }
        });

        Button btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
            MainModule.SoundFX("btn_click");
        });

        // Registers this menu as dialog_registration's listener, so name changes made there can
        // reach UpdateName.
        dialog_registration.setListener(this);

        FetchCustomerProfileInfo();

        ViewGroup.LayoutParams params = popup.getLayoutParams();

        // Width is 95% of the screen, with the 5% cast to int first; for example, 1080 px gives
        // 1080 - 54 = 1026.
        params.width = MainModule.globalScreenWidth - ((int) (MainModule.globalScreenWidth * 0.05));
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popup.setLayoutParams(params);

        // The caller's spinner is dismissed only after the profile is loaded and the layout is
        // sized, so it covers the loading time.
        pds.dismiss();

        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        dialog.show();
    }

    /**
     * Label and icon are set from the same flag, so they agree after every call; the method runs
     * again after an unblock to switch the button back to Block.
     */
    public void FetchCustomerProfileInfo() {

        SQLClass.AccountInfo account_info = new SQLClass.AccountInfo(userid);

        isBlocked = account_info.isblocked;

        // Account name

        tv_profile_name.setText(account_info.fullname);

        // Block / unblock label and icon
        tv_block.setText((isBlocked ? "Unblock" : "Block"));

        try {
            iv_block.setImageResource((isBlocked ? R.drawable.icon_unblock_user : R.drawable.icon_block));
        } catch (Exception e) {

        }
    }

    /**
     * pd is local to this call, so each unblock attempt has its own progress dialog, shown only
     * after the user confirms.
     */
    public void UpdateCustomerUnblock(String accountid, String fullname) {

        MainModule.SoundFX("btn_click");

        SweetAlertDialog pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {
                    try {
                        pd.dismiss();
                        JSONObject jo = new JSONObject(response.trim());

                        if (jo.getString("status").equals("OK")) {
                            // The local account table is updated from the response first, so the
                            // listener's refresh and FetchCustomerProfileInfo both read the new
                            // blocked flag.
                            info.UpdateAppEngineTable(jo, MainModule.globalTableAccount);

                            interfaceAccounts.ActionRefresh();
                            FetchCustomerProfileInfo();

                            SweetAlertDialog alert_dialog = mod.ShowSuccessDialog(jo.getString("message"), "OKAY");

                            alert_dialog.setConfirmClickListener(sDialog -> {
                                MainModule.SoundFX("popup_push");
                                sDialog.dismissWithAnimation();
                            });
                            return;
                        } else if (jo.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context,
                                    jo.getString("errorcode"),
                                    "Whoops!",
                                    jo.getString("message"),
                                    "Try Again");
                        } else {
                            MainModule.ShowErrorDialog(context,
                                    "Error!",
                                    MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jo.getString("message"),
                                    "Try Again");
                        }
                    } catch (JSONException e) {
                        pd.dismiss();

                        MainModule.ShowErrorDialog(context,
                                "Error!",
                                MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(),
                                "Try Again");
                    }

                },
                error -> {
                    pd.dismiss();

                    MainModule.ShowErrorDialog(context,
                            "Error!",
                            MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(),
                            "Try Again");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("unblock_account"));

                params.put("accountid", accountid);
                params.put("fullname", fullname);

                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        SweetAlertDialog alert_dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");

        alert_dialog.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();

            MainModule.ProcessDialog(pd, "Please wait while processing your request");

            // With zero retries, a failed unblock is never resent on its own; the user must tap
            // again.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MainModule.PostQueue.add(postRequest);
        });

        alert_dialog.setCancelButton("Cancel", sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();
        });

        alert_dialog.show();
    }

    /**
     * Replaces the shared listener for all instances; it has to be called before any unblock
     * succeeds.
     */
    public static void setListener(interface_accounts listener) {
        interfaceAccounts = listener;
    }

    /**
     * Only the shown text changes here; the stored account record is not touched, and the next
     * FetchCustomerProfileInfo overwrites the text from the database.
     */
    @Override
    public void UpdateName(String name) {
        tv_profile_name.setText(name);
    }

    @Override
    public void ActionRefresh() {

    }
}
