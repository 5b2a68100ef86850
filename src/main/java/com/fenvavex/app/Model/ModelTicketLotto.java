/*
 * Turns a lotto ticket JSON response into printable header fields and a string of HTML table rows.
 * The constructor first copies the object or objects in "bet_ticket" into the public string
 * fields. It then walks "bet_entries" and appends one row for each printable bet. The instance
 * flag decides once whether rows show straight or rumble amounts. Callers read the public fields
 * directly after construction, and no code in this class changes them afterwards.
 */
package com.fenvavex.app.Model;

import android.util.Log;

import com.fenvavex.app.Libraries.Others.text_formatting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelTicketLotto {
    public String gamelogo;
    public String transactionno;
    public String referenceno;
    public String tellerid;
    public String tellername;
    public String mobilenumber;
    public String terminalno;
    public String gameid;
    public String gamename;
    public String datedraw;
    public String dateprinted;
    public String timeprinted;
    public String datestart;
    public String drawtime;
    public String totaltrn;
    public String totalstraight;
    public String totalrumble;
    public String totalamount;
    /**
     * Holds concatenated <tr> rows with no enclosing <table>. It is set to "" when bet_ticket is
     * empty, and is assigned only after the entries loop when bet_entries has at least one
     * element.
     */
    public String bet_entries;

    /**
     * Fills the ticket header from "bet_ticket" and builds an HTML table of entries from
     * "bet_entries". When is_straight is true, rows show straight bets, and when it is false they show
     * rumble bets. On a JSONException the error is logged and any field not yet assigned stays
     * null.
     */
    public ModelTicketLotto(JSONObject json, boolean is_straight) {
        try {
            JSONArray ticket = json.getJSONArray("bet_ticket");
            if (ticket.length() > 0) {
                // Each element overwrites every header field, so with several ticket objects the
                // last one wins. "bet_entries" is read only when this array is non-empty.
                for (int h = 0; h < ticket.length(); h++) {
                    JSONObject jo = ticket.getJSONObject(h);

                    gamelogo    = jo.getString("gamelogo");
                    transactionno = jo.getString("transactionno");
                    referenceno = jo.getString("referenceno");
                    tellerid = jo.getString("userid");
                    tellername = jo.getString("fullname");
                    mobilenumber = jo.getString("mobilenumber");
                    // The terminal number is lower-cased. The teller id and name come from the
                    // "userid" and "fullname" keys.
                    terminalno = jo.getString("terminalno").toLowerCase();
                    gameid = jo.getString("gameid");
                    gamename = jo.getString("gamename");
                    datedraw = jo.getString("datedrawlotto");
                    dateprinted = jo.getString("dateprintedlotto");
                    timeprinted = jo.getString("timeprinted");
                    // A fixed " 07:40" is appended to whatever date string the server sends, so a
                    // value d becomes d + " 07:40".
                    datestart = jo.getString("datestartlotto") + " 07:40";
                    drawtime = jo.getString("cutofflotto");
                    totaltrn = jo.getString("totaltrn");
                    totalstraight = jo.getString("totalstraight");
                    totalrumble = jo.getString("totalrumble");
                    totalamount = jo.getString("totalamount");
                }

                JSONArray bets = json.getJSONArray("bet_entries");
                if (bets.length() > 0) {
                    // Straight and rumble rows have separate counters. Because is_straight is
                    // fixed for the instance, only one counter advances. Each counter is
                    // incremented before its row is built, so CharNumber receives a zero-based
                    // index.
                    int cnt = 0;
                    int cnt2 = 0;
                    String entries = "";
                    for (int c = 0; c < bets.length(); c++) {
                        JSONObject jo2 = bets.getJSONObject(c);
                        String combination = jo2.getString("combination");
                        double st = jo2.getDouble("straight");
                        double rmbl = jo2.getDouble("rumble");
                        // Any sold-out value other than the exact string "0" marks the bet as sold
                        // out, including an empty string.
                        boolean is_sostraight = jo2.getString("soldout_straight").equals("0")?false:true;
                        boolean is_sorumble = jo2.getString("soldout_rumble").equals("0")?false:true;
                        // This is computed for every entry, but its size is printed only in rumble
                        // rows, as the "x" multiplier.
                        ArrayList rumbles = text_formatting.Rumble3Digit(combination);

                        if (is_straight) {
                            // A sold-out straight bet gets an S/OUT row whatever its amount.
                            // Otherwise only a positive straight amount produces a row. Example:
                            // straight amounts 5, 0 and then a sold-out bet give two rows labelled
                            // with indexes 0 and 1, because the zero bet is skipped and does not
                            // advance cnt.
                            if (is_sostraight) {
                                cnt++;
                                // Dashes are stripped from the combination before display, and the
                                // third cell stays empty in straight rows.
                                entries += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_medium'></td><td align='right' width='50%' class='font_euro size_medium'>S/OUT" + "</td></tr>";
                            } else {
                                if (st > 0) {
                                    cnt++;
                                    entries += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_medium'></td><td align='right' width='50%' class='font_euro size_medium'>P" + text_formatting.FormatCurrency(st) + "</td></tr>";
                                }
                            }
                        }

                        // Rumble rows follow the same rules as straight rows, but use cnt2 and the
                        // rumble amount. They also put the Rumble3Digit result count in the third
                        // cell.
                        if (!is_straight) {
                            if (is_sorumble) {
                                cnt2++;
                                entries += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt2 - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_small'>x" + rumbles.size() + "</td><td align='right' width='50%' class='font_euro size_medium'>" + "S/OUT" + "</td></tr>";
                            } else {
                                if (rmbl > 0) {
                                    cnt2++;
                                    entries += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt2 - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_small'>x" + rumbles.size() + "</td><td align='right' width='50%' class='font_euro size_medium'>P" + text_formatting.FormatCurrency(rmbl) + "</td></tr>";
                                }
                            }
                        }
                    }
                    this.bet_entries = entries;
                }
            } else {
                this.bet_entries = "";
            }
        } catch(JSONException e) {
            // The error is logged under the tag ticket_print_lotto and not rethrown. The object is
            // therefore still created, with only the fields assigned before the failure.
            Log.e("ticket_print_lotto", e.getMessage());
        }
    }
}
