/*
 * Builds the printable content of one locally stored ticket identified by its reference number.
 * The constructor takes teller and game from session globals, and the draw date and time from the
 * offline ticket table. It turns the matching offline bet rows into HTML table rows with a final
 * total row. Cursors and the helper are closed in finally, and any failure is rethrown as a
 * RuntimeException, so a failed read yields no object.
 */
package com.fenvavex.app.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModelOfflineTicket {

    public String tellerid;
    public String tellername;
    public String gamename;
    public String referenceno;
    public String dateprinted;
    public String timeprinted;
    public String datedraw;
    public String drawtime;
    public String totaltrn;
    public String totalamount;
    public String bet_entries;


    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;

    public ModelOfflineTicket(Context mCtx, String refno) {

        Database = new SQLDatabase.FeedReaderDbHelper(mCtx);
        db = Database.getReadableDatabase();

        Cursor cur = null, cur_details = null;
        try {


            tellerid = Information.globalUserid;
            tellername = Information.globalFullname;
            gamename = MainModule.globalGameID + " GAME";
            referenceno = refno;
            // Print date and time come from the device clock at construction, not from the stored
            // ticket.
            dateprinted = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
            timeprinted = new SimpleDateFormat("hh:mm a").format(new Date());

            // cursor the records
            String ticketQry = "select * from " + MainModule.globalTableOfflineTickets + " where referenceno=?";
            cur = db.rawQuery(ticketQry, new String[]{String.valueOf(refno)});

            // If several rows share the reference, the last one's draw date and time win; with
            // none, both fields stay null.
            if (cur.moveToFirst()) {

                do {

                    // Stored as "yyyy-MM-dd" and shown as "MMM dd, yyyy"; an unparsable value
                    // becomes "".
                    datedraw = text_formatting.ConvertDateFormat(cur.getString(cur.getColumnIndex("datedraw")), "yyyy-MM-dd", "MMM dd, yyyy");
                    drawtime = cur.getString(cur.getColumnIndex("draw"));

                } while (cur.moveToNext());
            }
            cur.close();

            int i = 0;
            double totalstraight = 0;
            double totalrumble = 0;
            String entries_table = "";

            String betsQry = "select * from " + MainModule.globalTableOfflineBets + " where referenceno=?";
            cur_details = db.rawQuery(betsQry, new String[]{String.valueOf(refno)});
            if (cur_details.moveToFirst()) {

                do {

                    String combination_no = cur_details.getString(cur_details.getColumnIndex("combination"));
                    // Amounts are stored as text and parsed here, so a non-numeric value throws
                    // and aborts the whole ticket.
                    double straight = Double.parseDouble(cur_details.getString(cur_details.getColumnIndex("straight")));
                    double rumble = Double.parseDouble(cur_details.getString(cur_details.getColumnIndex("rumble")));

                    // Each bet is a four-column row: combination, straight and rumble rounded to
                    // whole grouped numbers, and a fixed "OK"; i counts rows for totaltrn.
                    entries_table += "<tr><td>" + combination_no + "</td><td>" + text_formatting.FormatNumber(straight) + "</td><td>" + text_formatting.FormatNumber(rumble) + "</td><td>OK</td></tr>";
                    i++;
                    totalstraight += straight;
                    totalrumble += rumble;

                } while (cur_details.moveToNext());
            }
            cur_details.close();

            // The totals add unrounded amounts and round once, e.g. two straights of 10.4 show as
            // 10 and 10 but the total shows 21.
            entries_table += "<tr><td><b>TOTAL</b></td><td><b>" + text_formatting.FormatNumber(totalstraight) + "</b></td><td><b>" + text_formatting.FormatNumber(totalrumble) + "</b></td><td></td></tr>";


            // Stored as the raw double text, e.g. 50.0 plus 20.0 gives "70.0", not the grouped
            // form used in the table.
            totalamount = String.valueOf(totalstraight + totalrumble);
            this.totaltrn = String.valueOf(i);
            this.bet_entries = entries_table;

        } catch (Exception e) {

            Log.e("printer_task", String.valueOf(e));
            throw new RuntimeException(e);
        } finally {
            if (cur != null) cur.close();
            if (cur_details != null) cur_details.close();
            Database.close();
        }
    }


}
