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
    public String bet_entries;

    /**
     * Fills the ticket header from "bet_ticket" and builds an HTML table of entries from
     * "bet_entries". When cv is true, rows show straight bets, and when it is false they show
     * rumble bets. On a JSONException the error is logged and any field not yet assigned stays
     * null.
     */
    public ModelTicketLotto(JSONObject Obj, boolean cv) {
        try {
            JSONArray joni = Obj.getJSONArray("bet_ticket");
            if (joni.length() > 0) {
                // Each element overwrites every header field, so the last element of "bet_ticket"
                // wins.
                for (int h = 0; h < joni.length(); h++) {
                    JSONObject jo = joni.getJSONObject(h);

                    gamelogo    = jo.getString("gamelogo");
                    transactionno = jo.getString("transactionno");
                    referenceno = jo.getString("referenceno");
                    tellerid = jo.getString("userid");
                    tellername = jo.getString("fullname");
                    mobilenumber = jo.getString("mobilenumber");
                    terminalno = jo.getString("terminalno").toLowerCase();
                    gameid = jo.getString("gameid");
                    gamename = jo.getString("gamename");
                    datedraw = jo.getString("datedrawlotto");
                    dateprinted = jo.getString("dateprintedlotto");
                    timeprinted = jo.getString("timeprinted");
                    // A fixed " 07:40" time is appended to the start date string.
                    datestart = jo.getString("datestartlotto") + " 07:40";
                    drawtime = jo.getString("cutofflotto");
                    totaltrn = jo.getString("totaltrn");
                    totalstraight = jo.getString("totalstraight");
                    totalrumble = jo.getString("totalrumble");
                    totalamount = jo.getString("totalamount");
                }

                JSONArray joni2 = Obj.getJSONArray("bet_entries");
                if (joni2.length() > 0) {
                    // The two counters number only the rows actually emitted, so skipped entries
                    // leave no gaps.
                    int cnt = 0;
                    int cnt2 = 0;
                    String kyee = "";
                    for (int c = 0; c < joni2.length(); c++) {
                        JSONObject jo2 = joni2.getJSONObject(c);
                        String ka = jo2.getString("combination");
                        double st = jo2.getDouble("straight");
                        double rmbl = jo2.getDouble("rumble");
                        // Any value other than "0" counts as sold out.
                        boolean stsalebool = jo2.getString("soldout_straight").equals("0")?false:true;
                        boolean salebool = jo2.getString("soldout_rumble").equals("0")?false:true;
                        // The size of this list is printed after "x" in rumble rows.
                        ArrayList al = text_formatting.Rumble3Digit(ka);

                        if (cv) {
                            // Sold-out entries always get an S/OUT row. Unsold entries get a row
                            // only when the amount is above zero.
                            if (stsalebool) {
                                cnt++;
                                // Dashes are stripped from the combination, so "1-2-3" prints as
                                // "123".
                                kyee += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + ka.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_medium'></td><td align='right' width='50%' class='font_euro size_medium'>S/OUT" + "</td></tr>";
                            } else {
                                if (st > 0) {
                                    cnt++;
                                    kyee += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + ka.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_medium'></td><td align='right' width='50%' class='font_euro size_medium'>P" + text_formatting.FormatCurrency(st) + "</td></tr>";
                                }
                            }
                        }

                        if (!cv) {
                            if (salebool) {
                                cnt2++;
                                kyee += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt2 - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + ka.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_small'>x" + al.size() + "</td><td align='right' width='50%' class='font_euro size_medium'>" + "S/OUT" + "</td></tr>";
                            } else {
                                if (rmbl > 0) {
                                    cnt2++;
                                    kyee += "<tr><td width='10%' class='align-left font_euro size_medium'>" + text_formatting.CharNumber(cnt2 - 1) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + ka.replace("-", "") + "</b></td><td width='20%' class='align-right font_euro size_small'>x" + al.size() + "</td><td align='right' width='50%' class='font_euro size_medium'>P" + text_formatting.FormatCurrency(rmbl) + "</td></tr>";
                                }
                            }
                        }
                    }
                    // The table is assigned only when "bet_entries" is non-empty. With an empty
                    // array, bet_entries stays null.
                    this.bet_entries = kyee;
                }
            } else {
                // When "bet_ticket" is empty, "bet_entries" is never read.
                this.bet_entries = "";
            }
        } catch(JSONException e) {
            Log.e("ticket_print_lotto", e.getMessage());
        }
    }
}
