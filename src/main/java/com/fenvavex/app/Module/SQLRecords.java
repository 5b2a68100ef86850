/*
 * Connects the app's screens to its backend for ticket lookups, area lists, sales and winnings
 * reports, and account lists, and renders most of the results as HTML tables in a WebView. Each
 * network method builds a Volley POST whose params carry an action name passed through
 * MainModule.Encrypt plus the global user and session ids, queues it on MainModule.PostQueue with
 * no retries, and branches on the reply's "status": OK renders data, while ERROR and any other
 * status show a dialog or a toast. Report methods build table rows, substitute them for the
 * [ledger] and [font] placeholders of an asset template, and switch a progress bar off and a
 * content layout on once a reply is handled. Local SQLite tables are read for offline current
 * transactions and the account list, and are written through Information for area and account
 * lists. A barcode listener registered through the static setListener is asked to refresh after
 * failed ticket lookups.
 */
package com.fenvavex.app.Module;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Interface.interface_barcode;
import com.fenvavex.app.Libraries.Others.LoadFromAssetFile;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Libraries.Printer.EscPos;
import com.fenvavex.app.Model.ModelWinning;
import com.fenvavex.app.Pages.Dialog.dialog_claim;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLRecords {

    /**
     * Static, so a listener set through setListener is shared by every instance and stays until it
     * is replaced. RefreshBarcode checks it for null because nothing in this class gives it a
     * value on its own.
     */
    static interface_barcode interfacebarcode;
    /**
     * Holds only the most recently built request, because each method overwrites it. The listeners
     * close over their own method parameters and not this field, so a second call made before the
     * first reply arrives does not redirect the first reply to other views.
     */
    StringRequest postRequest;
    /**
     * Opened once by the constructor and read by GenerateAccountHtml and by the offline branch of
     * LoadCurrentTransaction. The cursors taken from it are closed after each use, while the
     * handle itself is kept for the life of the instance.
     */
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    Context context;
    EscPos escPos;
    MainModule mod;
    Information info;
    SQLClass SQLclass;
    Receipts receipts;

    /**
     * The constructor creates every helper at once, so building this object also creates the
     * database helper and opens a database even when the caller only needs a network method.
     */
    public SQLRecords(Context context){
        this.context=context;
        Database= new SQLDatabase.FeedReaderDbHelper(context);
        // getReadableDatabase is called here once, not per query, so every later query in this
        // class shares this one handle.
        this.db= Database.getReadableDatabase();
        escPos = new EscPos(context);

        // mod supplies the CSS class names, record counts, table-existence checks and JSON-to-list
        // conversion used below. info writes downloaded lists into local tables, and receipts
        // handles a ticket that came back with status OK.
        mod = new MainModule(context);
        info=new Information(context);
        SQLclass=new SQLClass(context);
        receipts=new Receipts(context);
    }

    /**
     * Sends the push token to the globalJspFirebase endpoint and only logs the outcome. Nothing is
     * shown to the user and no field changes. In offline mode it returns before any request is
     * built.
     */
    public void UpdatedFirebaseTokenAccess(String token){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspFirebase,
                response -> {

                    try {

                        // The body is trimmed before parsing so whitespace around the JSON does
                        // not break it. A reply without a "message" key throws JSONException,
                        // which the catch below logs in the same way.
                        JSONObject jsonobject = new JSONObject(response.trim());
                        String message = jsonobject.getString("message");

                        // Logged at error level even when the server reports success. The tag is
                        // the only thing that separates this output from
                        // UpdatedFirebaseUserToken's.
                        Log.e("Firebase Token Access", message);

                    }catch(JSONException e){

                        e.printStackTrace();
                        Log.e("Firebase Token Access", e.getMessage());

                    }

                },
                error -> {

                    // A network failure is only logged here. No retry is made because of the retry
                    // policy set below.
                    Log.e("Firebase Token Access", error.toString().trim());

                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The server-side action is carried in "x" after passing through
                // MainModule.Encrypt. Volley calls getParams when it builds the request body, so
                // userid and sessionid are read from the Information globals at send time, not
                // when this method was called.
                params.put("x", MainModule.Encrypt("update_token"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("token", token);

                return params;
            }
        };

        // Zero retries: a failed request reaches the error listener once and is not sent again.
        // The same policy is set on every request in this class.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Only queued here. The method returns at once, and all handling of the reply happens in
        // the listeners above.
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Same params as UpdatedFirebaseTokenAccess, including the update_token action, but posted to
     * globalApiProfile and logged under a different tag. Callers choose the endpoint by choosing
     * the method.
     */
    public void UpdatedFirebaseUserToken(String token){
        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiProfile,
                response -> {

                    try {

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String message = jsonobject.getString("message");

                        Log.e("Firebase Token", message);

                    }catch(JSONException e){

                        e.printStackTrace();
                        Log.e("Firebase Token", e.getMessage());

                    }

                },
                error -> {

                    Log.e("Firebase Token", error.toString().trim());

                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("update_token"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("token", token);

                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Looks up a scanned code as a winning ticket and, on status OK, opens the claim form with the
     * parsed result. The SweetAlertDialog passed in is set up as a progress dialog before the
     * request is queued, and both listeners dismiss it. In offline mode it returns before pd is
     * touched.
     */
    public void FetchWinningTicket(SweetAlertDialog pd , String qrcode){
        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiGames,
                response -> {

                    try{

                        // Dismissed before parsing, so the progress dialog also closes when the
                        // parse below throws and control jumps to the catch.
                        pd.dismiss();

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");

                        if (status.equals("OK")){

                            // The whole response object, not a nested part, is handed to
                            // ModelWinning. qrcode goes to the claim dialog so the form is tied to
                            // the scanned ticket.
                            ModelWinning winning = new ModelWinning(jsonobject);
                            dialog_claim dialogform = new dialog_claim(context, qrcode);
                            dialogform.ShowPopupForm(winning);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){

                            // Every failure path in this method calls RefreshBarcode (ERROR, other
                            // statuses, parse failure and network error), so the registered
                            // listener can get ready for the next scan. With no listener set, the
                            // call does nothing.
                            RefreshBarcode();
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context,"Invalid winning ticket! Please try again", Toasty.LENGTH_SHORT, true).show();

                        }else{
                            RefreshBarcode();
                            MainModule.SoundFX("error_confirm");
                            // When globalEnableErrorMessage is true, the generic
                            // globalErrorPopupMessage replaces the server's text; when it is
                            // false, the server's message is shown as it came. The same switch
                            // decides every failure toast in this class.
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                    }catch(JSONException e){

                        e.printStackTrace();
                        RefreshBarcode();
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();

                    }

                },
                error -> {

                    // A network error also dismisses the dialog and refreshes the scanner, so this
                    // outcome leaves the screen ready for another scan, the same as a rejected
                    // code.
                    pd.dismiss();
                    RefreshBarcode();
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();

                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("fetch_winning_ticket"));
                params.put("userid", Information.globalUserid);
                // The scanned code travels as transactionno, the same field FetchTransactionTicket
                // uses for a known ticket number.
                params.put("transactionno", qrcode);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        // The dialog is prepared through MainModule.ProcessDialog before the request is queued.
        // Both listeners dismiss it.
        MainModule.ProcessDialog(pd,"Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Same request shape, dialog handling and failure handling as FetchWinningTicket, but with the
     * fetch_ticket_info action. On status OK the reply goes to Receipts.FetchOnlineTicket instead
     * of opening a claim form.
     */
    public void FetchTicketInfo(SweetAlertDialog pd , String qrcode){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiGames,
                response -> {

                try{

                    pd.dismiss();

                    JSONObject jsonobject = new JSONObject(response.trim());
                    String status = jsonobject.getString("status");
                    if (status.equals("OK")){

                        // The second argument is false. FetchTransactionTicket passes its
                        // digital_printer flag in this position.
                        receipts.FetchOnlineTicket(jsonobject,false);

                    }else
                    if (jsonobject.getString("status").equals("ERROR")){

                        RefreshBarcode();
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context,"Invalid winning ticket! Please try again", Toasty.LENGTH_SHORT, true).show();

                    }else{

                        RefreshBarcode();
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context,MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();

                    }

                }catch(JSONException e){

                        e.printStackTrace();
                        RefreshBarcode();
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();

                    }

                },
            error -> {
                pd.dismiss();
                RefreshBarcode();
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
            }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("fetch_ticket_info"));
                params.put("userid", Information.globalUserid);
                params.put("transactionno", qrcode);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        MainModule.ProcessDialog(pd,"Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Downloads the municipal list, stores it through Information.UpdateDatabaseTable and binds it
     * to the spinner. The layout is hidden and the loader shown before the request is queued. Each
     * outcome (OK, another status, a parse failure or a network error) shows the layout and hides
     * the loader again. Unlike the ticket lookups, this method does not check offline mode.
     */
    public void DownloadMunicipal(Spinner spinner, LinearLayout layout, ProgressBar loader, String municipal){

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {

                try{

                    JSONObject jsonObject = new JSONObject(response.trim());
                        String status = jsonObject.getString("status");
                        if (status.equals("OK")){

                            // The local table is updated before the adapter is built, so the
                            // stored copy and the spinner come from the same reply.
                            info.UpdateDatabaseTable(jsonObject, MainModule.globalTableMunicipal);
                            // The display strings come from the reply through mod.CastJsonArray
                            // with the key "municipal". The adapter keeps them in the order of
                            // this list.
                            ArrayList<String> item_municipal = mod.CastJsonArray(jsonObject,"municipal","municipal");

                            ArrayAdapter<String> item_adapter = new ArrayAdapter<String>(context,R.layout.spinner_text_layout, item_municipal);
                            item_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            spinner.setAdapter(item_adapter);
                            // An empty municipal skips preselection. Otherwise
                            // ArrayAdapter.getPosition finds the first entry equal to the string:
                            // for the list [A, B, C] and municipal "B", the spinner selects index
                            // 1.
                            if(municipal.length()>0){
                                int spinnerPosition = item_adapter.getPosition(municipal);
                                spinner.setSelection(spinnerPosition);
                            }

                            layout.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);

                        }else{
                            layout.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                            MainModule.SoundFX("error_confirm");
                            // A non-OK status restores the form and then reports the server
                            // message. There is no separate ERROR branch here, unlike the report
                            // methods.
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                    } catch(JSONException e){
                        e.printStackTrace();
                        layout.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();

                    }

                }, error -> {

                    layout.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();

                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("load_municipal"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        // Hidden here and shown again by whichever listener runs.
        layout.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Same flow as DownloadMunicipal for the barangay list, with muncode sent along and the result
     * stored in globalTableBarangay.
     */
    public void DownloadBarangay(Spinner spinner, String muncode, LinearLayout layout, ProgressBar loader, String barangay){

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {

            try{

                JSONObject jsonObject = new JSONObject(response.trim());
                String status = jsonObject.getString("status");
                if (status.equals("OK")){

                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableBarangay);
                    ArrayList<String> item_barangay = mod.CastJsonArray(jsonObject,"barangay","barangay");

                    ArrayAdapter<String> item_adapter = new ArrayAdapter<String>(context,R.layout.spinner_text_layout, item_barangay);
                    item_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner.setAdapter(item_adapter);
                    // Preselection works by exact string match, as for municipal, and is skipped
                    // when barangay is empty.
                    if(barangay.length()>0){
                        int spinnerPosition = item_adapter.getPosition(barangay);
                        spinner.setSelection(spinnerPosition);
                    }

                    layout.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);

                }else{
                    layout.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                }

            } catch(JSONException e){
                e.printStackTrace();
                layout.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
            }

        }, error -> {

            layout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            MainModule.SoundFX("error_confirm");
            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();

        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("load_barangay"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // Apart from the action name, muncode is the only field that differs from the
                // municipal request.
                params.put("muncode", muncode);

                return params;
            }
        };

        layout.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Fills the municipal and barangay spinners in one request. municipal and barangay are matched
     * against those lists as display strings. Empty strings skip preselection.
     */
    public void DownloadArea(Spinner municipalSpinner, Spinner barangaySpinner, String muncode, LinearLayout linearLayout, ProgressBar progressBar , String municipal , String barangay){

        // The layout and the progress bar are only switched inside the listeners. This method does
        // not hide the layout or show the bar before queuing, so until the reply arrives they stay
        // as the caller left them.
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {

            try{

                JSONObject jsonObject = new JSONObject(response.trim());
                String status = jsonObject.getString("status");
                if (status.equals("OK")){

                    // Both tables are updated from the same reply object, which has to carry both
                    // arrays; if either is missing, the parse fails and the catch shows the error
                    // toast.
                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableMunicipal);
                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableBarangay);
                    ArrayList<String> item_municipal = mod.CastJsonArray(jsonObject,"municipal","municipal");
                    ArrayList<String> item_barangay = mod.CastJsonArray(jsonObject,"barangay","barangay");

                    ArrayAdapter<String> item_municipalAdapter = new ArrayAdapter<String>(context,R.layout.spinner_text_layout, item_municipal);
                    item_municipalAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    municipalSpinner.setAdapter(item_municipalAdapter);

                    ArrayAdapter<String> item_barangayAdapter = new ArrayAdapter<String>(context,R.layout.spinner_text_layout, item_barangay);
                    item_barangayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    barangaySpinner.setAdapter(item_barangayAdapter);

                    // The two preselections are independent: a non-empty municipal with an empty
                    // barangay still selects the municipal and leaves the barangay spinner at its
                    // default.
                    if(municipal.length()>0){
                        int municipalPos = item_municipalAdapter.getPosition(municipal);
                        municipalSpinner.setSelection(municipalPos);
                    }

                    if(barangay.length()>0){
                        int barangayPos = item_barangayAdapter.getPosition(barangay);
                        barangaySpinner.setSelection(barangayPos);
                    }

                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                }

            } catch(JSONException e){
                e.printStackTrace();
                linearLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
            }

        }, error -> {

            linearLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            MainModule.SoundFX("error_confirm");
            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();

        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // A single load_area call returns both lists that DownloadMunicipal and
                // DownloadBarangay fetch separately. muncode is sent as in DownloadBarangay.
                params.put("x", MainModule.Encrypt("load_area"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("muncode", muncode);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Fetches one ticket by account, game, app reference and transaction number, and passes it to
     * Receipts.FetchOnlineTicket together with digital_printer. It does not check offline mode and
     * does not call RefreshBarcode on failure.
     */
    public void FetchTransactionTicket(SweetAlertDialog pd, boolean current , String accountid, String gameid, String appreference, String transactionno, boolean digital_printer){

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiGames,
                response -> {

                    try{

                        pd.dismiss();

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            receipts.FetchOnlineTicket(jsonobject,digital_printer);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){

                            // ERROR opens a dialog with the server's errorcode and message, while
                            // the scan lookups show a fixed toast for the same status.
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");

                        }else{

                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                    }catch(JSONException e){

                        // pd has already been dismissed at the top of the try, so a parse failure
                        // only needs the sound and the toast.
                        e.printStackTrace();
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();

                    }

                },
                error -> {

                    MainModule.SoundFX("error_confirm");
                    pd.dismiss();
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("fetch_ticket"));
                params.put("userid", Information.globalUserid);
                // String.valueOf sends current as the text "true" or "false".
                // LoadTellerSalesReports and LoadAgentSalesReports encode it the same way.
                params.put("current", String.valueOf(current));
                params.put("gameid", gameid);
                params.put("accountid", accountid);
                params.put("appreference", appreference);
                params.put("transactionno", transactionno);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        MainModule.ProcessDialog(pd,"Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Builds a ticket history table for a date range and draw from the reply's bet_transaction
     * array, with a total gross row. Each ticket number is a link whose onClick calls ViewTicket
     * in the loaded page with the row's userid, gameid, appreference and transactionno. It returns
     * at once in offline mode.
     */
    public void LoadTransactionHistory(WebView webView , String accountid, String draw, String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiReports,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            double TotalAmount=0;
                            // getJSONArray throws when bet_transaction is missing, and the catch
                            // treats that like any other parse failure. An empty array is valid
                            // and yields a table with only the header.
                            JSONArray jsonArray = jsonobject.getJSONArray("bet_transaction");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    // Amounts arrive as strings and are parsed here. The same
                                    // double feeds both the row and the running total, so the
                                    // total is the sum of the values shown in the rows before
                                    // formatting.
                                    double amount = Double.parseDouble(object.getString("totalamount"));

                                    // Values placed inside the onClick arguments go through jsArg,
                                    // which escapes them for a JavaScript string and then
                                    // HTML-encodes them. Values shown as cell text only need
                                    // htmlText. Swapping the two would either let an apostrophe
                                    // end the script argument or show backslashes in the cell.
                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\"><a onClick=\"ViewTicket('"+jsArg(object.getString("userid"))+"','"+jsArg(object.getString("gameid"))+"','"+jsArg(object.getString("appreference"))+"','"+jsArg(object.getString("transactionno"))+"')\">"+htmlText(object.getString("transactionno"))+"</a></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("gameid"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("datedraw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("draw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(amount)+"</td>\n" +
                                            "\t \t</tr>";

                                    TotalAmount+=amount;
                                }

                                // Added only when at least one row exists, so an empty result
                                // shows just the header row with no total.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"4\"><b>TOTAL GROSS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\"  class=\""+ mod.css_amount(TotalAmount)+"\"><b>"+text_formatting.FormatCurrency(TotalAmount)+"</b></td>\n" +
                                        "\t \t</tr>";
                            }

                            // report.html must contain the [ledger] and [font] placeholders.
                            // String.replace replaces every occurrence of each, and a template
                            // without them would be shown unchanged.
                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            // The header row is placed in front of ledger here, not built into it,
                            // so the header appears even when there are no data rows.
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>TICKET NO</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>GAME</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            // 3.5vw here and in GenerateAccountHtml. Most other tables in this
                            // class use 3vw, and the admin account list uses 2.8vw.
                            String ImportDataSize = ImportData.replace("[font]", "3.5vw");
                            // loadDataWithBaseURL takes the markup as given with the utf-8
                            // charset, so it does not need to be percent- or base64-encoded the
                            // way loadData would require.
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            // ERROR shows a dialog with the server's errorcode and message. The
                            // loader is still cleared by the lines after the branches.
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        // Placed after all three status branches, so OK, ERROR and any other
                        // status each clear the loader and show the content.
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){

                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("transaction_history"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("draw", draw);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Shows the current tickets, either from local offline tables or from the server. Offline, it
     * reads globalTableOfflineTickets with per-ticket sums from globalTableOfflineBets and renders
     * without a request, with a cancel link in each row. Online, it posts current_transaction and
     * renders the reply's bet_transaction array. Both tables have six columns, but the offline one
     * has the cancel column where the online one has GAME.
     */
    public void LoadCurrentTransaction(WebView webView , String accountid ,LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) {

            String ledger = "";
            // CountRecord gates the query, so an empty tickets table skips the cursor and leaves
            // only the totals row.
            int itemCount = mod.CountRecord(MainModule.globalTableOfflineTickets);
            double TotalStraight = 0;
            double TotalRumble = 0;
            double TotalAmount = 0;

            if (itemCount > 0) {

                // For each ticket row a, two correlated subqueries sum straight and rumble over
                // the bets that share its referenceno. ifnull turns a ticket with no bets into 0
                // instead of NULL, which the parse below could not read. For example, bets (10, 5)
                // and (20, 0) on one reference give totalstraight 30 and totalrumble 5.
                String sqlquery = "select *, ifnull((select sum(straight) from "+MainModule.globalTableOfflineBets+" where referenceno=a.referenceno),0) as totalstraight,  " +
                        "ifnull((select sum(rumble) from "+MainModule.globalTableOfflineBets+" where referenceno=a.referenceno),0) as totalrumble  " +
                        "from "+MainModule.globalTableOfflineTickets+" as a";

                Cursor cursor = db.rawQuery(sqlquery, null);
                if (cursor.moveToFirst()) {
                    do {

                        // The sums are read as strings and parsed. total is their sum, so the
                        // example above shows 30, 5 and 35 in the row.
                        double straight = Double.parseDouble(cursor.getString(cursor.getColumnIndex("totalstraight")));
                        double rumble = Double.parseDouble(cursor.getString(cursor.getColumnIndex("totalrumble")));
                        double total = straight + rumble;

                        // The first cell calls CancelTicket with the reference number. The ticket
                        // link calls ViewTicket with the current global userid, the row's gameid,
                        // the literal appreference 'none' and the reference number in place of a
                        // transaction number.
                        ledger += "<tr>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"center\"><a onClick=\"CancelTicket('" + jsArg(cursor.getString(cursor.getColumnIndex("referenceno"))) + "')\"><img style=\"width: 40px\" src=\"file:///android_res/drawable/img_remove.png\"></a></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"center\" style=' white-space: nowrap; overflow: hidden; display: block; display: block;'><a onClick=\"ViewTicket('" + jsArg(Information.globalUserid) + "','" + jsArg(cursor.getString(cursor.getColumnIndex("gameid"))) + "','none','" + jsArg(cursor.getString(cursor.getColumnIndex("referenceno"))) + "')\">" + htmlText(cursor.getString(cursor.getColumnIndex("referenceno"))) + "</a></td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(cursor.getString(cursor.getColumnIndex("draw"))) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(straight) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(rumble) + "</td>\n" +
                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(total) + "</td>\n" +
                                "\t \t</tr>";

                        TotalStraight += straight;
                        TotalRumble += rumble;
                        TotalAmount += total;

                    } while (cursor.moveToNext());

                }

                // Closed whether or not any row was read.
                cursor.close();

            }

            // This row sits outside the itemCount check, so the offline table ends with a TOTAL
            // GROSS row that shows zeros when there are no tickets. All three total cells take
            // their CSS class from TotalAmount rather than from their own value.
            ledger += "<tr>\n" +
                    "\t \t\t<td align=\"right\" colspan=\"3\"><b>TOTAL GROSS</b></td>\n" +
                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"" + mod.css_amount(TotalAmount) + "\"><b>" + text_formatting.FormatCurrency(TotalStraight) + "</b></td>\n" +
                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"" + mod.css_amount(TotalAmount) + "\"><b>" + text_formatting.FormatCurrency(TotalRumble) + "</b></td>\n" +
                    "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"" + mod.css_amount(TotalAmount) + "\"><b>" + text_formatting.FormatCurrency(TotalAmount) + "</b></td>\n" +
                    "\t \t</tr>";

            String html = LoadFromAssetFile.loadContentFromFile(context, "html/report.html");
            String ImportData = html.replace("[ledger]", "<tr>\n" +
                    "\t\t\t<th align=\"center\" style=\"width:auto\"></th>\n" +
                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>TICKET NO</b></th>\n" +
                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>STRAIGHT</b></th>\n" +
                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>RUMBLE</b></th>\n" +
                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL</b></th>\n" +
                    "\t\t</tr>" + ledger);
            String ImportDataSize = ImportData.replace("[font]", "3vw");
            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

            // Offline rendering happens during this call, so the loader is cleared right after the
            // page is loaded.
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);

       }else{

            postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiReports,
                    response -> {

                        try {

                            JSONObject jsonobject = new JSONObject(response.trim());
                            String status = jsonobject.getString("status");
                            if (status.equals("OK")) {

                                String ledger = "";
                                JSONArray jsonArray = jsonobject.getJSONArray("bet_transaction");
                                // Online, the totals row is added only when the array is
                                // non-empty, while the offline branch adds it in every case.
                                if (jsonArray.length() > 0) {

                                    double TotalStraight = 0;
                                    double TotalRumble = 0;
                                    double TotalAmount = 0;
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject object = jsonArray.getJSONObject(x);

                                        double straight = Double.parseDouble(object.getString("totalstraight"));
                                        double rumble = Double.parseDouble(object.getString("totalrumble"));
                                        // Online, the row total comes from the server's
                                        // totalamount rather than from straight plus rumble, so
                                        // TotalAmount is the sum of those server values.
                                        double total = Double.parseDouble(object.getString("totalamount"));

                                        ledger += "<tr>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\"><a onClick=\"ViewTicket('" + jsArg(object.getString("userid")) + "','" + jsArg(object.getString("gameid")) + "','" + jsArg(object.getString("appreference")) + "','" + jsArg(object.getString("transactionno")) + "')\">" + htmlText(object.getString("transactionno")) + "</a></td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("gameid")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("draw")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(straight) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(rumble) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(total) + "</td>\n" +
                                                "\t \t</tr>";

                                        TotalStraight += straight;
                                        TotalRumble += rumble;
                                        TotalAmount += total;
                                    }

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td align=\"right\" colspan=\"3\"><b>TOTAL GROSS</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\"  class=\"" + mod.css_amount(TotalAmount) + "\"><b>" + text_formatting.FormatCurrency(TotalStraight) + "</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\"  class=\"" + mod.css_amount(TotalAmount) + "\"><b>" + text_formatting.FormatCurrency(TotalRumble) + "</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\"  class=\"" + mod.css_amount(TotalAmount) + "\"><b>" + text_formatting.FormatCurrency(TotalAmount) + "</b></td>\n" +
                                            "\t \t</tr>";
                                }

                                String html = LoadFromAssetFile.loadContentFromFile(context, "html/report.html");
                                String ImportData = html.replace("[ledger]", "<tr>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>TICKET NO</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>GAME</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                        "\t\t\t<th align=\"right\" style=\"width:auto\"><b>STRAIGHT</b></th>\n" +
                                        "\t\t\t<th align=\"right\" style=\"width:auto\"><b>RUMBLE</b></th>\n" +
                                        "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL</b></th>\n" +
                                        "\t\t</tr>" + ledger);
                                String ImportDataSize = ImportData.replace("[font]", "3vw");
                                webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                            } else if (jsonobject.getString("status").equals("ERROR")) {
                                MainModule.ShowErrorDialog(context, jsonobject.getString("errorcode"), "Whoops!", jsonobject.getString("message"), "Try Again");
                            } else {
                                MainModule.SoundFX("error_confirm");
                                Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                            }

                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {

                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                        }

                    },
                    error -> {

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // userid and accountid are both sent. accountid comes from the caller, userid
                    // from the global login state.
                    params.put("x", MainModule.Encrypt("current_transaction"));
                    params.put("userid", Information.globalUserid);
                    params.put("accountid", accountid);
                    params.put("sessionid", Information.globalSessionid);

                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        }

    }

    /**
     * Renders the reply's winning_report array in one of two layouts chosen by the global role
     * flags. Coordinators and general coordinators get four columns per name, date and draw.
     * Everyone else gets six columns with a ticket link and a status cell. The same flags pick the
     * header and the totals row, so the rows, header and totals always have matching column
     * counts. It returns at once in offline mode.
     */
    public void LoadWinningTickets(WebView webView , String accountid, String draw, String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

       if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiReports,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            double totalHits = 0;

                            JSONArray jsonArray = jsonobject.getJSONArray("winning_report");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    // The hits amount is read from the "total" field of each
                                    // entry.
                                    double hits = Double.parseDouble(object.getString("total"));



                                    // The role flags are read while the reply is handled, not when
                                    // the request was sent.
                                    if (Information.globalIsGencoor || Information.globalIsCoordinator) {

                                        ledger += "<tr>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("fullname")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("datedraw")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("draw")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(hits) + "</td>\n" +
                                                "\t \t</tr>";


                                    }else{

                                        // The status cell's class comes from mod.css_status of the
                                        // status text and is HTML-encoded because it sits inside
                                        // an attribute. The text itself is encoded again for the
                                        // cell body.
                                        ledger += "<tr>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\"><a onClick=\"ViewTicket('" + jsArg(object.getString("userid")) + "','" + jsArg(object.getString("gameid")) + "','" + jsArg(object.getString("appreference")) + "','" + jsArg(object.getString("transactionno")) + "')\">" + htmlText(object.getString("transactionno")) + "</a></td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("gameid")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("datedraw")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(object.getString("draw")) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">" + text_formatting.FormatCurrency(hits) + "</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\" class=\""+htmlText(mod.css_status(object.getString("status")))+"\">"+ htmlText(object.getString("status")) + "</td>\n" +
                                                "\t \t</tr>";


                                    }

                                    totalHits +=hits;
                                }

                                // colspan 3 in the four-column layout and colspan 4 in the
                                // six-column layout put the total under the TOTAL HITS column. The
                                // six-column totals row ends with an empty cell under STATUS.
                                if (Information.globalIsGencoor || Information.globalIsCoordinator) {

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td align=\"right\" colspan=\"3\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary "+mod.css_amount(totalHits)+"\"><b>"+text_formatting.FormatCurrency(totalHits)+"</b></td>\n" +
                                            "\t \t</tr>";

                                }else{

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td align=\"right\" colspan=\"4\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary " +mod.css_amount(totalHits)+"\"><b>"+text_formatting.FormatCurrency(totalHits)+"</b></td>\n" +
                                            "\t \t\t<td align=\"right\" class=\"summary\">&nbsp;</td>\n" +
                                            "\t \t</tr>";

                                }

                            }

                            // In the summary layout the first column is titled COORDINATOR when
                            // globalIsGencoor is set, otherwise TELLER, even when only
                            // globalIsCoordinator is true.
                            String header = Information.globalIsGencoor || Information.globalIsCoordinator ? "<tr>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>"+ (Information.globalIsGencoor ? "COORDINATOR" : "TELLER")+"</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                        "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL HITS</b></th>\n" +
                                        "\t\t</tr>" : "<tr>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>TICKET NO</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>GAME</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                        "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL HITS</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>STATUS</b></th>\n" +
                                        "\t\t</tr>";

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            // Header and ledger are joined and put in the placeholder with one
                            // replace, so the header appears even when the array is empty.
                            String ImportData = html.replace("[ledger]", header+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("winning_report"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("draw", draw);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Builds a per-draw sales summary with commission and net from the current_reports array,
     * using the commission percentage sent at the top level of the reply. current is sent as
     * "true" or "false" together with the date and draw fields. This method does not check offline
     * mode and fills summary.html instead of report.html.
     */
    public void LoadTellerSalesReports(WebView webView , boolean current ,String accountid, String draw, String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiReports,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            double TotalNet=0;
                            double TotalGross=0;
                            double TotalCom=0;
                            double TotalHits=0;

                            // commission is a percentage, so 10 means 10 percent. It is read
                            // before the array, so a reply without it fails the parse even when
                            // the report has no rows.
                            double commission=Double.parseDouble(jsonobject.getString("commission"));
                            JSONArray jsonArray = jsonobject.getJSONArray("current_reports");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    double gross = Double.parseDouble(object.getString("gross"));
                                    double hits = Double.parseDouble(object.getString("hits"));
                                    // Worked row: with commission 10, gross 1000 and hits 300,
                                    // total_commission is 100 and net is 1000 - 300 - 100 = 600.
                                    double total_commission = (commission/100)*gross;
                                    double net = gross - hits - total_commission;

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto; text-wrap: nowrap;\" align=\"center\">"+htmlText(object.getString("datedraw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("draw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(gross)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(hits)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(total_commission)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(net)+"\">"+text_formatting.FormatCurrency(net)+"</td>\n" +
                                            "\t \t</tr>";

                                    TotalGross +=gross;
                                    TotalHits +=hits;
                                    TotalCom +=total_commission;
                                    TotalNet +=net;

                                }

                                // Recomputed from the totals instead of reusing TotalCom. Because
                                // commission is linear in gross, the two agree apart from
                                // rounding. Rows (gross 1000, hits 300) and (500, 0) at 10 percent
                                // give TotalCom 150, _CalculateCommission 150, TotalNet 1050 and
                                // NetAfterCom 1500 - (300 + 150) = 1050.
                                final double _CalculateCommission = (commission/100)*TotalGross;
                                final double NetAfterCom = TotalGross - (TotalHits + _CalculateCommission);
                                // The TOTAL row sums the per-row values, and a blank spacer row
                                // then separates it from the breakdown that follows.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"2\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalGross)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalHits)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalCom)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary "+ mod.css_amount(TotalNet) +"\"><b>"+text_formatting.FormatCurrency(TotalNet)+"</b></td>\n" +
                                        "\t \t</tr><tr><td colspan=\"6\">&nbsp;</td></tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"5\"><b>TOTAL GROSS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\"><b>"+text_formatting.FormatCurrency(TotalGross)+"</b></td>\n" +
                                        "\t \t</tr>";

                                // Commission and hits are shown negated so the breakdown reads as
                                // gross minus deductions. css_amount receives the same negated
                                // value, so the CSS class matches the sign shown.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"5\"><b>COMMISSION</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(-_CalculateCommission)+"\"><b>"+text_formatting.FormatCurrency(-_CalculateCommission)+"</b></td>\n" +
                                        "\t \t</tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"5\"><b>TOTAL HITS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(-TotalHits)+"\"><b>"+text_formatting.FormatCurrency(-TotalHits)+"</b></td>\n" +
                                        "\t \t</tr>";

                                // TOTAL REMITTANCE shows NetAfterCom, the net recomputed from the
                                // totals, not the summed TotalNet shown in the TOTAL row.
                                ledger +="<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"5\"><b>TOTAL REMITTANCE</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+ mod.css_amount(NetAfterCom) +"\"><b>"+text_formatting.FormatCurrency(NetAfterCom)+"</b></td>\n" +
                                        "\t \t</tr>";

                            }


                            // summary.html, not report.html, is the template for both sales
                            // summaries.
                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/summary.html");
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>GROSS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>HITS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>COM</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>NET</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                        }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("teller_reports"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("current", String.valueOf(current));
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("draw", draw);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Summarizes the accounts below the caller per date and draw. gencoor picks both the server
     * action, gencoor_reports or coordinator_reports, and the first column's title. Each row's
     * share comes from the server, while the caller's own commission is computed once from the
     * grand total. It returns at once in offline mode.
     */
    public void LoadAgentSalesReports(WebView webView, boolean gencoor, boolean current ,String accountid, String draw, String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiReports,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            // Parsed before the array is read, but used only after the loop, on
                            // the grand total.
                            double commission = Double.parseDouble(jsonobject.getString("commission"));
                            double total_commission;
                            double TotalAmount=0;
                            double TotalShare=0;
                            double TotalHits=0;
                            double TotalNet=0;

                            JSONArray jsonArray = jsonobject.getJSONArray("current_reports");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    double gross = Double.parseDouble(object.getString("gross"));
                                    double share = Double.parseDouble(object.getString("share"));
                                    double hits = Double.parseDouble(object.getString("hits"));
                                    // Row net deducts the server's share and hits: gross 1000,
                                    // share 100 and hits 200 give 700.
                                    double net = gross -(share + hits);

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"left\">"+htmlText(object.getString("fullname"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto; text-wrap: nowrap;\" align=\"center\">"+htmlText(object.getString("datedraw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("draw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(gross)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(share)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(hits)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(net)+"\">"+text_formatting.FormatCurrency(net)+"</td>\n" +
                                            "\t \t</tr>";

                                    TotalAmount +=gross;
                                    TotalShare +=share;
                                    TotalHits +=hits;
                                    TotalNet +=net;
                                }

                                // Assigned only inside this branch. It is declared without a value
                                // above and is not read outside the branch.
                                total_commission = (commission/100)*TotalAmount;
                                // NetCommission is the caller's commission minus the shares
                                // already credited to the rows. At 15 percent, with rows (1000,
                                // 100, 200) and (600, 60, 0): TotalAmount 1600, TotalShare 160,
                                // TotalHits 200, TotalNet 1240, total_commission 240,
                                // NetCommission 80, and NetAfterCom 1600 - (200 + 240) = 1160.
                                // TotalNet minus NetAfterCom equals NetCommission: 1240 - 1160 =
                                // 80.
                                final double NetCommission = total_commission - TotalShare;
                                final double NetAfterCom = TotalAmount - (TotalHits + total_commission);

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"3\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalAmount)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalShare)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalHits)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary "+ mod.css_amount(TotalNet) +"\"><b>"+text_formatting.FormatCurrency(TotalNet)+"</b></td>\n" +
                                        "\t \t</tr><tr><td colspan=\"7\">&nbsp;</td></tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"6\"><b>TOTAL GROSS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\"><b>"+text_formatting.FormatCurrency(TotalAmount)+"</b></td>\n" +
                                        "\t \t</tr>";

                                // Labelled GROSS COMMISSION to set it apart from NET COMMISSION
                                // PROFIT below. It is shown negated like the hits row.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"6\"><b>GROSS COMMISSION</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(-total_commission)+"\"><b>"+text_formatting.FormatCurrency(-total_commission)+"</b></td>\n" +
                                        "\t \t</tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"6\"><b>TOTAL HITS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(-TotalHits)+"\"><b>"+text_formatting.FormatCurrency(-TotalHits)+"</b></td>\n" +
                                        "\t \t</tr>";

                                ledger += "<tr>\n" +
                                            "\t \t\t<td align=\"right\" colspan=\"6\"><b>TOTAL REMITTANCE</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(NetAfterCom)+"\"><b>"+text_formatting.FormatCurrency(NetAfterCom)+"</b></td>\n" +
                                            "\t \t</tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"6\"><b>NET COMMISSION PROFIT</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+ mod.css_amount(NetCommission) +"\"><b>"+text_formatting.FormatCurrency(NetCommission)+"</b></td>\n" +
                                        "\t \t</tr>";

                            }

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/summary.html");
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"left\" style=\"width:auto\"><b>" + (gencoor ? "COORDINATOR" : "TELLER")+"</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>GROSS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>SHARE</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>HITS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>NET</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // gencoor selects the encrypted action here and the column title in the header
                // above, so both always follow the same flag.
                params.put("x", MainModule.Encrypt(gencoor ? "gencoor_reports" : "coordinator_reports"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                params.put("current", String.valueOf(current));
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("draw", draw);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Stores the load_accounts reply in globalTableAccount through
     * Information.UpdateAppEngineTable, then renders the page from that table with
     * GenerateAccountHtml instead of from the JSON. The WebView therefore shows whatever the table
     * holds after the update. It returns at once in offline mode.
     */
    public void FetchAccounts(WebView webView , String accountid, String keyword, LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAccount,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            // UpdateAppEngineTable is used here, while the area lists go through
                            // UpdateDatabaseTable.
                            info.UpdateAppEngineTable(jsonobject, MainModule.globalTableAccount);
                            String html = GenerateAccountHtml();
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("load_accounts"));
                params.put("userid", Information.globalUserid);
                params.put("accountid", accountid);
                // keyword is sent as given. Nothing in this method filters the returned accounts.
                params.put("keyword", keyword);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Returns, rather than loads, a complete report page listing every row of globalTableAccount,
     * so it can be used without a network call. When the table is missing or empty, the page has
     * only the header row.
     */
    public String GenerateAccountHtml(){
        String ledger ="";
        // isTableExists guards the raw query, which would throw a SQLite error on a table that has
        // never been created.
        if (mod.isTableExists(MainModule.globalTableAccount)) {

            String sqlquery = "select * from "+MainModule.globalTableAccount;
            // The query selects all columns, but only accountid, fullname, commission and status
            // are read.
            Cursor cursor = db.rawQuery(sqlquery, null);
            if (cursor.moveToFirst()) {

                do {

                    ledger += "<tr>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"center\">" + htmlText(cursor.getString(cursor.getColumnIndex("accountid"))) + "</td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"left\"><a onClick=\"ViewAccount('" + jsArg(cursor.getString(cursor.getColumnIndex("accountid"))) + "')\">" + htmlText(cursor.getString(cursor.getColumnIndex("fullname"))) + "</a></td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"center\">" + text_formatting.FormatNumber(cursor.getString(cursor.getColumnIndex("commission"))) + "%</td>\n" +
                            "\t \t\t<td style=\"width: auto\" align=\"center\" class=\"" + htmlText(mod.css_status(cursor.getString(cursor.getColumnIndex("status")))) + "\">" + htmlText(cursor.getString(cursor.getColumnIndex("status"))) + "</td>\n" +
                            "\t \t</tr>";

                } while (cursor.moveToNext());

            }

            cursor.close();

        }

        String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
        String ImportData = html.replace("[ledger]", "<tr>\n" +
                "\t\t\t<th align=\"center\" style=\"width:auto\"><b>ID</b></th>\n" +
                "\t\t\t<th align=\"left\" style=\"width:auto\"><b>ACCOUNT NAME</b></th>\n" +
                "\t\t\t<th align=\"center\" style=\"width:auto\"><b>SHARED %</b></th>\n" +
                "\t\t\t<th align=\"center\" style=\"width:auto\"><b>STATUS</b></th>\n" +
                "\t\t</tr>"+ledger);
        String ImportDataSize = ImportData.replace("[font]", "3.5vw");
        return ImportDataSize;

    }

    /**
     * Called only from failure paths of the scan lookups. It does nothing until setListener has
     * supplied a listener.
     */
    private void RefreshBarcode(){
        if (interfacebarcode == null) return;
        interfacebarcode.ActionRefresh();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a null value does not
     * throw. TextUtils.htmlEncode escapes <, >, &, ' and ", so the result fits both cell text and
     * a double-quoted attribute such as the status class.
     */
    private static String htmlText(String value){
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Escapes a value for a single-quoted JavaScript string argument that sits inside a
     * double-quoted onClick attribute. Backslashes are doubled first. Doing that after the quote
     * step would double the backslashes just added in front of apostrophes, and the quote would
     * reopen. Raw newlines and carriage returns are turned into escapes because a JavaScript
     * string literal cannot span lines. HTML encoding runs last because the browser entity-decodes
     * the attribute before the script sees it. For example, O'Neil becomes O\'Neil, then
     * O\&#39;Neil in the markup, and arrives at the handler as O\'Neil again. A null value is
     * written as the text null.
     */
    private static String jsArg(String value){
        String escaped = String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        return TextUtils.htmlEncode(escaped);
    }

    /* ---------- START ADMIN REPORT ---------- */

    public void LoadAdminSalesReport(WebView webView , String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

        // Admin daily sales from globalApiAdmin. The profit column is taken from the server as it
        // is, not computed from gross and hits, and the TOTAL row sums those values. It returns at
        // once in offline mode.
        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAdmin,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            JSONArray jsonArray = jsonobject.getJSONArray("admin_reports");
                            if (jsonArray.length() > 0) {

                                double TotalAmount = 0;
                                double TotalHits = 0;
                                double TotalNet = 0;
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    double gross = Double.parseDouble(object.getString("gross"));
                                    double hits = Double.parseDouble(object.getString("hits"));
                                    double total = Double.parseDouble(object.getString("profit"));

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("datedraw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(gross)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(hits)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(total)+"\">"+text_formatting.FormatCurrency(total)+"</td>\n" +
                                            "\t \t</tr>";

                                    TotalAmount +=gross;
                                    TotalHits +=hits;
                                    TotalNet +=total;
                                }

                                // Only a TOTAL row and a spacer are added here, without the
                                // deduction breakdown used by the other sales summaries.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalAmount)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalHits)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary "+mod.css_amount(TotalNet)+"\"><b>"+text_formatting.FormatCurrency(TotalNet)+"</b></td>\n" +
                                        "\t \t</tr><tr><td colspan=\"5\">&nbsp;</td></tr>";

                            }

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE DRAW</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL GROSS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL HITS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL PROFIT</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("sales_report"));
                params.put("userid", Information.globalUserid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Sends the same winning_report action as LoadWinningTickets, but to globalApiAdmin and
     * without accountid or draw. It always uses one four-column layout per name, date and draw,
     * with no role check. It returns at once in offline mode.
     */
    public void LoadAdminWinningsReport(WebView webView , String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAdmin,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            double totalHits = 0;

                            JSONArray jsonArray = jsonobject.getJSONArray("admin_reports");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    double hits = Double.parseDouble(object.getString("total"));

                                    // css_amount receives the negated hits while the cell shows
                                    // the positive value, so winnings get the class of a negative
                                    // amount without showing a minus sign.
                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"left\">"+htmlText(object.getString("fullname"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("datedraw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("draw"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+ mod.css_amount(-hits)+"\">"+text_formatting.FormatCurrency(hits)+"</td>\n" +
                                            "\t \t</tr>";

                                    totalHits +=hits;

                                }

                                // Added only when there are rows. The header below is added
                                // whether or not any rows exist.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"3\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary " +mod.css_amount(-totalHits)+"\"><b>"+text_formatting.FormatCurrency(totalHits)+"</b></td>\n";


                            }

                            String header = "<tr>\n" +
                                        "\t\t\t<th align=\"left\" style=\"width:auto\"><b>GENCOOR</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DATE</b></th>\n" +
                                        "\t\t\t<th align=\"center\" style=\"width:auto\"><b>DRAW</b></th>\n" +
                                        "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL HITS</b></th>\n" +
                                        "\t\t</tr>";

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            String ImportData = html.replace("[ledger]", header+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The encrypted action name is the same as in the teller-side winning report, so
                // only the endpoint URL and the missing accountid and draw tell the two requests
                // apart.
                params.put("x", MainModule.Encrypt("winning_report"));
                params.put("userid", Information.globalUserid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Admin remittance per name, with gross, share, hits and net, followed by a breakdown. It
     * returns at once in offline mode.
     */
    public void LoadAdminRemittance(WebView webView , String datefrom, String dateto, LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAdmin,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            JSONArray jsonArray = jsonobject.getJSONArray("admin_reports");
                            if (jsonArray.length() > 0) {

                                double TotalGross = 0;
                                double TotalShare = 0;
                                double TotalHits = 0;
                                double TotalNet = 0;
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    double gross = Double.parseDouble(object.getString("gross"));
                                    double Share = Double.parseDouble(object.getString("share"));
                                    double hits = Double.parseDouble(object.getString("hits"));
                                    // Row net subtracts the share and hits from gross: gross 1000,
                                    // share 100 and hits 200 give 700.
                                    double total = gross - (Share + hits);

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"left\">"+htmlText(object.getString("fullname"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(gross)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(Share)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(hits)+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(total)+"\">"+text_formatting.FormatCurrency(total)+"</td>\n" +
                                            "\t \t</tr>";

                                    TotalGross +=gross;
                                    TotalShare +=Share;
                                    TotalHits +=hits;
                                    TotalNet +=total;
                                }

                                // Repeats the row formula on the totals, so it equals TotalNet
                                // apart from rounding: rows (1000, 100, 200) and (500, 50, 0) give
                                // 700 and 450, and 1500 - (200 + 150) = 1150.
                                final double NetRemittance = TotalGross - (TotalHits + TotalShare);

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" class=\"summary\"><b>TOTAL</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalGross)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalShare)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary\"><b>"+text_formatting.FormatCurrency(TotalHits)+"</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\"summary "+mod.css_amount(TotalNet)+"\"><b>"+text_formatting.FormatCurrency(TotalNet)+"</b></td>\n" +
                                        "\t \t</tr><tr><td colspan=\"5\">&nbsp;</td></tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"4\"><b>TOTAL GROSS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\"><b>"+text_formatting.FormatCurrency(TotalGross)+"</b></td>\n" +
                                        "\t \t</tr>";

                                // The share total is labelled TOTAL COMMISSION here and shown
                                // negated, with a class that matches the negated value.
                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"4\"><b>TOTAL COMMISSION</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(-TotalShare)+"\"><b>"+text_formatting.FormatCurrency(-TotalShare)+"</b></td>\n" +
                                        "\t \t</tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"4\"><b>TOTAL HITS</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(-TotalHits)+"\"><b>"+text_formatting.FormatCurrency(-TotalHits)+"</b></td>\n" +
                                        "\t \t</tr>";

                                ledger += "<tr>\n" +
                                        "\t \t\t<td align=\"right\" colspan=\"4\"><b>TOTAL REMITTANCE</b></td>\n" +
                                        "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+mod.css_amount(NetRemittance)+"\"><b>"+text_formatting.FormatCurrency(NetRemittance)+"</b></td>\n" +
                                        "\t \t</tr>";

                            }

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"left\" style=\"width:auto\"><b>GENCOOR</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>GROSS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>SHARE</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>HITS</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>NET</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("remittance_reports"));
                params.put("userid", Information.globalUserid);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Lists accounts from the gencoor_account reply directly into HTML without writing a local
     * table, unlike FetchAccounts. The commission is shown as sent, with no number formatting and
     * no percent sign. It returns at once in offline mode.
     */
    public void LoadAdminGencoorAccount(WebView webView , LinearLayout linearLayout, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAdmin,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            JSONArray jsonArray = jsonobject.getJSONArray("admin_reports");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    ledger += "<tr>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("accountid"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"left\"><b>"+htmlText(object.getString("fullname"))+"</b></td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\">"+htmlText(object.getString("commission"))+"</td>\n" +
                                            "\t \t\t<td style=\"width: auto\" align=\"center\" class=\""+htmlText(mod.css_status(object.getString("status")))+"\"><b>"+htmlText(object.getString("status"))+"</b></td>\n" +
                                            "\t \t</tr>";

                                }

                            }

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>ID</b></th>\n" +
                                    "\t\t\t<th align=\"left\" style=\"width:auto\"><b>ACCOUNT NAME</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>SHARED %</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>STATUS</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            // 2.8vw, the smallest font in this class.
                            String ImportDataSize = ImportData.replace("[font]", "2.8vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("gencoor_account"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /**
     * Lists combinations in the order the server returns them, numbered from 1, with straight,
     * rumble and total amounts. top_bets is passed through as a request field. It returns at once
     * in offline mode.
     */
    public void LoadAdminTopBetsCombination(WebView webView , LinearLayout linearLayout, String top_bets, ProgressBar progressBar){

        if (MainModule.globalOfflineMode) return;

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiAdmin,
                response -> {

                    try{

                        JSONObject jsonobject = new JSONObject(response.trim());
                        String status = jsonobject.getString("status");
                        if (status.equals("OK")){

                            String ledger = "";
                            JSONArray jsonArray = jsonobject.getJSONArray("admin_reports");
                            if (jsonArray.length() > 0) {

                                for (int x = 0; x < jsonArray.length(); x++) {
                                    JSONObject object = jsonArray.getJSONObject(x);

                                    // The first ten rows (x from 0 to 9) get the class "negative"
                                    // on the combination and total cells, and the rest get
                                    // "normal". With 15 rows, rows 1 to 10 are highlighted. The
                                    // amounts go to FormatCurrency as strings and are not parsed
                                    // here.
                                    ledger += "<tr>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\"><b>"+(x+1)+"</b></td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"center\" class=\""+(x < 10 ? "negative" : "normal")+"\"><b>"+htmlText(object.getString("combination"))+"</b></td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(object.getString("straight"))+"</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\">"+text_formatting.FormatCurrency(object.getString("rumble"))+"</td>\n" +
                                                "\t \t\t<td style=\"width: auto\" align=\"right\" class=\""+(x < 10 ? "negative" : "normal")+"\"><b>"+text_formatting.FormatCurrency(object.getString("total"))+"</b></td>\n" +
                                                "\t \t</tr>";

                                }

                            }

                            String html = LoadFromAssetFile.loadContentFromFile(context,"html/report.html");
                            String ImportData = html.replace("[ledger]", "<tr>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>NO.</b></th>\n" +
                                    "\t\t\t<th align=\"center\" style=\"width:auto\"><b>COMBINATION</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>STRAIGHT</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>RUMBLE</b></th>\n" +
                                    "\t\t\t<th align=\"right\" style=\"width:auto\"><b>TOTAL</b></th>\n" +
                                    "\t\t</tr>"+ledger);
                            String ImportDataSize = ImportData.replace("[font]", "3vw");
                            webView.loadDataWithBaseURL(null, ImportDataSize, "text/html", "utf-8", null);

                        }else
                        if (jsonobject.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,jsonobject.getString("errorcode"),"Whoops!",jsonobject.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonobject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        }

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                    }catch(JSONException e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    }

                },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toasty.LENGTH_SHORT, true).show();
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("top_bets"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // top_bets is sent as given, next to the usual user and session fields.
                params.put("top_bets", top_bets);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);

    }

    /* ---------- END ADMIN REPORT ---------- */

    public static void setListener(interface_barcode action){
        // The field is static, so this replaces any earlier listener for every instance. Passing
        // null turns the scanner refresh off.
        interfacebarcode = action;
    }

}
