/*
 * Defines the app's local SQLite schema through an Android SQLiteOpenHelper nested in an otherwise
 * empty holder class. The framework calls onCreate when the database file is first opened, and
 * onUpgrade or onDowngrade when the stored version differs from MainModule.globalSqlVersion. Both
 * of those paths lead back into onCreate, which drops and recreates seven tables and seeds the one
 * settings row. Table names come from MainModule constants, so every reader and writer of these
 * tables depends on the same values.
 */
package com.fenvavex.app.Module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLDatabase {

    /**
     * Opens fenvavex.db at MainModule.globalSqlVersion. Changing that value in either direction
     * rebuilds every table below, so all stored rows are lost.
     */
    public static class FeedReaderDbHelper extends SQLiteOpenHelper {
        /**
         * Name of the database file inside the app's private storage; a different name would open
         * a separate empty database instead of this one.
         */
        public static final String globalDatabaseName = "fenvavex.db";

        public FeedReaderDbHelper(Context context) {
            // A null cursor factory gives the default cursors; the version argument decides which
            // of the three callbacks below the framework runs on open.
            super(context, globalDatabaseName, null,  MainModule.globalSqlVersion );
        }

        /**
         * Every table is dropped before it is created, so this method can run again on an existing
         * database from onUpgrade; on a new file the drops find nothing and do nothing.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            /* application settings */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableApp);
            db.execSQL("CREATE TABLE "+ MainModule.globalTableApp +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                     "volume_anim TEXT," +
                                                                     "customer TEXT," +
                                                                     "display_commission boolean default 0," +
                                                                     "enable_printing boolean default 0," +
                                                                     "enable_offline boolean default 0)");
            // Seeds exactly one settings row each time the schema is built. The boolean columns
            // receive the strings 'TRUE' and 'FALSE' rather than their 0/1 defaults, so code that
            // reads them has to match that form.
            db.execSQL( "insert into "+ MainModule.globalTableApp +" (volume_anim, customer, display_commission, enable_printing, enable_offline) values ('1f','','TRUE','TRUE', 'FALSE')");

            /* customer data */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableCustomer);
            // One row per customer name; only the autoincrement id identifies a row.
            db.execSQL("CREATE TABLE "+ MainModule.globalTableCustomer +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                         "fullname TEXT)");

            /* play game's */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableBet);
            // Bets that are still being entered, keyed by game id, with the combination and the
            // straight and rumble amounts kept as text.
            db.execSQL("CREATE TABLE "+ MainModule.globalTableBet +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                             "gameid TEXT," +
                                                                             "combination TEXT," +
                                                                             "straight TEXT," +
                                                                             "rumble TEXT)");

             /* offline tickets */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableOfflineTickets );
            // Header rows for tickets saved while offline, identified by the reference number and
            // the draw date and draw.
            db.execSQL("CREATE TABLE "+ MainModule.globalTableOfflineTickets +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                                     "gameid TEXT," +
                                                                                     "referenceno TEXT," +
                                                                                     "datedraw TEXT," +
                                                                                     "draw TEXT)");

            /* offline tickets bets */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableOfflineBets );
            // Each offline bet row repeats its ticket's gameid, referenceno, datedraw and draw, so
            // bets are matched to tickets by those values rather than by the ticket's _id.
            db.execSQL("CREATE TABLE "+ MainModule.globalTableOfflineBets +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                             "gameid TEXT," +
                                                                             "referenceno TEXT," +
                                                                             "datedraw TEXT," +
                                                                             "draw TEXT," +
                                                                             "combination TEXT," +
                                                                             "straight TEXT," +
                                                                             "rumble TEXT)");

            /* upload error tickets */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableUploadError );
            // Holds app reference strings only, one per row.
            db.execSQL("CREATE TABLE "+ MainModule.globalTableUploadError +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                                        "appreference TEXT)");

            /* images */
            db.execSQL("DROP TABLE IF EXISTS "+ MainModule.globalTableImage );
            // Maps an image file name to a location string.
            db.execSQL("CREATE TABLE "+ MainModule.globalTableImage +" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                           "filename TEXT," +
                                                                           " location TEXT )");

        }

        /**
         * Because onCreate drops each table first, this rebuilds the schema rather than altering
         * it. SQLiteOpenHelper runs the call inside its version-change transaction.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws, so routing it here makes a lower
            // version rebuild the database the same way an upgrade does.
            onUpgrade(db, oldVersion, newVersion);
        }
    }



}
