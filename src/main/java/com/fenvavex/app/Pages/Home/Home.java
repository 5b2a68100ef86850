/*
 * Home screen for the game selected in MainModule.globalGameID. It shows a schedule header built
 * from the locally stored game profile, and today's and yesterday's draw results fetched by a POST
 * request. Admins also see running straight, rumble and gross totals, while other users see a
 * YouTube player instead. onCreateView wires the views, picks the panel from the admin flag, posts
 * LoadResultToday after 500 ms and registers this fragment with MainActivity as its video,
 * schedule and trends listener. Those callbacks filter by game id and reuse LoadSchedule,
 * LoadResultToday, LoadCurrentDraw and RefreshYoutubeVideo. youtube_player stays null until the
 * player reports ready, and RefreshYoutubeVideo uses that to choose between loading now and
 * waiting.
 */
package com.fenvavex.app.Pages.Home;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Interface.interface_schedule;
import com.fenvavex.app.Interface.interface_trends;
import com.fenvavex.app.Interface.interface_video;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.MainActivity;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements interface_video, interface_schedule, interface_trends {

    View rootView;
    Context context;
    RelativeLayout mainView;
    ProgressBar reloading;
    /**
     * Each draw (2PM, 5PM, 9PM) of today and of yesterday has three digit images, filled by
     * mod.ConvertResultToBall from the result string of that draw.
     */
    ImageView iv_logo,iv_today_2pm_digit1,iv_today_2pm_digit2,iv_today_2pm_digit3,iv_today_5pm_digit1,iv_today_5pm_digit2,iv_today_5pm_digit3,iv_today_9pm_digit1,iv_today_9pm_digit2,iv_today_9pm_digit3;
    ImageView iv_yday_2pm_digit1,iv_yday_2pm_digit2,iv_yday_2pm_digit3,iv_yday_5pm_digit1,iv_yday_5pm_digit2,iv_yday_5pm_digit3,iv_yday_9pm_digit1,iv_yday_9pm_digit2,iv_yday_9pm_digit3;
    LinearLayout nodata, group_video, group_trends, current_draw_trends;
    TextView tv_gamename, tv_datedraw, tv_video_title, tv_straight, tv_rumble, tv_gross, tv_result_today, tv_result_yesterday;
    ScrollView result;
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    MainModule mod;
    SQLRecords sql;
    Information info;
    SweetAlertDialog pd;
    StringRequest postRequest;
    LinearLayout btn_profile;

    YouTubePlayerView video_youtube_player;
    /**
     * Null until an onReady callback stores the ready player; RefreshYoutubeVideo checks this to
     * decide whether it can load a video directly.
     */
    YouTubePlayer youtube_player;
    Lifecycle youtube_lifecyle;

    public Home(){
    }

    /**
     * Only stores the context; onAttach replaces it with the attached context anyway, so an
     * instance re-created through the empty constructor also gets one.
     */
    public Home(Context context){
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);

        iv_logo = rootView.findViewById(R.id.iv_logo);
        tv_gamename = rootView.findViewById(R.id.tv_gamename);
        tv_datedraw = rootView.findViewById(R.id.tv_datedraw);
        tv_video_title = rootView.findViewById(R.id.tv_video_title);
        group_video = rootView.findViewById(R.id.group_video);
        group_trends = rootView.findViewById(R.id.group_trends);
        current_draw_trends = rootView.findViewById(R.id.current_draw_trends);
        tv_straight = rootView.findViewById(R.id.tv_straight);
        tv_rumble = rootView.findViewById(R.id.tv_rumble);
        tv_gross = rootView.findViewById(R.id.tv_gross);
        reloading = rootView.findViewById(R.id.reloading);
        tv_result_today = rootView.findViewById(R.id.tv_result_today);
        tv_result_yesterday = rootView.findViewById(R.id.tv_result_yesterday);
        iv_today_2pm_digit1 = rootView.findViewById(R.id.iv_today_2pm_digit1);
        iv_today_2pm_digit2 = rootView.findViewById(R.id.iv_today_2pm_digit2);
        iv_today_2pm_digit3 = rootView.findViewById(R.id.iv_today_2pm_digit3);
        iv_today_5pm_digit1 = rootView.findViewById(R.id.iv_today_5pm_digit1);
        iv_today_5pm_digit2 = rootView.findViewById(R.id.iv_today_5pm_digit2);
        iv_today_5pm_digit3 = rootView.findViewById(R.id.iv_today_5pm_digit3);
        iv_today_9pm_digit1 = rootView.findViewById(R.id.iv_today_9pm_digit1);
        iv_today_9pm_digit2 = rootView.findViewById(R.id.iv_today_9pm_digit2);
        iv_today_9pm_digit3 = rootView.findViewById(R.id.iv_today_9pm_digit3);
        iv_yday_2pm_digit1 = rootView.findViewById(R.id.iv_yday_2pm_digit1);
        iv_yday_2pm_digit2 = rootView.findViewById(R.id.iv_yday_2pm_digit2);
        iv_yday_2pm_digit3 = rootView.findViewById(R.id.iv_yday_2pm_digit3);
        iv_yday_5pm_digit1 = rootView.findViewById(R.id.iv_yday_5pm_digit1);
        iv_yday_5pm_digit2 = rootView.findViewById(R.id.iv_yday_5pm_digit2);
        iv_yday_5pm_digit3 = rootView.findViewById(R.id.iv_yday_5pm_digit3);
        iv_yday_9pm_digit1 = rootView.findViewById(R.id.iv_yday_9pm_digit1);
        iv_yday_9pm_digit2 = rootView.findViewById(R.id.iv_yday_9pm_digit2);
        iv_yday_9pm_digit3 = rootView.findViewById(R.id.iv_yday_9pm_digit3);
        nodata = rootView.findViewById(R.id.nodata);
        result = rootView.findViewById(R.id.result);
        btn_profile = rootView.findViewById(R.id.btn_profile);
        video_youtube_player = rootView.findViewById(R.id.video_youtube_player);

        // With no matching game the empty panel is shown and neither the header nor the video or
        // trends panel is set up.
        if(mod.isGameExists(MainModule.globalGameID)){
            nodata.setVisibility(View.GONE);
            result.setVisibility(View.VISIBLE);

            LoadSchedule();

            // Admins get the trends panels and never the video panel; everyone else gets the video
            // panel with the trends panels hidden.
            if(Information.globalIsAdmin){
                group_video.setVisibility(View.GONE);
                group_trends.setVisibility(View.VISIBLE);
                current_draw_trends.setVisibility(View.VISIBLE);
            } else {
                group_trends.setVisibility(View.GONE);
                group_video.setVisibility(View.VISIBLE);
                current_draw_trends.setVisibility(View.GONE);

                // The profile is read once here only for the first video id; later video changes
                // arrive through RefreshVideo.
                SQLClass.GameProfile game = new SQLClass.GameProfile(MainModule.globalGameID);

                //--------- [ Initialize Video ] ----------
                video_youtube_player = rootView.findViewById(R.id.video_youtube_player);

                // The player observes this view's lifecycle, so it follows the activity's pause
                // and is released when the view is destroyed.
                youtube_lifecyle = getViewLifecycleOwner().getLifecycle();
                youtube_lifecyle.addObserver(video_youtube_player);
                video_youtube_player.setEnableAutomaticInitialization(false);

                // On ready the player is kept in youtube_player so later refreshes skip this
                // listener path, the profile's video starts at second 0, and the default UI
                // controller's view replaces the player UI with its controls hidden.
                video_youtube_player.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer player) {
                        youtube_player = player;

                        youtube_player.loadVideo(game.videoid, 0);
                        youtube_player.play();

                        final DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(video_youtube_player, youtube_player);
                        video_youtube_player.setCustomPlayerUi(playerUiController.getRootView());
                        playerUiController.showUi(false);
                    }
                });
            }
        }else{
            result.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }

        //Clicked btn profile
        btn_profile.setOnClickListener(view -> {
            btn_profile.setClickable(false);
            Fragment profile = new profile(context);
            MainModule.BackwardFragment(context, profile);
            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        //Load Result
        new Handler().postDelayed(this::LoadResultToday, 500);

        //Define Listeners
        MainActivity.setVideoListener(Home.this);
        MainActivity.setScheduleListener(Home.this);
        MainActivity.setTrendsListener(Home.this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the getReadableDatabase() call in onCreateView, which opens a new helper each
        // time the view is created.
        db.close();
    }

    /**
     * Rebuilds the profile from globalGameID on every call, so RefreshSchedule picks up the
     * current profile. The date line joins the two profile fields, e.g. drawdate D and drawsched S
     * show as "D - S".
     */
    public void LoadSchedule(){
        SQLClass.GameProfile game = new SQLClass.GameProfile(MainModule.globalGameID);
        mod.ViewImageUrl(iv_logo, game.icon_url);
        tv_gamename.setText("PCSO "+game.gamename);
        tv_datedraw.setText(game.drawdate+" - "+game.drawsched);

        tv_video_title.setText(game.video_title);
    }

    /**
     * Ignores updates for any other game id. For a matching id the sound plays, then each total is
     * compared with the number already shown, commas removed, and replaced and pulsed only when
     * the new value is larger. For example, a shown "1,200" parses to 1200.0: an incoming "1500"
     * replaces it and animates, while "900" leaves it unchanged. One animation object is shared by
     * all three views.
     */
    public void LoadCurrentDraw(String gameid, String straight, String rumble, String gross){
        if(gameid.equals(MainModule.globalGameID)){
            MainModule.SoundFX("add_bet");
            Animation animation1 = AnimationUtils.loadAnimation(context, R.transition.anim_pulse);

            if(Double.parseDouble(text_formatting.RemoveComma(tv_straight.getText().toString())) < Double.parseDouble(straight)){
                tv_straight.setText(text_formatting.FormatNumber(text_formatting.isNull(straight)));
                tv_straight.startAnimation(animation1);
            }
            if(Double.parseDouble(text_formatting.RemoveComma(tv_rumble.getText().toString())) < Double.parseDouble(rumble)){
                tv_rumble.setText(text_formatting.FormatNumber(text_formatting.isNull(rumble)));
                tv_rumble.startAnimation(animation1);
            }
            if(Double.parseDouble(text_formatting.RemoveComma(tv_gross.getText().toString())) < Double.parseDouble(gross)){
                tv_gross.setText(text_formatting.FormatNumber(text_formatting.isNull(gross)));
                tv_gross.startAnimation(animation1);
            }
        }
    }

    /**
     * Sends the game id, the draw date and schedule from the profile, and the session identity to
     * MainModule.globalApiGames. A status of "OK" fills the date labels and the digit images,
     * "ERROR" opens an error dialog with the server's error code, and any other status shows a
     * toast. JSON errors and network errors also end in the error sound and a toast.
     */
    private void LoadResultToday() {
        SQLClass.GameProfile game = new SQLClass.GameProfile(MainModule.globalGameID);

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiGames,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response.trim());
                        if (obj.getString("status").equals("OK")) {
                            tv_result_today.setText(obj.getString("today"));
                            JSONArray arr_1 = obj.getJSONArray("result_today");
                            // Entries are matched on the exact labels "2PM", "5PM" and "9PM";
                            // other labels are skipped, and a draw with no entry keeps whatever
                            // its images showed before.
                            if (arr_1.length() > 0) {
                                for (int i = 0; i < arr_1.length(); i++) {
                                    JSONObject object = arr_1.getJSONObject(i);

                                    String draw = object.getString("draw");
                                    String result = object.getString("result");

                                    if(draw.equals("2PM")){
                                        mod.ConvertResultToBall(result,iv_today_2pm_digit1,iv_today_2pm_digit2,iv_today_2pm_digit3);
                                    }else if(draw.equals("5PM")){
                                        mod.ConvertResultToBall(result,iv_today_5pm_digit1,iv_today_5pm_digit2,iv_today_5pm_digit3);
                                    }else if(draw.equals("9PM")){
                                        mod.ConvertResultToBall(result,iv_today_9pm_digit1,iv_today_9pm_digit2,iv_today_9pm_digit3);
                                    }
                                }
                            }

                            tv_result_yesterday.setText(obj.getString("yesterday"));
                            JSONArray arr_2 = obj.getJSONArray("result_yesterday");
                            if (arr_2.length() > 0) {
                                for (int i = 0; i < arr_2.length(); i++) {
                                    JSONObject object = arr_2.getJSONObject(i);

                                    String draw = object.getString("draw");
                                    String result = object.getString("result");

                                    if(draw.equals("2PM")){
                                        mod.ConvertResultToBall(result,iv_yday_2pm_digit1,iv_yday_2pm_digit2,iv_yday_2pm_digit3);
                                    }else if(draw.equals("5PM")){
                                        mod.ConvertResultToBall(result,iv_yday_5pm_digit1,iv_yday_5pm_digit2,iv_yday_5pm_digit3);
                                    }else if(draw.equals("9PM")){
                                        mod.ConvertResultToBall(result,iv_yday_9pm_digit1,iv_yday_9pm_digit2,iv_yday_9pm_digit3);
                                    }
                                }
                            }

                            // Admins only. Each element overwrites the same three views, so with
                            // two elements the second one's totals are what remains. Unlike
                            // LoadCurrentDraw, these values are set even when they are lower than
                            // the ones shown.
                            if(Information.globalIsAdmin){
                                JSONArray arr_3 = obj.getJSONArray("current_draw");
                                if (arr_3.length() > 0) {
                                    for (int i = 0; i < arr_3.length(); i++) {
                                        JSONObject object = arr_3.getJSONObject(i);

                                        tv_straight.setText(text_formatting.FormatNumber(object.getString("totalstraight")));
                                        tv_rumble.setText(text_formatting.FormatNumber(object.getString("totalrumble")));
                                        tv_gross.setText(text_formatting.FormatNumber(object.getString("totalbet")));

                                    }
                                }
                            }

                        } else if (obj.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context,obj.getString("errorcode"),"Whoops!", obj.getString("message"), "Try Again");
                        } else {
                            MainModule.SoundFX("error_confirm");
                            // When globalEnableErrorMessage is true the fixed popup message is
                            // shown; otherwise the server's own message is shown.
                            Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : obj.getString("message"), Toast.LENGTH_SHORT, true).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MainModule.SoundFX("error_confirm");
                        Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                },
                e -> {
                    MainModule.SoundFX("error_confirm");
                    Toasty.error(context,MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.toString().trim(), Toast.LENGTH_SHORT, true).show();
                }) {
            //adding parameters to the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("today_result"));
                params.put("gameid", MainModule.globalGameID);
                params.put("datedraw", game.datedraw);
                params.put("draw", game.drawsched);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };

        int socketTimeout = 0;
        // A maximum of 0 retries means Volley sends the request once and does not resend it after
        // a failure, so the backoff multiplier of 1.0 never comes into play.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        postRequest.setRetryPolicy(policy);
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Acts only for non-admins, who have the video panel. If the player is already ready, the
     * video loads at once; otherwise it loads when the player becomes ready.
     */
    private void RefreshYoutubeVideo(String videoid, String videoTitle){
        if(!Information.globalIsAdmin){
            tv_video_title.setText(videoTitle);

            // The direct path only calls loadVideo; play() is called only in the ready listener
            // below.
            if(youtube_player!=null){
                youtube_player.loadVideo(videoid, 0);
            }else {
                // The listener also stores the player, so once it has fired, later calls take the
                // direct path above.
                video_youtube_player.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer player) {
                        youtube_player = player;

                        youtube_player.loadVideo(videoid, 0);
                        youtube_player.play();

                        final DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(video_youtube_player, youtube_player);
                        video_youtube_player.setCustomPlayerUi(playerUiController.getRootView());
                        playerUiController.showUi(false);
                    }
                });
            }
        }
    }

    @Override
    public void RefreshVideo(String gameid, String videoid, String videoTitle) {
        // Only refreshes aimed at the game shown here reach the player; ids for other games are
        // dropped.
        if(MainModule.globalGameID.equals(gameid)){
            RefreshYoutubeVideo(videoid, videoTitle);
        }
    }

    @Override
    public void RefreshSchedule() {
        // Reloads the header from the profile and queues a fresh results request each time it is
        // called.
        LoadSchedule();
        LoadResultToday();
    }

    @Override
    public void RefreshTrends(String gameid, String straight, String rumble, String gross) {
        // The game-id check is done inside LoadCurrentDraw, so this passes every update straight
        // through.
        LoadCurrentDraw(gameid, straight, rumble, gross);
    }
}
