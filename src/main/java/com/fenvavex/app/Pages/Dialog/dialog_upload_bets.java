/*
 * Shows a summary of the bets stored offline and, once the user confirms, posts all of them to the
 * upload API in one request. PopupUploadBets builds the dialog, fills the straight, rumble and
 * total amounts from SQLClass.OfflineBetsSummary and fixes appreference before it wires the
 * confirm button. ConfirmUploadBets reads the bet data, builds a Volley POST and queues it only
 * from the confirmation dialog's confirm handler. The progress dialog pd covers the request and is
 * dismissed in every response and error branch. On status OK the upload dialog closes and receipts
 * built from the response open in a ticket viewer; any other outcome shows an error dialog.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import android.widget.Button;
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
import com.fenvavex.app.Module.Receipts;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_upload_bets {

    Context context;
    Dialog myDialog;

    LinearLayout popup;

    TextView tv_fullname;
    TextView tv_straight;
    TextView tv_totalrumble;
    TextView tv_totalbets;

    SQLiteDatabase db;
    MainModule mod;
    Information info;
    Receipts receipts;
    SweetAlertDialog pd;
    AlertDialog ad;

    StringRequest postRequest;

    /**
     * Identifies this upload attempt to the server and is sent as a POST parameter; it stays empty
     * until GenerateAppReference runs.
     */
    String appreference = "";

    Button btn_confirm;

    public dialog_upload_bets(Context context) {
        this.context = context;
    }


    /**
     * Must run before ConfirmUploadBets, because it creates mod, info, pd, receipts and myDialog,
     * which the confirm flow and its callbacks use.
     */
    public void PopupUploadBets() {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_upload_bets);
        myDialog.setCanceledOnTouchOutside(false);

        popup  = myDialog.findViewById(R.id.PopupForm);

        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        db.close();

        mod = new MainModule(context);
        info = new Information(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();
        receipts = new Receipts(context);

        tv_fullname = myDialog.findViewById(R.id.tv_fullname);
        tv_straight = myDialog.findViewById(R.id.tv_straight);
        tv_totalrumble = myDialog.findViewById(R.id.tv_totalrumble);
        tv_totalbets = myDialog.findViewById(R.id.tv_totalbets);

        btn_confirm = myDialog.findViewById(R.id.btn_confirm);

        tv_fullname.setText(Information.globalFullname);

        // The totals are read once when the dialog opens and are not refreshed if the offline
        // tickets change while it is showing.
        SQLClass.OfflineBetsSummary offlinebetSummary = new SQLClass.OfflineBetsSummary();

        tv_straight.setText(text_formatting.FormatCurrency(offlinebetSummary.totalStraight));
        tv_totalrumble.setText(text_formatting.FormatCurrency(offlinebetSummary.totalRumble));
        tv_totalbets.setText(text_formatting.FormatCurrency(offlinebetSummary.totalBets));

        // The reference is fixed once each time the dialog opens, so repeated Confirm taps in the
        // same dialog all send the same appreference.
        GenerateAppReference();

        btn_confirm.setOnClickListener(v -> ConfirmUploadBets());

        mod.PopupSizeConfig(myDialog, popup, 0);
        mod.layout_dialog_control(myDialog, popup, "Upload Offline Bets", 0, true);
        myDialog.show();
    }


    /**
     * Depends on mod, so it is only valid after PopupUploadBets has created it.
     */
    public void GenerateAppReference() {
        // Reuse the reference of a previously failed upload, otherwise start a new one
        if (mod.CountRecord(MainModule.globalTableUploadError) > 0) {
            appreference = new SQLClass.UploadErrorReference().appreference;
        } else {
            appreference = UUID.randomUUID().toString();
        }
    }

    public void ConfirmUploadBets() {
        // The bet data is captured when Confirm is tapped, and getParams sends this snapshot even
        // if the offline tables change before the request runs.
        String data = info.GenerateOfflineBetsData();

        MainModule.SoundFX("btn_click");

        // With zero offline tickets nothing is built or sent and no confirmation is shown.
        if (mod.CountRecord(MainModule.globalTableOfflineTickets) == 0) {
            MainModule.SoundFX("error_confirm");
            Toasty.error(context, "No offline bet available", Toast.LENGTH_SHORT, true).show();
            return;
        }

        // The request is built now but queued only from the confirm handler below; Cancel leaves
        // it unsent, and the next tap replaces postRequest with a new one.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiUploadBet,
                response -> {
                    try {
                        // The spinner is dismissed first in every branch, so it never outlives the
                        // response.
                        pd.dismiss();

                        JSONObject jo = new JSONObject(response.trim());

                        // getString throws JSONException when status is missing, and that
                        // exception lands in the catch below.
                        if (jo.getString("status").equals("OK")) {
                            MainModule.SoundFX("success_alert");
                            myDialog.dismiss();

                            String HtmlFile = receipts.UploadHtmlFile(jo);
                            String HtmlPrint = receipts.UploadHtmlPrint(jo);

                            mod.DeleteSecretFileReport();

                            dialog_ticket_viewer tvn = new dialog_ticket_viewer(context);
                            // The viewer gets both the display HTML and the print variant, and its
                            // height comes from the popup_default_height dimension.
                            tvn.PopupWebclient("Upload Status", HtmlFile, HtmlPrint, true, "Print Receipt", (int) context.getResources().getDimension(R.dimen.popup_default_height));

                        } else if (jo.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context,
                                    jo.getString("errorcode"),
                                    "Whoops!",
                                    jo.getString("message"),
                                    "Try Again");
                        } else {
                            // For any status other than OK or ERROR, the configured generic
                            // message replaces the server's message when globalEnableErrorMessage
                            // is true.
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

                // Only the action name goes through MainModule.Encrypt; every other field is sent
                // as it is.
                params.put("x", MainModule.Encrypt("upload_bets"));

                params.put("data", data);
                params.put("terminalno", MainModule.globalAndroidId);
                params.put("appreference", appreference);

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

            // With zero retries, Volley never resends a failed upload on its own, so each
            // confirmation posts the bets at most once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes onto the shared MainModule.PostQueue.
            MainModule.PostQueue.add(postRequest);
        });

        alert_dialog.setCancelButton("Cancel", sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();
        });

        alert_dialog.show();
    }
}
