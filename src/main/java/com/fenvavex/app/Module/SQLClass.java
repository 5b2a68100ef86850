/*
 * Reads lookup values from the local SQLite database: schedules, bet totals, image locations,
 * staged bets, games, profiles and accounts. Each nested class runs one query in its constructor
 * on the shared static connection, copies columns into public fields and closes its cursor. An
 * object is therefore a snapshot taken when it was built. When several rows match, each row
 * overwrites the fields, so the last row the cursor returns wins. With no rows, fields keep their
 * initial values (false, 0, null, or empty for tempbets). The three cutoff classes join a game's
 * draw date to a schedule cutoff time and compare that with the device clock.
 */
package com.fenvavex.app.Module;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Read-only lookups over the local database. Every constructor closes and replaces the static db
 * that all nested classes use. At least one SQLClass must exist before any nested class is built,
 * or its query runs on a null reference.
 */
public class SQLClass {

    /**
     * Stored from the constructor; the static nested classes cannot reach it.
     */
    Context context;
    SQLDatabase.FeedReaderDbHelper Database;
    /**
     * Static, so lookups reach it without an SQLClass reference; objects built after a later
     * SQLClass read through that newer connection.
     */
    static SQLiteDatabase db;

    public SQLClass(Context context){
        this.context = context;
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        // The previous connection is closed before a new one opens, so repeated construction does
        // not pile up open connections.
        if (db != null) db.close();
        db = Database.getReadableDatabase();
    }

    /**
     * Decides whether a game's draw, picked by sequence, has passed its cutoff_offline time. The
     * subquery takes datedraw from the game's own row, so the date comes from the game and the
     * time from the schedule row. With no matching schedule row, cutoff stays false.
     */
    public static class ScheduleSequenceOffline{
        public boolean cutoff = false;

        public ScheduleSequenceOffline(String gameid, Integer sequence){
            // Both values are bound as text parameters; a null sequence becomes the text "null"
            // through String.valueOf.
            Cursor cursor = db.rawQuery("select (select datedraw from "+MainModule.globalTableGames+" where gameid=a.gameid) as datedraw, cutoff_offline from "+MainModule.globalTableSchedule+" as a where gameid =? and sequence=?", new String[]{String.valueOf(gameid), String.valueOf(sequence)});
            if(cursor.moveToFirst()){
                do {
                    try {

                        // current time, reformatted to whole seconds
                        Date now = new Date();
                        SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat localdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date localTime = localdateFormat.parse(nowFormat.format(now.getTime()));
                        // The date and cutoff are joined with a space to fit the yyyy-MM-dd
                        // HH:mm:ss pattern. A null column becomes the text "null" and fails to
                        // parse.
                        Date gameTime = localdateFormat.parse(cursor.getString(cursor.getColumnIndex("datedraw")) + " " + cursor.getString(cursor.getColumnIndex("cutoff_offline")));

                        // The test is inclusive at whole seconds. With a 14:00:00 cutoff, a clock
                        // at 13:59:59.900 truncates to 13:59:59 and gives false; at 14:00:00.000
                        // it gives true.
                        cutoff = localTime.getTime() >= gameTime.getTime();

                    } catch (ParseException e) {
                        // The cursor is closed before rethrowing, so a bad date or time leaves
                        // nothing open; callers receive an unchecked RuntimeException.
                        cursor.close();
                        throw new RuntimeException(e);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Same check as ScheduleSequenceOffline, but against cutoff_live, so live and offline betting
     * can close at different times.
     */
    public static class ScheduleSequenceLive{
        public boolean cutoff = false;

        public ScheduleSequenceLive(String gameid, Integer sequence){
            Cursor cursor = db.rawQuery("select (select datedraw from "+MainModule.globalTableGames+" where gameid=a.gameid) as datedraw, cutoff_live from "+MainModule.globalTableSchedule+" as a where gameid =? and sequence=?", new String[]{String.valueOf(gameid), String.valueOf(sequence)});
            if(cursor.moveToFirst()){
                do {
                    try {

                        // current time, reformatted to whole seconds
                        Date now = new Date();
                        SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat localdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date localTime = localdateFormat.parse(nowFormat.format(now.getTime()));
                        Date gameTime = localdateFormat.parse(cursor.getString(cursor.getColumnIndex("datedraw")) + " " + cursor.getString(cursor.getColumnIndex("cutoff_live")));

                        cutoff = localTime.getTime() >= gameTime.getTime();

                    } catch (ParseException e) {
                        cursor.close();
                        throw new RuntimeException(e);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Finds the schedule row by draw name rather than sequence and applies the cutoff_offline
     * test. It also records the draw name read from the row. draw stays null when nothing matches,
     * which separates a missing draw from one that is still open.
     */
    public static class ScheduleCutoff{
        public boolean cutoff = false;
        public String draw;

        public ScheduleCutoff(String gameid, String drawname){
            Cursor cursor = db.rawQuery("select (select datedraw from "+MainModule.globalTableGames+" where gameid=a.gameid) as datedraw, cutoff_offline, drawname from "+MainModule.globalTableSchedule+" as a where gameid =? and drawname=?", new String[]{String.valueOf(gameid), String.valueOf(drawname)});
            if(cursor.moveToFirst()){
                do {
                    try {

                        Date now = new Date();
                        SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat localdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // Both formats use the device's zone, as the sequence-based checks do,
                        // so stored draw times are read as local wall-clock times.
                        nowFormat.setTimeZone(TimeZone.getDefault());
                        localdateFormat.setTimeZone(TimeZone.getDefault());

                        Date localTime = localdateFormat.parse(nowFormat.format(now.getTime()));
                        Date gameTime = localdateFormat.parse(cursor.getString(cursor.getColumnIndex("datedraw")) + " " + cursor.getString(cursor.getColumnIndex("cutoff_offline")));

                        cutoff = localTime.getTime() >= gameTime.getTime();

                        draw = cursor.getString(cursor.getColumnIndex("drawname"));

                    } catch (ParseException e) {
                        cursor.close();
                        throw new RuntimeException(e);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Totals every stored offline bet across all draws. An aggregate query returns a single row
     * even for an empty table, so the loop body runs once.
     */
    public static class OfflineBetsSummary{
        public double totalStraight, totalRumble, totalBets;
        public OfflineBetsSummary(){
            Cursor cursor = db.rawQuery("select sum(straight) as total_straight, sum(rumble) as total_rumble from "+MainModule.globalTableOfflineBets, null);
            if(cursor.moveToFirst()){
                do {
                    totalStraight = cursor.getDouble(cursor.getColumnIndex("total_straight"));
                    totalRumble = cursor.getDouble(cursor.getColumnIndex("total_rumble"));
                    // The grand total is straight plus rumble; for example, 150 and 50 give 200.
                    totalBets = totalStraight + totalRumble;

                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Same sums, limited to rows whose datedraw and draw equal the given values.
     */
    public static class TotalOfflineBets{
        public double totalStraight, totalRumble, totalBets;
        public TotalOfflineBets(String datedraw, String draw){
            Cursor cursor = db.rawQuery("select sum(straight) as total_straight, sum(rumble) as total_rumble from "+MainModule.globalTableOfflineBets+" where datedraw=? and draw=?", new String[]{String.valueOf(datedraw), String.valueOf(draw)});
            if(cursor.moveToFirst()){
                do {
                    totalStraight = cursor.getDouble(cursor.getColumnIndex("total_straight"));
                    totalRumble = cursor.getDouble(cursor.getColumnIndex("total_rumble"));
                    totalBets = totalStraight + totalRumble;

                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Reads the whole upload error table and keeps only the appreference of the last row returned.
     * No ORDER BY is given, so that row depends on SQLite's scan order. The field is null when the
     * table is empty.
     */
    public static class UploadErrorReference{
        public String appreference;

        public UploadErrorReference(){
            Cursor cursor = db.rawQuery("select * from "+MainModule.globalTableUploadError, null);
            if(cursor.moveToFirst()){
                do {
                    appreference = cursor.getString(cursor.getColumnIndex("appreference"));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Maps an image file name to its stored location; Receipts uses it for offline ticket logos.
     * location stays null when the name has no row.
     */
    public static class getImageLocation{
        public String location;
        public getImageLocation(String filename){
            Cursor cursor = db.rawQuery("select * from "+MainModule.globalTableImage+" where filename=?", new String[]{String.valueOf(filename)});
            if(cursor.moveToFirst()){
                do{
                    location = cursor.getString(cursor.getColumnIndex("location"));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }
    /**
     * Packs every staged bet for a game into combination:straight:rumble entries joined by
     * semicolons. For example, rows (12, 5, 0) and (34, 10, 5) give "12:5:0;34:10:5". With no rows
     * the string stays empty, and the length check keeps the trim from running.
     */
    public static class GetTemporaryBets{
        public String tempbets = "";

        public GetTemporaryBets(String gameid){
            Cursor cursor = db.rawQuery("select * from "+MainModule.globalTableBet+" where gameid=?", new String[]{String.valueOf(gameid)});
            if(cursor.moveToFirst()){
                do{
                    tempbets += cursor.getString(cursor.getColumnIndex("combination"))+":"+cursor.getString(cursor.getColumnIndex("straight"))+":"+cursor.getString(cursor.getColumnIndex("rumble"))+";";
                }while (cursor.moveToNext());
            }
            cursor.close();

            // drop the trailing separator
            tempbets = tempbets.length() > 0 ? tempbets.substring(0, tempbets.length() - 1) : tempbets;
        }
    }
    /**
     * Assigns draw names by sequence: 1, 2 and 3 fill draw1, draw2 and draw3. Any other sequence
     * is ignored, and a slot with no row stays null.
     */
    public static class GameSchedule{
        public String draw1, draw2, draw3;

        public GameSchedule(String gameid){
            Cursor cursor = db.rawQuery("select * from "+MainModule.globalTableSchedule+" where gameid=?", new String[]{String.valueOf(gameid)});
            if(cursor.moveToFirst()){
                do{
                    int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));

                    if(sequence == 1){
                        draw1 = cursor.getString(cursor.getColumnIndex("drawname"));
                    }

                    if(sequence == 2){
                        draw2 = cursor.getString(cursor.getColumnIndex("drawname"));
                    }

                    if(sequence == 3){
                        draw3 = cursor.getString(cursor.getColumnIndex("drawname"));
                    }

                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }
    /**
     * Loads one game's display details and bet limits. minbet and maxbet are stored as text and
     * parsed here. A null value throws NullPointerException and non-numeric text throws
     * NumberFormatException, and neither is caught. With no row, the numbers stay 0 and the
     * strings stay null.
     */
    public static class GameProfile{
        public int draw_sequence;
        public String gamename, drawdate, icon_url, datedraw, drawsched, videoid, video_title;
        public double minbet, maxbet;

        public GameProfile(String gameid){
            Cursor cursor = db.rawQuery("select * from "+MainModule.globalTableGames+" where gameid=?", new String[]{String.valueOf(gameid)});
            if(cursor.moveToFirst()){
                do{
                    icon_url = cursor.getString(cursor.getColumnIndex("icon_url"));
                    gamename = cursor.getString(cursor.getColumnIndex("gamename"));
                    drawdate = cursor.getString(cursor.getColumnIndex("drawdate"));
                    datedraw = cursor.getString(cursor.getColumnIndex("datedraw"));

                    minbet = Double.parseDouble(cursor.getString(cursor.getColumnIndex("minbet")));
                    maxbet = Double.parseDouble(cursor.getString(cursor.getColumnIndex("maxbet")));

                    drawsched = cursor.getString(cursor.getColumnIndex("drawsched"));
                    videoid = cursor.getString(cursor.getColumnIndex("videoid"));
                    video_title = cursor.getString(cursor.getColumnIndex("video_title"));
                    draw_sequence = cursor.getInt(cursor.getColumnIndex("draw_sequence"));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }
    public static class DefaultProfileInfo{
        public String accountid, sessionid, username;
        public DefaultProfileInfo(){
            // Only rows whose _default column holds the text 'true' count; if several do, the last
            // one returned wins.
            Cursor cursor = db.rawQuery("Select * from "+MainModule.globalTableProfile+" where _default='true'", null);
            if(cursor.moveToFirst()){
                do{
                    accountid = cursor.getString(cursor.getColumnIndex("accountid"));
                    sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
                    username = cursor.getString(cursor.getColumnIndex("username"));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
    public static class AccountInfo{

        public String accountid, fullname, mobilenumber, username, commission, muncode, barangay, municipal;
        public boolean isgencoor, iscoordinator, isblocked;
        /**
         * Fields stay null and the flags false when no account row has acct_id.
         */
        public AccountInfo(String acct_id){
            Cursor cursor = db.rawQuery("Select * from "+MainModule.globalTableAccount+" where accountid=?", new String[]{String.valueOf(acct_id)});
            if(cursor.moveToFirst()){
                do{
                    accountid = cursor.getString(cursor.getColumnIndex("accountid"));
                    fullname = cursor.getString(cursor.getColumnIndex("fullname"));
                    mobilenumber = cursor.getString(cursor.getColumnIndex("mobilenumber"));
                    username = cursor.getString(cursor.getColumnIndex("username"));
                    commission = cursor.getString(cursor.getColumnIndex("commission"));

                    muncode = cursor.getString(cursor.getColumnIndex("muncode"));
                    municipal = cursor.getString(cursor.getColumnIndex("municipal"));
                    barangay = cursor.getString(cursor.getColumnIndex("barangay"));

                    // Flags are stored as text and read with Boolean.parseBoolean, so only "true"
                    // in any letter case gives true; null or other text gives false.
                    isgencoor = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isgencoor")));
                    iscoordinator = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("iscoordinator")));
                    // isblocked is read from the column named blocked.
                    isblocked = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("blocked")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
}
