/*
 * Shows a winning ticket found from a scanned QR code and lets the user claim it through the games
 * API after a confirmation prompt. ShowPopupForm fills the dialog from a ModelWinning and hides
 * the confirm button when the ticket is already claimed. The confirm button calls ProceedClaim
 * with the ticket's transaction number, and the QR code from the constructor is sent along with
 * it. After the close button, an acknowledged success or any failure, the static barcode listener
 * registered through setListener is asked to refresh.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Interface.interface_barcode;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Model.ModelWinning;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_claim {
    MainModule mod; //MODULE HELPERS

    /**
     * Static and shared by all instances. RefreshBarcode skips it while it is null, so claims
     * still go through when no listener is registered.
     */
    static interface_barcode interfaceBarcode;

    Context context; //CONTEXT FROM CLASS

    Dialog myDialog; //DIALOG
    StringRequest postRequest; //REQUEST FOR SERVER
    RelativeLayout popup; //CONTROL POPUP SIZE
    SweetAlertDialog pd; //PROGRESS DIALOG SWEET
    AlertDialog ad; //SYSTEM ALERT DIALOG
    SQLRecords rec; //SQL RECORDS
    Information info; //GLOBAL INFORMATION
    Button btn_confirm, btn_close;
    /**
     * The scanned code passed to the constructor, sent with each claim as qrcodenumber.
     */
    String qrcode;
    TextView tv_win_amount, tv_win_ticketno, tv_status, tv_win_description;
    public dialog_claim(Context context, String qrcode) {
        super();
        this.context = context;
        this.qrcode = qrcode;
    }
    public void ShowPopupForm(ModelWinning winning) {
        //Set Dialog
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own background is drawn around
        // the form.
        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        myDialog.setContentView(R.layout.dialog_claim);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        info = new Information(context);
        rec = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        //Assign Controls
        tv_win_amount = myDialog.findViewById(R.id.tv_win_amount);
        tv_win_ticketno = myDialog.findViewById(R.id.tv_win_ticketno);
        tv_win_description = myDialog.findViewById(R.id.tv_win_description);
        tv_status = myDialog.findViewById(R.id.tv_status);
        btn_close = myDialog.findViewById(R.id.btn_close);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);

        tv_win_description.setText(winning.details);
        tv_win_ticketno.setText(winning.transactionno);
        tv_win_amount.setText(text_formatting.FormatCurrency(winning.totalwinning));
        // For an already claimed ticket the confirm button is removed, so ProceedClaim cannot be
        // reached from this dialog.
        if (winning.claimed) {
            tv_status.setText("ALREADY CLAIMED");
            tv_status.setTextColor(context.getResources().getColor(R.color.colorRed));
            btn_confirm.setVisibility(View.GONE);
        } else {
            tv_status.setText("AVAILABLE");
            tv_status.setTextColor(context.getResources().getColor(R.color.colorGreen));
            btn_confirm.setVisibility(View.VISIBLE);
        }

        btn_confirm.setOnClickListener(v -> ProceedClaim(winning.transactionno));
        btn_close.setOnClickListener(v -> {
            myDialog.dismiss();
            MainModule.SoundFX("popup_push");
            // Closing without claiming still asks the listener to refresh.
            RefreshBarcode();
        });

        //POP FORM SIZE
        mod.PopupSizeConfigRelative(myDialog,popup);

        //show
        myDialog.show();
    }
    public void ProceedClaim(String transactionno) {
        MainModule.SoundFX("btn_click");

        // Built before the confirmation prompt and queued only when the user confirms; pressing
        // Cancel leaves it unsent.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiGames,
                response -> {
                    try {
                        pd.dismiss();
                        JSONObject jsonObj = new JSONObject(response.trim());
                        // An OK status shows the server message and waits for the user to tap Okay
                        // before closing and refreshing. ERROR and any other status refresh right
                        // away and leave the claim dialog open.
                        if (jsonObj.getString("status").equals("OK")) {
                            SweetAlertDialog sd = mod.ShowSuccessDialog(jsonObj.getString("message"), "Okay");
                            sd.setConfirmClickListener(sweetAlertDialog -> {
                                MainModule.SoundFX("popup_push");

                                sweetAlertDialog.dismissWithAnimation();
                                myDialog.dismiss();
                                RefreshBarcode();
                            });
                        } else if (jsonObj.getString("status").equals("ERROR")) {
                            RefreshBarcode();
                            // This overload also receives the server's errorcode to display.
                            MainModule.ShowErrorDialog(context,jsonObj.getString("errorcode"),"Whoops!", jsonObj.getString("message"), "Try Again");
                        } else {
                            RefreshBarcode();
                            // With globalEnableErrorMessage true, the configured popup text
                            // replaces the server message; the catch and error handlers apply the
                            // same rule to the exception text.
                            MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObj.getString("message"), "Try Again");
                        }
                    } catch (JSONException e) {
                        // Reached on an unparsable response or a missing status, message or
                        // errorcode key.
                        pd.dismiss();
                        RefreshBarcode();
                        MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    RefreshBarcode();
                    MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("confirm_winning_ticket"));
                // The constructor's qrcode and the displayed winning's transactionno are sent
                // together in one request.
                params.put("qrcodenumber", qrcode);
                params.put("transactionno", transactionno);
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
            // Zero retries, so each confirmation posts the claim once; a timeout is reported
            // through the error handler.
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
     * A single null-guarded refresh, called from the close button, the success acknowledgement and
     * every failure path.
     */
    private void RefreshBarcode () {
        if (interfaceBarcode == null) return;
        interfaceBarcode.ActionRefresh();
    }
    /**
     * A new listener replaces the one used by all dialog_claim instances.
     */
    public static void setListener(interface_barcode listener) { interfaceBarcode = listener; }
}
