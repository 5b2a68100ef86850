/*
 * Handles incoming push messages: the data map is rebuilt as JSON and acted on only when its
 * "function" equals Information.globalFirebaseMode. The "mode" field then routes the message.
 * Session and block messages mark the session expired for the matching account. Offline_bet, video
 * and schedule messages write to local tables through the shared db field, trends messages go only
 * to admins, and unknown modes are passed on unchanged. FirebaseBroadcast posts a notification and
 * broadcast when the app is not visible, or a broadcast with extras when it is.
 */
package com.fenvavex.app.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.MainActivity;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class firebase_service extends FirebaseMessagingService {

    /**
     * Action string of every broadcast intent sent here; receivers register a filter on it.
     */
    public static final String INTENT_FILTER = "INTENT_FILTER";
    SQLiteDatabase db;



    private static final String TAG = "firebase_task";
    @Override
    public void onNewToken(String refreshid) {
        super.onNewToken(refreshid);
        Log.i(TAG,"MY NEW TOKEN received");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);


        try {
            // A new database is opened for each message and kept in db, and closed once the
            // message is handled. The Update* helpers below depend on this having run first.
            db = new SQLDatabase.FeedReaderDbHelper(this).getReadableDatabase();
            // Wrapping the data map under "data" and reading it back turns the string map into a
            // JSONObject. Any getString for a missing key throws JSONException, which drops the
            // message in the catch block.
            JSONObject object = new JSONObject();
            object.put("data", new JSONObject(message.getData()));

            JSONObject jsonobject = object.getJSONObject("data");
            String key_function = jsonobject.getString("function");
            Log.d(TAG, "json payload: " + object);

            // Messages whose function differs from the global mode are ignored without any
            // broadcast.
            if (key_function.equals(Information.globalFirebaseMode)){
                String key_mode = jsonobject.getString("mode");
                String key_title = jsonobject.getString("title");
                String key_message = jsonobject.getString("message");
                String key_image = jsonobject.getString("image");
                String key_parameter = jsonobject.getString("param");
                // param is itself a JSON string inside the payload and is parsed separately; each
                // mode reads only its own keys from it.
                JSONObject key_param  = new JSONObject(key_parameter);

                Intent intent = new Intent(INTENT_FILTER);

                //SESSION
                if (key_mode.equals("session")) {

                    // All four must hold: same account, another device, another app reference, and
                    // a session not yet expired. A login for this account from a second device
                    // therefore expires the session and notifies once, and later session messages
                    // are skipped by the flag.
                    if (key_param.getString("accountid").equals(Information.globalUserid) &&
                            !key_param.getString("deviceid").equals(MainModule.globalAndroidId) &&
                            !key_param.getString("appreference").equals(Information.globalAppReferenceId)&&
                            !MainModule.globalSessionExpired){
                        MainModule.globalSessionExpired = true;

                        FirebaseBroadcast(true, key_mode, key_title,key_message, key_image, intent );
                    }

                //BLOCK
                }else if (key_mode.equals("block")) {

                    // Unlike session, block checks only the account, so it expires the session and
                    // notifies even if the session was already marked expired.
                    if (key_param.getString("accountid").equals(Information.globalUserid)){
                        MainModule.globalSessionExpired = true;
                        FirebaseBroadcast(true, key_mode, key_title,key_message, key_image, intent);
                    }

                //OFFLINE BET
                }else if (key_mode.equals("offline_bet")) {
                    // Only the text "true" enables offline betting; any other value disables it.
                    UpdateOfflineBet(Boolean.parseBoolean(key_param.getString("enable")));

                //VIDEO
                }else if (key_mode.equals("video")){

                    intent.putExtra("gameid", key_param.getString("gameid"));
                    intent.putExtra("videoid", key_param.getString("videoid"));
                    intent.putExtra("video_title", key_title);
                    // The database is updated before the broadcast, so a screen refreshing on the
                    // broadcast reads the new video.
                    UpdateGameVideo(key_param.getString("gameid"), key_param.getString("videoid"), key_title);
                    FirebaseBroadcast(true, key_mode, key_title,key_message, key_image, intent);

                    //SCHEDULE
                }else if (key_mode.equals("schedule")){

                    intent.putExtra("gameid", key_param.getString("gameid"));
                    intent.putExtra("datedraw", key_param.getString("datedraw"));
                    intent.putExtra("draw", key_param.getString("draw"));
                    intent.putExtra("draw_sequence", key_param.getString("draw_sequence"));

                    // The schedule is stored first and then broadcast without a system
                    // notification.
                    UpdateGameSchedule(key_param.getString("gameid"), key_param.getString("datedraw"), key_param.getString("draw"), key_param.getString("draw_sequence"));
                    FirebaseBroadcast(false, key_mode, key_title,key_message, key_image, intent);

                    //TRENDS
                }else if (key_mode.equals("trends")){

                    // For non-admin users a trends message is dropped: nothing is stored or
                    // broadcast.
                    if (Information.globalIsAdmin){

                        intent.putExtra("gameid", key_param.getString("gameid"));
                        intent.putExtra("straight", key_param.getString("straight"));
                        intent.putExtra("rumble", key_param.getString("rumble"));
                        intent.putExtra("gross", key_param.getString("gross"));

                        FirebaseBroadcast(false, key_mode, key_title,key_message, key_image, intent);
                    }

                //ELSE
                } else{
                    FirebaseBroadcast(false, key_mode, key_title,key_message, key_image, intent);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG,"FIREBASE_TEST: "+e.getMessage());
        }
        // Runs after the try block on both the success and the JSONException path, ending the
        // database opened for this message.
        db.close();

    }

    /**
     * isNotification only matters while the app is not visible; a visible app gets a broadcast
     * alone.
     */
    public void FirebaseBroadcast(boolean isNotification, String key_mode, String key_title, String key_message, String key_image, Intent intent){

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using the current time as request code gives each PendingIntent its own slot, and the
        // task flags restart MainActivity in a fresh task when the notification is tapped. Current
        // Android versions require a mutability flag, here FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // When the app is visible, function, title and message are added to the intent so the open
        // screen can show the message itself.
        if (!MainModule.isActivityVisible) {

            if (isNotification){
                BuildNotification(key_title, key_message, key_image, R.mipmap.ic_launcher, pendingIntent);

            }
            sendBroadcast(intent);

        }else{
            intent.putExtra("function", key_mode);
            intent.putExtra("title", key_title);
            intent.putExtra("message", key_message);

            sendBroadcast(intent);
        }

    }


    private void BuildNotification(String title, String message, String image, int iconid, PendingIntent pendingIntent) {

        try {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_play);

            String channelid = "fenvavex";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelid )
                    .setContentTitle(title)
                    .setContentText(message.replace("<br>", "\n"))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(title)
                    .setLargeIcon(icon)
                    .setColor(Color.RED)
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(iconid)
                    .setStyle( new NotificationCompat.BigTextStyle().bigText(message.replace("<br>", "\n")) );

            try {
                // The image is downloaded on the calling thread. If the URL or download fails, the
                // error is logged and the notification keeps its BigTextStyle text.
                if (image.length() > 0){

                    URL url = new URL(image);
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bigPic = BitmapFactory.decodeStream(in);
                    in.close();
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPic)
                            .setSummaryText( message.replace("<br>", "\n")));

                }

            } catch(Exception e) {
                Log.e(TAG,""+e.getMessage());
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26. Creating a channel with an id that
            // already exists adds no second channel, so running this for every message is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelid, "fenvavex_app", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                mChannel.setDescription("channel description");
                mChannel.setShowBadge(true);
                mChannel.canShowBadge();
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(mChannel);
            }
            // The millisecond time cast to int is the notification id, so each message gets its
            // own entry instead of replacing the previous one.
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());

        } catch (Exception e) {
            Log.i(TAG,"FIREBASE_TEST: "+e.getMessage());
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    public void UpdateOfflineBet(boolean enable_offline_bet){
        // No WHERE clause, so every settings row gets enable_offline_mode stored as the text
        // "true" or "false".
        db.execSQL("UPDATE "+MainModule.globalTableSettings+" set enable_offline_mode='"+enable_offline_bet+"'");
    }

    public void UpdateGameVideo(String gameid, String videoid, String video_title){
        // Values are bound as arguments, and the title passes through text_formatting.rchar before
        // it is stored.
        db.execSQL("UPDATE "+ MainModule.globalTableGames+" set videoid=?, video_title=? where gameid=?",
                new Object[]{videoid, text_formatting.rchar(video_title), gameid});
    }

    public void UpdateGameSchedule(String gameid, String datedraw, String drawsched, String draw_sequence){
        // datedraw is stored twice: as received and, in drawdate, converted from yyyy-MM-dd to the
        // full month name, two-digit day, comma and four-digit year. The draw text goes through
        // rchar before it is stored.
        db.execSQL("UPDATE "+MainModule.globalTableGames+" set datedraw=?, drawdate=?, drawsched=?, draw_sequence=? where gameid=?",
                new Object[]{datedraw, text_formatting.ConvertDateFormat(datedraw,"yyyy-MM-dd","MMMM dd, yyyy"), text_formatting.rchar(drawsched), draw_sequence, gameid});
    }


}
