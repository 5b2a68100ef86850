/*
 * Turns a server response for one ticket into printable header fields and an HTML table of bets.
 * Header values come from the "bet_ticket" array and rows from "bet_entries". Sold-out amounts are
 * marked and refund ("Return") rows are added under their bet, while WithoutColor chooses plain or
 * red-styled cells for those rows. A missing key or wrong type raises JSONException, which is
 * logged and rethrown as a RuntimeException.
 */
package com.fenvavex.app.Model;

import android.util.Log;

import com.fenvavex.app.Libraries.Others.text_formatting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelOnlineTicket {

    public String transactionno;
    public String referenceno;
    public String tellerid;
    public String tellername;
    public String terminalno;
    public String gameid;
    public String gamelogo;
    public String gamename;
    public String datedraw;
    public String drawtime;
    public String totaltrn;
    public String totalamount;
    public String dateprinted;
    public String timeprinted;
    public String bet_entries;

    public ModelOnlineTicket(JSONObject json, boolean WithoutColor) {

        try {


            String totalstraight = "";
            String totalrumble = "";
            JSONArray data_ticket = json.getJSONArray("bet_ticket");

            if (data_ticket.length() > 0) {

                // Each element overwrites the same fields, so with several elements the last one
                // supplies the header.
                for (int i = 0; i < data_ticket.length(); i++) {

                    JSONObject dt = data_ticket.getJSONObject(i);
                    transactionno = dt.getString("transactionno");
                    referenceno = dt.getString("referenceno");
                    tellerid = dt.getString("userid");
                    tellername = dt.getString("fullname");
                    terminalno = dt.getString("terminalno");
                    gameid = dt.getString("gameid");
                    gamename = dt.getString("gamename");
                    datedraw = dt.getString("date_draw");
                    drawtime = dt.getString("draw");
                    totaltrn = dt.getString("totaltrn");
                    totalamount = dt.getString("totalamount");
                    dateprinted = dt.getString("dateprinted");
                    timeprinted = dt.getString("timeprinted");
                    totalstraight = dt.getString("totalstraight");
                    totalrumble = dt.getString("totalrumble");

                }

                // bet entries setup
                JSONArray data_entries = json.getJSONArray("bet_entries");

                if (data_entries.length() > 0) {

                    String entries_table = "";
                    for (int i = 0; i < data_entries.length(); i++) {

                        JSONObject det = data_entries.getJSONObject(i);
                        String combination = det.getString("combination");
                        double straight = det.getDouble("straight");
                        double rumble = det.getDouble("rumble");
                        double return_straight = det.getDouble("return_straight");
                        double return_rumble = det.getDouble("return_rumble");
                        boolean soldout_straight = det.getBoolean("soldout_straight");
                        boolean soldout_rumble = det.getBoolean("soldout_rumble");

                        // When both sides are sold out the row shows dashes and "S-OUT", and
                        // continue skips any return amounts for it.
                        if (soldout_straight && soldout_rumble) {
                            entries_table += "<tr><td>" + combination + "</td><td>-</td><td>-</td><td>S-OUT</td></tr>";
                            continue;
                        }

                        // If only one side is sold out that cell shows "S-OUT", the other shows
                        // its rounded amount, and the status stays "OK".
                        entries_table += "<tr><td>" + combination + "</td><td>" + (soldout_straight ? "S-OUT" : text_formatting.FormatNumber(straight)) + "</td><td>" + (soldout_rumble ? "S-OUT" : text_formatting.FormatNumber(rumble)) + "</td><td>OK</td></tr>";

                        //return entries
                        if (return_straight > 0 || return_rumble > 0) {

                            if (WithoutColor) {

                                entries_table += "<tr><td></td><td>" + (return_straight > 0 ? text_formatting.FormatNumber(return_straight) : "") + "</td><td>" + (return_rumble > 0 ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td>Return</td></tr>";
                            } else {

                                entries_table += "<tr><td></td><td style='color: red'>" + (return_straight > 0 ? text_formatting.FormatNumber(return_straight) : "") + "</td><td style='color: red'>" + (return_rumble > 0 ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td style='color: red'>Return</td></tr>";
                            }
                        }

                    }

                    // Totals are the server's totalstraight and totalrumble strings, not sums of
                    // the rows, rounded through FormatNumber(String), so they must parse as
                    // numbers.
                    entries_table += "<tr><td><b>TOTAL</b></td><td><b>" + text_formatting.FormatNumber(totalstraight) + "</b></td><td><b>" + text_formatting.FormatNumber(totalrumble) + "</b></td><td></td></tr>";

                    this.bet_entries = entries_table;
                } else {

                    // An empty entries array gives an empty table string, with no total row.
                    this.bet_entries = "";
                }

            } else {

                // Without ticket data the header fields stay null and the table is empty.
                this.bet_entries = "";
            }
        } catch (JSONException e) {
            Log.e("printer_task", e.getMessage());
            throw new RuntimeException(e);
        }

    }


}
