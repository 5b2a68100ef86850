/*
 * Shows the signed-in account's profile page and its menu of actions. onCreateView loads profile
 * data into Information's static fields, chooses which menu rows to show from the offline flag and
 * the role flags, and wires most rows to open another fragment through MainModule.ForwardFragment.
 * LoadProfile then fills the header views from those static fields. UpdatePhoto sends a chosen
 * image to the profile API and, on an OK reply, reloads the header. The static interfaceMenu must
 * be set through setListener before the view is created, because onCreateView and onBackPressed
 * both call it.
 */
package com.fenvavex.app.Pages.Profile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Interface.interface_menu;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.MainActivity;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Dialog.dialog_upload_bets;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.skoumal.fragmentback.BackFragment;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class profile extends Fragment implements BackFragment {

    View rootView;
    Context context;

    Information info;
    MainModule mod;
    SQLiteDatabase db;
    RequestQueue PostQueue;
    SQLRecords sql;

    SweetAlertDialog pd;
    StringRequest postRequest;

    Bitmap PhotoLarge;
    ImageView iv_Profile;

    TextView tv_fullname,tv_commission,tv_userid,tv_mobile,tv_environment;
    /**
     * Held statically, so one listener serves every profile instance; a null value makes
     * onCreateView throw when it calls ResetMainMenu.
     */
    static interface_menu interfaceMenu;

    public profile() {
    }

    /**
     * Stores the context at construction so it is usable before attachment; onAttach later
     * overwrites it with the context the fragment is attached to.
     */
    public profile(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        setHasOptionsMenu(true);

        LinearLayout LayoutFragment = rootView.findViewById(R.id.MainLayout);
        LayoutFragment.setBackground(null);

        // This readable handle stays open for the life of the view: the logout handler runs an
        // update through it, and onDestroyView closes it.
        db = (new SQLDatabase.FeedReaderDbHelper(context)).getReadableDatabase();
        sql = new SQLRecords(context);

        info = new Information(context);
        mod = new MainModule(context);
        // Must run before LoadProfile at the end of this method, which reads the static fields
        // this fills.
        info.LoadProfileInformation();

        pd  = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Reuses the app-wide Volley queue held by MainModule; UpdatePhoto adds its request to it.
        PostQueue = MainModule.PostQueue;

        LinearLayout group_reports = rootView.findViewById(R.id.group_reports);
        LinearLayout group_settings = rootView.findViewById(R.id.group_settings);
        LinearLayout group_divider = rootView.findViewById(R.id.group_divider);

        LinearLayout btn_password = rootView.findViewById(R.id.btn_password);
        LinearLayout btn_agent_list = rootView.findViewById(R.id.btn_agent_list);
        LinearLayout btn_player_list = rootView.findViewById(R.id.btn_player_list);
        LinearLayout btn_sales_report = rootView.findViewById(R.id.btn_sales_report);
        LinearLayout btn_ticket_history = rootView.findViewById(R.id.btn_ticket_history);
        LinearLayout btn_winning_tickets = rootView.findViewById(R.id.btn_winning_tickets);
        LinearLayout btn_downline_summary = rootView.findViewById(R.id.btn_downline_summary);
        LinearLayout btn_upload = rootView.findViewById(R.id.btn_upload);
        LinearLayout btn_settings = rootView.findViewById(R.id.btn_settings);
        LinearLayout btn_printer = rootView.findViewById(R.id.btn_printer);
        LinearLayout btn_logout = rootView.findViewById(R.id.btn_logout);

        // Offline, all server-backed rows and both group headers are hidden, while settings,
        // printer, logout and the divider keep the visibility the layout gives them.
        if(MainModule.globalOfflineMode){
            btn_password.setVisibility(View.GONE);
            btn_sales_report.setVisibility(View.GONE);
            btn_ticket_history.setVisibility(View.GONE);
            btn_winning_tickets.setVisibility(View.GONE);

            btn_agent_list.setVisibility(View.GONE);
            btn_player_list.setVisibility(View.GONE);
            btn_downline_summary.setVisibility(View.GONE);

            btn_upload.setVisibility(View.GONE);

            group_reports.setVisibility(View.GONE);
            group_settings.setVisibility(View.GONE);
        }else{
            btn_password.setVisibility(View.VISIBLE);
            group_reports.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);
            group_settings.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);
            group_divider.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);
            btn_sales_report.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);
            btn_ticket_history.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);
            btn_winning_tickets.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);

            // Upload shows only for non-admins with at least one stored offline ticket; a teller
            // with 3 stored tickets sees it, and one with 0 does not.
            btn_upload.setVisibility(Information.globalIsAdmin ? View.GONE : mod.CountRecord(MainModule.globalTableOfflineTickets) <= 0 ? View.GONE : View.VISIBLE);
            btn_settings.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);
            btn_printer.setVisibility(Information.globalIsAdmin ? View.GONE : View.VISIBLE);

            // Agent list needs the gen coor flag and player list the coordinator flag; downline
            // summary shows if either is set. Admins see none of the three, so a non-admin
            // coordinator gets player list and downline summary but not agent list.
            btn_agent_list.setVisibility(Information.globalIsGencoor && !Information.globalIsAdmin ? View.VISIBLE : View.GONE);
            btn_player_list.setVisibility(Information.globalIsCoordinator && !Information.globalIsAdmin? View.VISIBLE : View.GONE);
            btn_downline_summary.setVisibility(!Information.globalIsCoordinator && !Information.globalIsGencoor || Information.globalIsAdmin ? View.GONE : View.VISIBLE);
        }

        btn_password.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_password(context));
        });

        btn_agent_list.setOnClickListener(view -> {
            // true opens the coordinator account list and false the teller list in
            // profile_accounts.
            MainModule.ForwardFragment(context, new profile_accounts(context, true));
        });

        btn_player_list.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_accounts(context, false));
        });

        btn_sales_report.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_sales_report(context));
        });

        btn_ticket_history.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_ticket_history(context));
        });

        btn_winning_tickets.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_winning_ticket(context));
        });

        btn_downline_summary.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_downline(context));
        });

        btn_upload.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            dialog_upload_bets bets = new dialog_upload_bets(context);
            bets.PopupUploadBets();
        });

        btn_settings.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_settings(context));
        });

        btn_printer.setOnClickListener(view -> {
            MainModule.ForwardFragment(context, new profile_printer(context));
        });

        btn_logout.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            SweetAlertDialog pDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
            pDialog.setConfirmClickListener(sweetAlertDialog -> {
                MainModule.SoundFX("popup_push");
                sweetAlertDialog.dismissWithAnimation();

                // Sets _default to 'false' on every row of the profile table, since the statement
                // has no where clause, before switching the app out of login mode.
                db.execSQL("update " + MainModule.globalTableProfile + " set _default='false'");

                mod.ApplyLoginMode(false);
                Intent intent = new Intent(context, activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The host context is cast to MainActivity below and finished once the login
                // activity has been started.
                startActivity(intent);
                ((MainActivity)context).finish();
            });

            pDialog.setCancelButton("Cancel", sweetAlertDialog -> {
                MainModule.SoundFX("popup_push");
                sweetAlertDialog.dismissWithAnimation();
            });

            pDialog.show();
        });

        // LoadProfile looks its views up in rootView, so it can only run after inflation;
        // ResetMainMenu then runs on the static listener.
        profile.this.LoadProfile();
        interfaceMenu.ResetMainMenu();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the handle opened in onCreateView; each recreation of the view opens a new one.
        db.close();
    }

    /**
     * Binds the header views and fills them from the static Information fields, so
     * LoadProfileInformation must have run first.
     */
    public void LoadProfile(){
        tv_fullname = rootView.findViewById(R.id.txtFullname);
        tv_commission = rootView.findViewById(R.id.tv_commission);
        tv_userid = rootView.findViewById(R.id.txtUserid);
        tv_mobile = rootView.findViewById(R.id.txtMobileNumber);
        tv_environment = rootView.findViewById(R.id.txtEnvironment);

        iv_Profile = rootView.findViewById(R.id.iv_Profile);
        iv_Profile.setVisibility(MainModule.globalOfflineMode ? View.GONE : View.VISIBLE);
        // The picker is started on MainActivity with its GALLERY request code, so the picked image
        // is delivered to the activity's result handling, not to this fragment.
        iv_Profile.setOnClickListener(v -> ((MainActivity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), MainActivity.GALLERY));
        info.LoadProfileImage(iv_Profile);

        tv_fullname.setText(Information.globalFullname);

        if(Information.globalIsAdmin){
            tv_commission.setText("ADMINISTRATOR");
        }else{
            // The label is gen coor, else coordinator, else teller, with the formatted commission
            // added as " (value%)" only when display is on.
            tv_commission.setText((Information.globalIsGencoor ? "GEN COOR" : Information.globalIsCoordinator ? "COORDINATOR" : "TELLER")  + (Information.globalDisplayCommission ? " (" + text_formatting.FormatCommission(Information.globalCommission) + "%)" : ""));
        }

        tv_userid.setText("Account #: " + Information.globalUserid);
        tv_mobile.setText(Information.globalMobileNumber);

        // The match is case-sensitive: "LIVE-2" hides the label, while "live" or "STAGING" leaves
        // it shown.
        if(Information.globalEnvironment.contains("PRODUCTION") || Information.globalEnvironment.contains("LIVE")){
            tv_environment.setVisibility(View.GONE);
        }else{
            tv_environment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Encodes the bitmap as PNG and then as Base64 text, and builds the POST request. The request
     * is queued only after the user confirms; cancelling drops it unsent. PNG is lossless, so the
     * quality value of 100 has no effect.
     */
    public void UpdatePhoto(Bitmap img){
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, bao);

        byte[] ba = bao.toByteArray();
        // DEFAULT wraps the encoded text with line breaks, and the string is sent in that form as
        // encodedImage.
        final String encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiProfile,
                response -> {
                    try {
                        // Dismissed before parsing so the progress dialog closes even when the
                        // reply is not valid JSON.
                        pd.dismiss();
                        JSONObject jObj = new JSONObject(response.trim());

                        if(jObj.getString("status").equals("OK")){
                            // The reply is written to the profile table first. Only if that
                            // succeeds are the static fields reloaded and the photo URL dropped
                            // from Picasso's cache, so LoadProfileImage fetches the new image
                            // instead of the cached one. If the write fails, nothing is shown.
                            if(info.UpdateAppEngineTable(jObj, MainModule.globalTableProfile)){
                                info.LoadProfileInformation();

                                Picasso.get().invalidate(Information.globalProfilePhotoURL);
                                info.LoadProfileImage(iv_Profile);

                                MainModule.SoundFX("success_alert");
                                SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("Hurray!");
                                pDialog.setContentText(jObj.getString("message"));
                                pDialog.setCancelable(false);
                                pDialog.setConfirmText("Done");
                                pDialog.setConfirmClickListener(sDialog -> {
                                    sDialog.dismissWithAnimation();
                                    // Confirming clears the whole app cache directory and sets the
                                    // static isAvatarChanged flag.
                                    FileUtils.deleteQuietly(context.getCacheDir());
                                    Information.isAvatarChanged = true;
                                });
                                pDialog.show();
                            }
                        }else if(jObj.getString("status").equals("ERROR")){
                            // An ERROR status opens the shared error dialog with the server's
                            // error code; any other non-OK status only plays a sound and shows a
                            // toast.
                            MainModule.ShowErrorDialog(context, jObj.getString("errorcode"),"Whoops!", jObj.getString("message"),"Try Again");
                        }else{
                            MainModule.SoundFX("error_confirm");
                            // With globalEnableErrorMessage on, the generic popup text replaces
                            // the server message here, the exception message in the catch, and the
                            // network error text below.
                            Toast.makeText(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        MainModule.SoundFX("error_confirm");
                        Toast.makeText(context,  MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                },
                error -> {
                    pd.dismiss();

                    MainModule.SoundFX("error_confirm");
                    Toast.makeText(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("update_photo"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("encodedImage", encodedImage);
                return params;
            }
        };

        SweetAlertDialog pDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();

            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // Sets a timeout of 0 ms, at most one retry and the default backoff multiplier just
            // before the request is queued.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0,1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        });

        pDialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });

        pDialog.show();
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Selects the home menu on the listener and forwards to a new Home fragment; returning
        // false leaves the back event unconsumed here.
        interfaceMenu.SelectHomeMenu();

        Home menu_home = new Home(context);
        MainModule.ForwardFragment(context, menu_home);

        return false;
    }

    /**
     * Replaces the listener shared by all profile instances; it has to be set before any profile
     * view is created.
     */
    public static void setListener(interface_menu listener){
        interfaceMenu = listener;
    }

}
