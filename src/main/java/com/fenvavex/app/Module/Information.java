/*
 * Copies server-supplied configuration into local SQLite tables and exposes it to the app through
 * public static fields. A server JSON object with one array per table name goes through
 * UpdateAppEngineDB into UpdateDatabaseTable, where CreateDatabaseTable creates, extends or
 * empties each table before one row is inserted per element. UpdateDatabaseInfo instead upserts
 * rows by a key column. LoadAppEngineDB then reads the app, settings and profile tables back into
 * the statics, so those fields match the database only after a load. The remaining methods clear
 * offline tickets and bets, record an upload error reference, and serialize offline data to JSON
 * strings.
 */
package com.fenvavex.app.Module;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.fenvavex.app.Module.MainModule.globalGameID;
import static com.fenvavex.app.Module.MainModule.globalOfflineMode;
import static com.fenvavex.app.Module.MainModule.globalTableApp;
import static com.fenvavex.app.Module.MainModule.globalTableBet;
import static com.fenvavex.app.Module.MainModule.globalTableGames;
import static com.fenvavex.app.Module.MainModule.globalTableOfflineBets;
import static com.fenvavex.app.Module.MainModule.globalTableOfflineTickets;
import static com.fenvavex.app.Module.MainModule.globalTableProfile;
import static com.fenvavex.app.Module.MainModule.globalTableSchedule;
import static com.fenvavex.app.Module.MainModule.globalTableSettings;
import static com.fenvavex.app.Module.MainModule.globalTableUploadError;

public class Information {
    /**
     * The login identity fields are set by LoadProfileInformation from the profile table. They
     * stay null or false until it runs on a table with at least one row, and being static they are
     * shared by every instance.
     */
    public static String globalUserid, globalSessionid;
    public static String globalUsername,globalFullname;
    public static String globalMobileNumber,globalTokenID;
    public static boolean globalIsAdmin,globalIsVerifier, globalIsCoordinator, globalIsGencoor;
    public static String globalCustomerName,globalDateLogin, globalTimeLogin, globalProfilePhotoURL;

    /**
     * The coordinator fields and globalCommission come from the profile table. Volume, commission
     * display, printing and print template come from the app table. globalEnableOfflineMode comes
     * from the general settings table and is kept as raw text, not parsed to a boolean.
     */
    public static String globalGenCoorID, globalCoordinatorID, globalCoordinatorName, globalCommission;
    public static float globalAnimationVolume;
    public static boolean globalDisplayCommission, globalEnablePrinting;
    public static String globalPrintTemplate, globalEnableOfflineMode;

    /**
     * These are filled by LoadGeneralSettings, one column each, from the general settings table.
     */
    public static String globalEnvironment, globalFirebaseMode, globalCompanyName, globalCompanyShortName, globalCompanyWebsite, globalCompanyEmail, globalCompanyMobile,globalPrinterApkUrl,globalFirebaseToken;
    public static String globalAppReferenceId;
    public static boolean isAvatarChanged;

    SQLDatabase.FeedReaderDbHelper dbHelper;
    SQLiteDatabase db;
    Context context;
    MainModule mod;

    /**
     * Opens the database through the helper and creates a MainModule on the same context. Every
     * method below relies on MainModule's table and column checks, row counts and single-value
     * queries.
     */
    public Information(Context ctx){
        context = ctx;
        dbHelper = new SQLDatabase.FeedReaderDbHelper(ctx);
        db = dbHelper.getReadableDatabase();
        mod = new MainModule(ctx);
    }

    /**
     * Each loader runs only when its table exists. On a first launch before any sync, the matching
     * globals therefore keep their prior values, which are null or false in a fresh process.
     */
    public void LoadAppEngineDB(){
        if(mod.isTableExists(globalTableApp)) {
            LoadAppSettings();
        }
        if(mod.isTableExists(globalTableSettings)) {
            LoadGeneralSettings();
        }
        if(mod.isTableExists(globalTableProfile)) {
            LoadProfileInformation();
        }

    }

    /**
     * Rebuilds profile and settings, then games and schedule, each from the array of the same
     * name, and reloads the globals. The results of the table updates are ignored and true is
     * returned regardless. A missing array only makes that one table's update return false, and
     * the other tables are still processed.
     */
    public boolean UpdateAppEngineDB(JSONObject appObject){
        UpdateDatabaseTable(appObject, globalTableProfile);
        UpdateDatabaseTable(appObject, globalTableSettings);
        UpdateAppEngineTable(appObject, globalTableGames);
        UpdateAppEngineTable(appObject, globalTableSchedule);
        LoadAppEngineDB();
        return true;
    }

    /**
     * Discards UpdateDatabaseTable's result and returns true, so callers cannot tell a missing
     * array from success.
     */
    public boolean UpdateAppEngineTable(JSONObject appObject, String tablename){
        UpdateDatabaseTable(appObject, tablename);
        return true;
    }

    /**
     * Replaces the contents of table tablename with the JSON array of the same name:
     * CreateDatabaseTable builds or empties it, then one row is inserted per element. tablename goes
     * into the SQL unquoted, so it must be a plain table name. Returns false if the array is
     * missing.
     */
    public boolean UpdateDatabaseTable(JSONObject appObject, String tablename) {
        try {

            // For an existing table, CreateDatabaseTable has already deleted its rows. When a new
            // table's array is empty, no table gets created, yet true is returned and the loop
            // below runs zero times.
            if(CreateDatabaseTable(appObject, tablename)){
                JSONArray appJsonArray = appObject.getJSONArray(tablename);
                for (int i = 0; i < appJsonArray.length(); i++) {
                    JSONObject jsonTableObject = appJsonArray.getJSONObject(i);
                    StringBuilder colnames = new StringBuilder(), colvalues = new StringBuilder();
                    List<Object> insertArgs = new ArrayList<>();
                    @SuppressWarnings("unchecked") Iterator<String> keysToCopyIterator = jsonTableObject.keys();
                    while(keysToCopyIterator.hasNext()) {
                        Object key = keysToCopyIterator.next();
                        Object value = jsonTableObject.get(key.toString());
                        // Keys without a matching column are skipped. For an existing table,
                        // CreateDatabaseTable added a column for every key of every element. A
                        // freshly created table has only the first element's keys, though, so keys
                        // that appear only in later elements are dropped here.
                        if(mod.isColumnExist(tablename, key.toString())){
                            colnames.append(quoteIdentifier(key.toString())).append(",");
                            colvalues.append("?,");
                            // Booleans are stored as the text "true" or "false", the form that
                            // Boolean.parseBoolean in the loaders and the 'true' comparison in
                            // isOfflineModeEnable expect. Any other value is read with getString.
                            // The text "null", which is what a JSON null yields, becomes an empty
                            // string, and everything else goes through text_formatting.rchar.
                            if (value instanceof Boolean) {
                                insertArgs.add(String.valueOf(jsonTableObject.getBoolean(key.toString())));
                            } else {
                                insertArgs.add(jsonTableObject.getString(key.toString()).equals("null") ? "" : text_formatting.rchar(jsonTableObject.getString(key.toString())));
                            }
                        }
                    }

                    // _default is always written as 'true' and closes both comma lists, so the
                    // statement stays valid even with no matching keys: insert into t (_default)
                    // values('true'). For example, keys a and b give ("a","b",_default)
                    // values(?,?,'true'), with the two values bound as arguments.
                    String insertQry = "insert into " + tablename + " (" + colnames + "_default) values(" + colvalues + "'true') ";
                    db.execSQL(insertQry, insertArgs.toArray());
                }
            }else{
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
           return false;
        }
        return true;
    }

    // Creates the table from the first row's keys, or adds missing columns and clears an existing one
    public boolean CreateDatabaseTable(JSONObject appObject, String tablename) {
        try {
            if (!mod.isTableExists(tablename)) {
                StringBuilder colvalues = new StringBuilder();
                String deleteQry = "DROP TABLE IF EXISTS " + tablename;
                db.execSQL(deleteQry);

                JSONArray appJsonArray = appObject.getJSONArray(tablename);
                // With an empty array no CREATE runs. The table still does not exist afterwards,
                // and the method still returns true.
                if (appJsonArray.length() > 0) {
                    JSONObject jsonTableObject = appJsonArray.getJSONObject(0);
                    @SuppressWarnings("unchecked") Iterator<String> keysItr = jsonTableObject.keys();
                    while (keysItr.hasNext()) {
                        Object key = keysItr.next();
                        Object value = jsonTableObject.get(key.toString());
                        // The column type follows the first element's values only: booleans become
                        // boolean columns with default 0, and everything else, numbers included,
                        // becomes TEXT.
                        if (value instanceof Boolean) {
                            colvalues.append(quoteIdentifier(key.toString())).append(" boolean default 0,");
                        } else {
                            colvalues.append(quoteIdentifier(key.toString())).append(" TEXT,");
                        }
                    }

                    // colvalues already ends with a comma, so _default attaches directly. For
                    // example, a first row {gameid:"1", active:true} gives (_id INTEGER PRIMARY
                    // KEY AUTOINCREMENT,"gameid" TEXT,"active" boolean default 0,_default boolean
                    // default 0).
                    String createQry = "CREATE TABLE " + tablename + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + colvalues + "_default boolean default 0)";
                    db.execSQL(createQry);
                }
            } else {
                // Here every key of every element is checked, and ALTER adds any missing column,
                // typed by that element's value. Columns absent from the new data are kept, so the
                // schema only grows.
                JSONArray appJsonArray = appObject.getJSONArray(tablename);
                for (int i = 0; i < appJsonArray.length(); i++) {
                    JSONObject jsonTableObject = appJsonArray.getJSONObject(i);
                    @SuppressWarnings("unchecked") Iterator<String> keysToCopyIterator = jsonTableObject.keys();
                    while (keysToCopyIterator.hasNext()) {
                        Object key = keysToCopyIterator.next();
                        Object value = jsonTableObject.get(key.toString());
                        StringBuilder colvalues = new StringBuilder();
                        if(!mod.isColumnExist(tablename, key.toString())){
                            if (value instanceof Boolean) {
                                colvalues.append(quoteIdentifier(key.toString())).append(" boolean default 0");
                            } else {
                                colvalues.append(quoteIdentifier(key.toString())).append(" TEXT");
                            }
                            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN " + colvalues + " ");
                        }
                    }
                }
                // Rows are cleared only after the array was read without error. If the array is
                // missing, the exception skips this DELETE, the old rows survive and false is
                // returned.
                db.execSQL("DELETE FROM " + tablename);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Updates rows matched by fieldKey, inserting those not yet present
    public boolean UpdateDatabaseInfo(JSONObject appObject, String tablename, String fieldKey) {
        // An absent table falls back to the full create-and-insert path. Its result is ignored and
        // true is returned.
        if (!mod.isTableExists(tablename)) {
            UpdateAppEngineTable(appObject, tablename);
        } else {
            try {
                JSONArray appJsonArray = appObject.getJSONArray(tablename);
                for (int i = 0; i < appJsonArray.length(); i++) {
                    JSONObject jsonTableObject = appJsonArray.getJSONObject(i);
                    StringBuilder colnames = new StringBuilder(), colvalues = new StringBuilder(), colupdate = new StringBuilder();
                    List<Object> columnArgs = new ArrayList<>();
                    // If an element lacks fieldKey, keyValue stays empty. The lookup below then
                    // matches rows whose key column holds ''.
                    String keyValue="";
                    @SuppressWarnings("unchecked") Iterator<String> keysToCopyIterator = jsonTableObject.keys();
                    while(keysToCopyIterator.hasNext()) {
                        Object key = keysToCopyIterator.next();
                        Object value = jsonTableObject.get(key.toString());
                        if(key.equals(fieldKey)){
                            keyValue = String.valueOf(value);
                        }
                        // Unlike UpdateDatabaseTable, this path adds no columns, so keys that are
                        // new to an existing table are silently dropped.
                        if(mod.isColumnExist(tablename, key.toString())){
                            colnames.append(quoteIdentifier(key.toString())).append(",");
                            colupdate.append(quoteIdentifier(key.toString())).append("=?,");
                            colvalues.append("?,");
                            if (value instanceof Boolean) {
                                columnArgs.add(String.valueOf(jsonTableObject.getBoolean(key.toString())));
                            } else {
                                columnArgs.add(jsonTableObject.getString(key.toString()).equals("null") ? "" : text_formatting.rchar(jsonTableObject.getString(key.toString())));
                            }
                        }
                    }

                    String finalQry;
                    String keyClause = quoteIdentifier(fieldKey) + "=?";
                    String updateQry = "UPDATE " + tablename +" set "+colupdate+"_default='true' where " + keyClause;
                    String insertQry = "insert into " + tablename + " (" + colnames + "_default) values(" + colvalues + "'true') ";
                    List<Object> finalArgs = new ArrayList<>(columnArgs);
                    // A row is counted as a match when the quoted key column equals keyValue. On a
                    // match the row is updated and keyValue is appended as the last bind argument
                    // for the WHERE; otherwise a new row is inserted. For example, fieldKey gameid
                    // with {gameid:"7",name:"x"} and an existing gameid '7' row runs UPDATE t set
                    // "gameid"=?,"name"=?,_default='true' where "gameid"=? with the two column
                    // values followed by "7".
                    if(DatabaseUtils.queryNumEntries(db, tablename, keyClause, new String[]{keyValue}) >0){
                        finalQry = updateQry;
                        finalArgs.add(keyValue);
                    }else{
                        finalQry = insertQry;
                    }
                    db.execSQL(finalQry, finalArgs.toArray());
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps a JSON key in double quotes and doubles any embedded quote, so keys with spaces or
     * quotes work as SQLite column names. For example, my"col becomes "my""col".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void LoadAppSettings() {
        // The two columns are added when absent because getColumnIndex below must find them. A
        // missing column gives -1, and getString would then throw.
        if (!mod.isColumnExist(globalTableApp, "printer_template")) {   db.execSQL("ALTER TABLE " + globalTableApp + " ADD COLUMN " + "printer_template" + " " + "TEXT DEFAULT 'std'");   }
        if (!mod.isColumnExist(globalTableApp, "enable_offline")) {   db.execSQL("ALTER TABLE " + globalTableApp + " ADD COLUMN " + "enable_offline" + " " + "boolean DEFAULT 'FALSE'");   }
        Cursor settingsCursor = db.rawQuery("select * from " + globalTableApp, null);
        if (settingsCursor.moveToFirst()) {
            // Each row overwrites the same globals, so the last row wins and an empty table leaves
            // them unchanged. volume_anim must hold a parseable number, or Float.parseFloat
            // throws.
            do {

                globalCustomerName = settingsCursor.getString(settingsCursor.getColumnIndex("customer"));
                globalAnimationVolume = Float.parseFloat(settingsCursor.getString(settingsCursor.getColumnIndex("volume_anim")));
                // parseBoolean is true only for "true", ignoring case. That matches the
                // "true"/"false" text UpdateDatabaseTable stores, and null or any other text reads
                // as false.
                globalDisplayCommission = Boolean.parseBoolean(settingsCursor.getString(settingsCursor.getColumnIndex("display_commission")));
                globalEnablePrinting = Boolean.parseBoolean(settingsCursor.getString(settingsCursor.getColumnIndex("enable_printing")));
                globalPrintTemplate = settingsCursor.getString(settingsCursor.getColumnIndex("printer_template"));
                globalOfflineMode =  Boolean.parseBoolean(settingsCursor.getString(settingsCursor.getColumnIndex("enable_offline")));

            } while (settingsCursor.moveToNext());
        }
        settingsCursor.close();
    }

    /**
     * Follows the same pattern as LoadAppSettings. The last row wins, and every named column must
     * exist in the settings table.
     */
    public void LoadGeneralSettings() {
        Cursor settingsCursor = db.rawQuery("select * from " + globalTableSettings, null);
        if (settingsCursor.moveToFirst()) {
            do {
                globalEnvironment = settingsCursor.getString(settingsCursor.getColumnIndex("environment"));
                globalFirebaseMode = settingsCursor.getString(settingsCursor.getColumnIndex("firebasemode"));
                globalCompanyName = settingsCursor.getString(settingsCursor.getColumnIndex("companyname"));
                globalCompanyShortName = settingsCursor.getString(settingsCursor.getColumnIndex("shortname"));
                globalCompanyWebsite = settingsCursor.getString(settingsCursor.getColumnIndex("website"));
                globalCompanyEmail = settingsCursor.getString(settingsCursor.getColumnIndex("email"));
                globalCompanyMobile = settingsCursor.getString(settingsCursor.getColumnIndex("mobile"));
                globalPrinterApkUrl = settingsCursor.getString(settingsCursor.getColumnIndex("printer_apk_url"));
                globalFirebaseToken = settingsCursor.getString(settingsCursor.getColumnIndex("firebasetoken"));
                globalEnableOfflineMode = settingsCursor.getString(settingsCursor.getColumnIndex("enable_offline_mode"));
            } while (settingsCursor.moveToNext());
        }
        settingsCursor.close();
    }

    /**
     * Copies the profile row into the login globals. The role flags use the same "true"-only
     * parsing, and the last row wins if there are several.
     */
    public void LoadProfileInformation() {
        Cursor profileCursor = db.rawQuery("select * from " + globalTableProfile, null);
        if (profileCursor.moveToFirst()) {
            do {
                globalUserid = profileCursor.getString(profileCursor.getColumnIndex("accountid"));
                globalSessionid = profileCursor.getString(profileCursor.getColumnIndex("sessionid"));
                globalUsername = profileCursor.getString(profileCursor.getColumnIndex("username"));
                globalFullname = profileCursor.getString(profileCursor.getColumnIndex("fullname"));
                globalMobileNumber = profileCursor.getString(profileCursor.getColumnIndex("mobilenumber"));
                globalIsAdmin = Boolean.parseBoolean(profileCursor.getString(profileCursor.getColumnIndex("isadmin")));
                globalIsVerifier = Boolean.parseBoolean(profileCursor.getString(profileCursor.getColumnIndex("isverifier")));
                globalIsGencoor = Boolean.parseBoolean(profileCursor.getString(profileCursor.getColumnIndex("isgencoor")));
                globalIsCoordinator = Boolean.parseBoolean(profileCursor.getString(profileCursor.getColumnIndex("iscoordinator")));
                globalGenCoorID = profileCursor.getString(profileCursor.getColumnIndex("gencoorid"));
                globalCoordinatorID = profileCursor.getString(profileCursor.getColumnIndex("coordinatorid"));
                globalCoordinatorName = profileCursor.getString(profileCursor.getColumnIndex("coordinatorname"));
                globalCommission = profileCursor.getString(profileCursor.getColumnIndex("commission"));
                globalTokenID = profileCursor.getString(profileCursor.getColumnIndex("tokenid"));
                globalDateLogin = profileCursor.getString(profileCursor.getColumnIndex("datelogin"));
                globalTimeLogin = profileCursor.getString(profileCursor.getColumnIndex("timelogin"));
                globalProfilePhotoURL = profileCursor.getString(profileCursor.getColumnIndex("photourl"));
            } while (profileCursor.moveToNext());
        }
        profileCursor.close();
    }

    /**
     * Keeps a single reference in the upload-error table: it inserts when the table is empty, and
     * otherwise overwrites appreference in every row.
     */
    public void UpdateUploadErrorStatus(String reference){
        if(mod.CountRecord(globalTableUploadError)==0){
            db.execSQL("insert into " + globalTableUploadError + " (appreference) VALUES (?)", new Object[]{reference});
        }else{
            db.execSQL("UPDATE " + globalTableUploadError + " set appreference=?", new Object[]{reference});
        }
    }

    /**
     * Empties the upload-error, offline ticket and offline bet tables. Their structure is left in
     * place.
     */
    public void DeleteOfflineBets(){
        db.execSQL("DELETE FROM " + globalTableUploadError);
        db.execSQL("DELETE FROM " + globalTableOfflineTickets);
        db.execSQL("DELETE FROM " + globalTableOfflineBets);
    }

    /**
     * Skips Picasso's disk cache for both reading and storing, so each load goes to the network;
     * failures show the blank profile icon. globalProfilePhotoURL must be non-null, which means
     * LoadProfileInformation has run.
     */
    public void LoadProfileImage(ImageView profileImageView){
        if(globalProfilePhotoURL.length() > 0){
            Picasso.get().load(globalProfilePhotoURL)
                    .placeholder(R.drawable.anim_spinner)
                    .error(R.drawable.icon_blank_profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(profileImageView);
        }else{
            profileImageView.setImageResource(R.drawable.icon_blank_profile);
        }
    }

    /**
     * A default is chosen only when the games table exists and holds exactly one row. Zero or
     * several rows, or no table, leave globalGameID empty.
     */
    public void LoadDefaultGameID(){
        if(mod.isTableExists(globalTableGames)){
            if(mod.CountRecord(globalTableGames)==1){
                globalGameID = mod.QuerySingleInfo("gameid",globalTableGames);
            }else{
                globalGameID = "";
            }
        }else{
            globalGameID = "";
        }
    }

    public boolean isOfflineModeEnable(){
        // Reads the flag straight from the database rather than from globalOfflineMode. The column
        // is added first so that the WHERE clause below can run on a table created without it.
        // Only the exact text 'true' counts.
        if (!mod.isColumnExist(globalTableApp, "enable_offline")) {   db.execSQL("ALTER TABLE " + globalTableApp + " ADD COLUMN " + "enable_offline" + " " + "boolean DEFAULT 'FALSE'");   }
        return mod.CountQry(globalTableApp,"enable_offline='true'") > 0;
    }

    public boolean isOfflineBetCutoff(String bet_gameid){
        SQLClass.ScheduleSequenceOffline first = new SQLClass.ScheduleSequenceOffline(bet_gameid, 1);
        SQLClass.ScheduleSequenceOffline second = new SQLClass.ScheduleSequenceOffline(bet_gameid, 2);
        SQLClass.ScheduleSequenceOffline third = new SQLClass.ScheduleSequenceOffline(bet_gameid, 3);

        // True when all of the sequences 1, 2 and 3 built for bet_gameid report cutoff.
        return first.cutoff && second.cutoff && third.cutoff;
    }

    /**
     * Turns each row of the given query into a bet object and puts the array under json_fieldname
     * in rootJsonObject, which is changed in place and returned. The row's _id goes out as trnid.
     * The query must supply all eight columns: otherwise the exception is swallowed and the field
     * is never put. An empty result still puts an empty array.
     */
    public JSONObject DBtoJsonOfflineBets(JSONObject rootJsonObject, String json_fieldname, String query){
        try {
            JSONArray ticketJsonArray = new JSONArray();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    JSONObject ticketObject = new JSONObject();
                    ticketObject.put("trnid", cursor.getString(cursor.getColumnIndex("_id")));
                    ticketObject.put("gameid", cursor.getString(cursor.getColumnIndex("gameid")));
                    ticketObject.put("referenceno", cursor.getString(cursor.getColumnIndex("referenceno")));
                    ticketObject.put("datedraw", cursor.getString(cursor.getColumnIndex("datedraw")));
                    ticketObject.put("draw", cursor.getString(cursor.getColumnIndex("draw")));
                    ticketObject.put("combination", cursor.getString(cursor.getColumnIndex("combination")));
                    ticketObject.put("straight", cursor.getString(cursor.getColumnIndex("straight")));
                    ticketObject.put("rumble", cursor.getString(cursor.getColumnIndex("rumble")));

                    ticketJsonArray.put(ticketObject);
                } while (cursor.moveToNext());
            }
            cursor.close();

            rootJsonObject.put(json_fieldname, ticketJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootJsonObject;
    }

    /**
     * Same pattern for one game's current bets, with three columns, stored under "bets". The game
     * id is bound as a parameter.
     */
    public JSONObject DBtoJsonTransactionBets(JSONObject rootJsonObject,String bet_gameid){
        try {
            JSONArray betsJsonArray = new JSONArray();
            Cursor cursor = db.rawQuery("select combination, straight, rumble from " + globalTableBet+" where gameid=?", new String[]{bet_gameid});
            if (cursor.moveToFirst()) {
                do {
                    JSONObject betsObject = new JSONObject();

                    betsObject.put("combination", cursor.getString(cursor.getColumnIndex("combination")));
                    betsObject.put("straight", cursor.getString(cursor.getColumnIndex("straight")));
                    betsObject.put("rumble", cursor.getString(cursor.getColumnIndex("rumble")));

                    betsJsonArray.put(betsObject);
                } while (cursor.moveToNext());
            }
            cursor.close();

            rootJsonObject.put("bets", betsJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootJsonObject;
    }

    /**
     * Builds {"ticket":[...]} with one object per offline ticket, holding its header fields plus,
     * under "bets", the offline bets that share its referenceno. An empty ticket table yields
     * {"ticket":[]}.
     */
    public String GenerateOfflineBetsData(){
        try {
            JSONArray rootJsonArray = new JSONArray();
            JSONObject rootJsonObject = new JSONObject();

            Cursor cursor = db.rawQuery("select * from " + globalTableOfflineTickets, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject trnObject = new JSONObject();

                    trnObject.put("gameid", cursor.getString(cursor.getColumnIndex("gameid")));
                    trnObject.put("referenceno", cursor.getString(cursor.getColumnIndex("referenceno")));
                    trnObject.put("datedraw", cursor.getString(cursor.getColumnIndex("datedraw")));
                    trnObject.put("draw", cursor.getString(cursor.getColumnIndex("draw")));
                    // The reference is inlined into the query text, so sqlEscapeString quotes it.
                    // For example, O'1 becomes 'O''1'.
                    trnObject = DBtoJsonOfflineBets(trnObject,"bets", "select * from " + globalTableOfflineBets+" where referenceno="+DatabaseUtils.sqlEscapeString(cursor.getString(cursor.getColumnIndex("referenceno"))));

                    rootJsonArray.put(trnObject);
                } while (cursor.moveToNext());
            }
            cursor.close();

            rootJsonObject.put("ticket", rootJsonArray);

            return String.valueOf(rootJsonObject);
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked here, whereas the DBtoJson helpers only print
            // theirs.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports every offline bet regardless of ticket, as {"bets":[...]}, using the same bet layout
     * as the upload payload.
     */
    public String GenerateOfflineBetsReport(){
        try {
            JSONObject rootJsonObject = new JSONObject();

            return String.valueOf(DBtoJsonOfflineBets(rootJsonObject,"bets", "select * from " + globalTableOfflineBets));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
