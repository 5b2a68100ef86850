/*
 * Hosts the app's fragments and wires up process-wide state at start-up: onCreate opens the local
 * database, fills static fields in MainModule (progress dialog, request queue, screen size) and
 * loads settings through Information before anything else reads them. When not in offline mode it
 * stores changed Firebase tokens through SQLRecords and uploads any saved offline-bet report. It
 * then picks the first fragment. A receiver registered for "INTENT_FILTER" broadcasts dispatches
 * on the "function" extra to listeners that other code installs through the static setters.
 * Gallery picks come back through onActivityResult and are scaled before being handed to the
 * profile fragment.
 */
package com.fenvavex.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Firebase.firebase_token;
import com.fenvavex.app.Interface.interface_schedule;
import com.fenvavex.app.Interface.interface_trends;
import com.fenvavex.app.Interface.interface_video;
import com.fenvavex.app.Libraries.Others.ssl_handler;
import com.fenvavex.app.Module.AppLifecycle;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Dialog.dialog_notification;
import com.fenvavex.app.Pages.Dialog.dialog_registration;
import com.fenvavex.app.Pages.MainMenu;
import com.fenvavex.app.Pages.Profile.profile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.skoumal.fragmentback.BackFragmentAppCompatActivity;
import net.skoumal.fragmentback.BackFragmentHelper;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses go to the current fragment first through BackFragmentHelper; fragments are placed
 * in R.id.fragment_container, which onActivityResult casts.
 */
public class MainActivity extends BackFragmentAppCompatActivity
{

    public static final String TAG = "ACTIVITY";
    /**
     * Static copies of the activity and its module, so static helpers such as RecreateHomeFragment
     * can reach the most recently created instance.
     */
    static Context xcontext;
    Context context;
    static MainModule xmod;
    MainModule mod;
    /**
     * Opened readable in onCreate and shared with SessionExit, which issues an update statement
     * through it.
     */
    static SQLiteDatabase db;
    Information info;
    MainMenu mainMenu;
    StringRequest postRequest;
    SQLRecords sql;

    /**
     * Null until the matching static setter runs; the video branch of the receiver calls its
     * listener without a guard, so a listener has to be registered before a "video" broadcast
     * arrives.
     */
    static interface_video video;
    static interface_schedule schedule;
    static interface_trends trends;

    LinearLayout mainView;
    View view;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        setContentView(R.layout.activity_main);

        // Use the database
        SQLDatabase.FeedReaderDbHelper dbHelper = new SQLDatabase.FeedReaderDbHelper(this);
        db = dbHelper.getReadableDatabase();

        // The progress dialog is kept in a static field so other classes can show and dismiss it
        // against this activity.
        MainModule.pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        context = this;
        xcontext=this;
        mod = new MainModule(this);
        xmod = mod;

        info = new Information(this);
        sql = new SQLRecords(context);

        // These loads run before any of the later steps that read MainModule and Information
        // globals, such as the app name, offline mode and game ID.
        info.LoadAppSettings();
        info.LoadDefaultGameID();
        info.LoadGeneralSettings();
        info.LoadProfileInformation();

        mainView = findViewById(R.id.mainView);
        // "soule" gets app_bg_02 and any other value gets app_bg_01; globalApp must be non-null
        // here, because equals is called on it.
        mainView.setBackgroundResource(MainModule.globalApp.equals("soule") ? R.drawable.app_bg_02 : R.drawable.app_bg_01);

        // A new observer is added on every onCreate, so a recreated activity adds another one to
        // the process lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycle());
        // Resolves the same mainView through the decor view; this is the view handed to Setupmenu.
        view = getWindow().getDecorView().getRootView().findViewById(R.id.mainView);

        // Lifts the StrictMode thread checks for this thread, so the blocking calls later in
        // onCreate, such as the access-token fetch, run on the main thread without penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Fresco is initialised before the preloaded images and the menu are built.
        Fresco.initialize(this);

        mod.PreloadedImages();
        mainMenu = new MainMenu(this);

        mainMenu.Setupmenu(view);

        //initialize the queue for http post
        MainModule.PostQueue = Volley.newRequestQueue(this);

        // Get the display and its width/height
        MainModule.globalScreendisplay = getWindowManager().getDefaultDisplay();
        // The width and height are stored globally so other classes can size views without asking
        // the display again.
        Point size = new Point();
        MainModule.globalScreendisplay.getSize(size);
        MainModule.globalScreenWidth = size.x;
        MainModule.globalScreenHeight = size.y;

        new ssl_handler().handleSSLHandshake();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver must declare whether it is exported; the action string has
            // to match the one the senders use exactly.
            registerReceiver(myReceiver, new IntentFilter("INTENT_FILTER"), RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 only apps signed as this one hold the permission that the broadcasts need
            registerReceiver(myReceiver, new IntentFilter("INTENT_FILTER"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }


        // Any exception from the Firebase setup is only printed, so start-up still continues to
        // the fragment choice.
        if (!MainModule.globalOfflineMode) {
            try {
                FirebaseApp.initializeApp(this);
                // Automatic initialisation is turned off; the token is instead requested
                // explicitly just below.
                FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task)
                    {
                        // The topic subscription is requested on every completion, whether or not
                        // the token task succeeded.
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                        if (task.isSuccessful())
                        {
                            Log.i("firebase_task", "New Token: " + task.getResult() + " global");
                            // A token is written only when it is non-empty and differs from the
                            // one already loaded; an unchanged token causes no database write.
                            if (!task.getResult().equals("") && !Information.globalTokenID.equals(task.getResult())) {
                                sql.UpdatedFirebaseUserToken(task.getResult());
                            }
                        }
                        else
                        {
                            Log.i("firebase_task", "Task Failed to retrieved");
                        }
                    }
                });

                // Fetched synchronously and saved only when it differs from
                // Information.globalFirebaseToken.
                String token_access = new firebase_token().getAccessToken();
                if (!token_access.equals(Information.globalFirebaseToken))
                {
                    Log.i("firebase_task", token_access);
                    sql.UpdatedFirebaseTokenAccess(token_access);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (!MainModule.globalOfflineMode)
        {
            // The upload is asynchronous, so onCreate carries on before the server answers.
            if (mod.isSecretFileReportExists()) {
                ReportOfflineBets();
            }

            int TotalBets = mod.CountRecord(MainModule.globalTableOfflineTickets);
            // The notification popup is delayed by 1500 ms; with zero stored offline tickets
            // nothing is shown.
            if (TotalBets > 0)
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new dialog_notification(context).ShowPopupNotification();
                    }
                }, 1500);
            }
        }

        // Offline and past the bet cutoff for the current game leads to the transaction fragment;
        // offline and before the cutoff leads to the play fragment; online always starts on the
        // home fragment.
        if (MainModule.globalOfflineMode) {
            if (info.isOfflineBetCutoff(MainModule.globalGameID))
            {
                MainModule.RecreateTransactionFragment(xcontext);
            }
            else
            {
                MainModule.RecreatePlayFragment(xcontext);
            }
        }
        else
        {
            MainModule.RecreateHomeFragment(xcontext);
        }
    }

    /**
     * Request code that onActivityResult matches; whoever launches the image picker must pass 11
     * for the picked photo to reach the profile fragment.
     */
    public static final int GALLERY = 11;

    /**
     * Posts the stored offline-bet report to the upload endpoint. The reply is only logged: "OK"
     * logs success, and any other status logs the server's message. This method does not remove
     * the report file, so it is sent again whenever the file still exists at start-up.
     */
    public void ReportOfflineBets()
    {
        final String data = mod.getSecretFileReport();

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiUploadBet,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject serverResponse = new JSONObject(response.trim());

                            String code = serverResponse.getString("status");

                            if (code.equals("OK")) {
                                Log.i("offline_bets_report", "success");
                            } else {
                                String message = serverResponse.getString("message");
                                Log.i("offline_bets_report", "error: " + message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parms = new HashMap<String, String>();
                // The service code is sent encrypted in "x", and the user and session IDs are read
                // when Volley builds the body.
                parms.put("x", MainModule.Encrypt("report_bets"));// service module/code
                parms.put("data", data);
                parms.put("userid", Information.globalUserid);
                parms.put("sessionid", Information.globalSessionid);
                return parms;
            }
        };

        //Zero initial timeout and no retries.
        int MY_SOCKET_TIMEOUT_MS = 0;
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Holds the last picked photo after scaling.
     */
    Bitmap PhotoAttached;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns early, so a null intent from a cancel never reaches the
        // gallery branch.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            return;
        }

        if (requestCode == GALLERY)
        {
            if (data != null)
            {
                Uri contentURI = data.getData();

                try
                {
                    Bitmap temp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contentURI);
                    // Width is capped at 600: a 1200-pixel-wide image is scaled to 600, and a
                    // 400-wide one keeps 400. Only IOException is caught, so the fragment in the
                    // container must be a profile when the result arrives.
                    PhotoAttached = mod.getProportionalBitmap(temp, (temp.getWidth() > 600) ? 600 : temp.getWidth(), "X");
                    ((profile) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).UpdatePhoto(PhotoAttached);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    MainModule.SoundFX("error_confirm");
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in onCreate, so each created instance unregisters its own
        // receiver.
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
    }

    @Override
    public void onBackPressed()
    {
        // If a fragment consumes the back press nothing else happens; otherwise the home screen is
        // brought up and this activity is left running rather than finished.
        if (BackFragmentHelper.fireOnBackPressedEvent(this))
        {

        }
        else
        {
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
        }
    }

    /**
     * Ends the session: sets the expiry flag, clears the default mark on every profile row, sends
     * the user to the home screen, empties the cache, opens the login activity and finishes this
     * one.
     */
    public void SessionExit()
    {
        MainModule.globalSessionExpired = true;
        db.execSQL("update " + MainModule.globalTableProfile + " set _default='false'");

        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);

        // File.delete only removes an empty directory, so deleteQuietly is what actually clears
        // the cache contents.
        getCacheDir().delete();
        FileUtils.deleteQuietly(getCacheDir());

        context.startActivity(new Intent(context, activity_login.class));
        finish();
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Missing extras become an empty bundle, so getString returns null, Objects.equals
            // matches no branch, and the broadcast is ignored.
            Bundle extras = intent.getExtras() == null ? Bundle.EMPTY : intent.getExtras();
            if (Objects.equals(extras.getString("function"), "video")) {
                video.RefreshVideo(extras.getString("gameid"), extras.getString("videoid"), extras.getString("video_title"));
            } else if (Objects.equals(extras.getString("function"), "session") == true || Objects.equals(extras.getString("function"), "block") == true) {

                // "session" and "block" both show the same blocked-account dialog with the sent
                // title and message.
                mod.AccountBlockedDialog(extras.getString("title"), extras.getString("message"));

            } else if (Objects.equals(extras.getString("function"), "schedule") == true) {
                try {
                    // Errors from the schedule and trends listeners are swallowed, including when
                    // no listener has been set.
                    schedule.RefreshSchedule();
                } catch (Exception ex) {
                }
            } else if (Objects.equals(extras.getString("function"), "trends") == true) {
                try {
                    trends.RefreshTrends(extras.getString("gameid"), extras.getString("straight"), extras.getString("rumble"), extras.getString("gross"));
                } catch (Exception ex) {
                }
            } else if (Objects.equals(extras.getString("function"), "account_edit") == true) {
                // Uses the activity's own context field rather than the receiver's context
                // argument.
                new dialog_registration(MainActivity.this.context, extras.getBoolean("isAgent"), "edit", extras.getString("userid")).PopupRegistration();
            }
        }
    };

    /**
     * These setters replace the shared static listener, so the last one registered receives every
     * matching broadcast.
     */
    public static void setVideoListener(interface_video listener)
    {
        video = listener;
    }

    public static void setScheduleListener(interface_schedule listener)
    {
        schedule = listener;
    }

    public static void setTrendsListener(interface_trends listener)
    {
        trends = listener;
    }

}
