/*
 * Builds the printable summary of an offline-bet upload and clears local offline data for draws
 * the server accepted. Each element of "bets" becomes an HTML row with draw date, draw, amount and
 * status, and is added to an accepted or rejected total. For an accepted draw, that draw's local
 * tickets and bets are deleted only when the local total matches. WithoutColor chooses plain
 * status text or bold green and red styling.
 */
package com.fenvavex.app.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelUploadTicket {

    public String dateUploaded;
    public String timeUploaded;
    public String entries;
    public String totalError;
    public String totalSuccess;

    MainModule mod;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;


    public ModelUploadTicket(Context context, JSONObject json, boolean WithoutColor) {


        try {

            mod = new MainModule(context);

            // Set the database helper and do the database method
            Database = new SQLDatabase.FeedReaderDbHelper(context);
            db = Database.getReadableDatabase();

            dateUploaded = json.getString("dateuploaded");
            timeUploaded = json.getString("timeuploaded");

            // bet entries setup

            JSONArray data_entries = json.getJSONArray("bets");
            // With an empty "bets" array, entries, totalError and totalSuccess stay null.
            if (data_entries.length() > 0) {

                String entries_table = "";
                double totalErrorBets = 0;
                double totalSuccessBets = 0;

                for (int i = 0; i < data_entries.length(); i++) {

                    JSONObject det = data_entries.getJSONObject(i);
                    String datedraw = det.getString("datedraw");
                    String draw = det.getString("draw");
                    String remarks = det.getString("status");
                    double total = Double.parseDouble(det.getString("total"));
                    // "accepted" arrives as text; parseBoolean is true only for "true" in any
                    // case, so any other value counts as rejected.
                    boolean accepted = Boolean.parseBoolean(det.getString("accepted"));


                    if (accepted) {

                        SQLClass.TotalOfflineBets getTotalOfflineBets = new SQLClass.TotalOfflineBets(datedraw, draw);
                        totalSuccessBets += total;

                        // Deletion requires the local total for that draw date and draw to equal
                        // the accepted amount exactly; on any mismatch the local rows are kept.
                        if (getTotalOfflineBets.totalBets == total) {
                            // Tickets and bets are removed with the same bound date and draw keys,
                            // so both tables are cleared for the draw together.
                            db.execSQL("DELETE FROM " + MainModule.globalTableOfflineTickets + " where datedraw=? and draw=?", new Object[]{datedraw, draw});
                            db.execSQL("DELETE FROM " + MainModule.globalTableOfflineBets + " where datedraw=? and draw=?", new Object[]{datedraw, draw});
                        }
                    } else {

                        totalErrorBets += total;
                    }

                    if (WithoutColor) {
                        entries_table += "<tr><td>" + datedraw + "</td><td>" + draw + "</td><td>" + text_formatting.FormatCurrency(total) + "</td><td>" + remarks + "</td></tr>";
                    } else {
                        entries_table += "<tr><td>" + datedraw + "</td><td>" + draw + "</td><td>" + text_formatting.FormatCurrency(total) + "</td><td>" + (accepted ? "<span style='color: green; font-weight: bold;'>" + remarks + "</span>" : "<span style='color: red; font-weight: bold;'>" + remarks + "</span>") + "</td></tr>";
                    }
                }

                // Totals are stored as raw double text, e.g. "1500.0".
                this.totalError = String.valueOf(totalErrorBets);
                this.totalSuccess = String.valueOf(totalSuccessBets);
                this.entries = entries_table;
            }

        } catch (JSONException e) {
            // A JSON error is only logged: fields set before it keep their values, the rest stay
            // null, and the helper is still closed below.
            Log.e("printer_task", e.getMessage());
        }
        Database.close();
    }
}
