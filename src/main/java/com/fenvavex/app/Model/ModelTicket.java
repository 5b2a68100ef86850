/*
 * Builds a printable ticket from a server JSON response: the "bet_ticket" array fills the public
 * header fields, and the "bet_entries" array becomes HTML table rows joined into one string. The
 * gamecode argument decides two things: which date and time keys the header reads, and how each
 * bet row is laid out. For two codes it also decides where a TOTAL row goes. is_escpos only
 * changes the return-bet rows of the std, pgc, llc and jan8 layouts, dropping their red styling
 * when true. All parsing happens in the constructor, so afterwards the object is just a holder
 * read through its fields.
 */
package com.fenvavex.app.Model;

import android.util.Log;

import com.fenvavex.app.Libraries.Others.text_formatting;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and is written only by the constructor; a field that the chosen game
 * code's branch never assigns keeps its default of null (or 0 for winamount).
 */
public class ModelTicket {
    public String gamelogo;
    public String transactionno;
    public String appreference;
    public String referenceno;
    public String tellerid;
    public String tellername;
    public String mobilenumber;
    public String terminalno;
    public String gameid;
    public String gamename;
    /**
     * Parsed from the string value of "winamount"; it is the multiplier behind the Win amounts
     * printed for jya, opg and fga straight bets and for fga rumble bets.
     */
    public double winamount;
    public String booth_code;
    public String agent_code;
    public String trn_type;
    public String trn_draw;
    /**
     * The date and time fields below come from different keys depending on the game code, and some
     * codes skip some of them; for example, bhl leaves datedraw null and lmt leaves timeprinted
     * null.
     */
    public String datedraw;
    public String dateprinted;
    public String timeprinted;
    public String drawtime;
    /**
     * Set only for bms, bms3 and cgc, as double the received sequence: "1" gives "2", "2" gives
     * "4", "3" gives "6". Any other value leaves it null.
     */
    public String draw_sequence;
    /**
     * draw_month and draw_day are filled only for cgc, from the "date_draw4" value.
     */
    public String draw_month;
    public String draw_day;
    /**
     * Set only for lotto, as the received start date with " 07:40" appended.
     */
    public String datestart;
    public String totaltrn;
    public String totalamount;
    public String municipal;
    public String barangay;
    /**
     * Concatenated HTML rows. It is "" when "bet_ticket" is empty, and stays null when
     * "bet_entries" is empty or a JSONException is thrown before it is assigned.
     */
    public String bet_entries;
    /**
     * Holds a TOTAL row only for jan8 and is "" for every other code once entries are built; it
     * stays null whenever bet_entries is left null or set to "" by the empty-ticket branch.
     */
    public String bet_totals;

    // divide header & bets to use in PRINT
    public ModelTicket(JSONObject result, String gamecode, boolean is_escpos){

        // entries and totals accumulate markup across every bet; straight_total and rumble_total
        // are carried over from the header loop into the TOTAL rows.
        String entries = "";
        String totals = "";
        String straight_total = "";
        String rumble_total = "";
        // These are rewritten for each bet, so during row building they always hold the current
        // entry's return amounts.
        double return_straight = 0;
        double return_rumble = 0;

        try{
            // declare jsonarray to store overall ticket
            JSONArray ticket = result.getJSONArray("bet_ticket");

            // An empty header array skips bet parsing entirely and sets bet_entries to "".
            if (ticket.length() > 0){
                // Each element overwrites the same fields, so with several header objects the
                // values of the last one are the ones kept.
                for (int i = 0; i < ticket.length(); i++){
                    JSONObject objects = ticket.getJSONObject(i);
                    gamelogo = objects.getString("gamelogo");
                    transactionno = objects.getString("transactionno");
                    appreference = objects.getString("appreference");
                    referenceno = objects.getString("referenceno");
                    tellerid = objects.getString("userid");
                    tellername = objects.getString("fullname");
                    mobilenumber = objects.getString("mobilenumber");
                    // Lower-cased so the stored terminal number does not depend on the case the
                    // server sends.
                    terminalno =  objects.getString("terminalno").toLowerCase();
                    gameid = objects.getString("gameid");
                    gamename = objects.getString("gamename");
                    // Read as a string and parsed; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch below does not handle,
                    // so it leaves the constructor.
                    winamount = Double.parseDouble(objects.getString("winamount"));
                    booth_code = objects.getString("booth_code");
                    agent_code = objects.getString("agent_code");
                    trn_type = objects.getString("trn_type");
                    trn_draw = objects.getString("trn_draw");

                    // The chain is an exact, case-sensitive string match; a code matching no
                    // branch here leaves all date and time fields null but still reads the shared
                    // fields after the chain.
                    if (gamecode.equals("std")){
                        datedraw = objects.getString("date_draw");
                        dateprinted = objects.getString("dateprinted");
                        timeprinted = objects.getString("timeprinted");
                        drawtime = objects.getString("draw");
                    }else if(gamecode.equals("pgc")){
                        datedraw = objects.getString("date_draw2");
                        dateprinted = objects.getString("dateprinted2");
                        timeprinted = objects.getString("timeprinted2");
                        drawtime = objects.getString("draw");
                    }else if(gamecode.equals("jya") || gamecode.equals("fga")){
                        datedraw = objects.getString("date_draw3");
                        dateprinted = objects.getString("dateprinted3");
                        timeprinted = objects.getString("timeprinted3");
                        drawtime = objects.getString("draw");
                    }else if(gamecode.equals("bms")){
                        datedraw = objects.getString("date_draw4");
                        dateprinted = objects.getString("dateprinted3");
                        // Spaces are removed from the printed time for bms.
                        timeprinted = objects.getString("timeprinted").replace(" ","");
                        drawtime = objects.getString("draw");
                        // Sequence values 1 to 3 map to 2, 4 and 6; any other value leaves
                        // draw_sequence unchanged.
                        if(objects.getString("draw_sequence").equals("1")){
                            draw_sequence = "2";
                        }else if(objects.getString("draw_sequence").equals("2")){
                            draw_sequence = "4";
                        }else if(objects.getString("draw_sequence").equals("3")){
                            draw_sequence = "6";
                        }
                    }else if(gamecode.equals("bms3")){
                        datedraw = objects.getString("date_draw4");
                        dateprinted = objects.getString("dateprinted3");
                        // Removes spaces and both AM and PM from the printed time.
                        timeprinted = objects.getString("timeprinted").replace(" ","").replace("PM","").replace("AM","");
                        // The draw value is rebuilt with a leading zero; for example, "5PM"
                        // becomes "05:00PM".
                        drawtime = "0" + objects.getString("draw").replace("PM",":00") + "PM";
                        if(objects.getString("draw_sequence").equals("1")){
                            draw_sequence = "2";
                        }else if(objects.getString("draw_sequence").equals("2")){
                            draw_sequence = "4";
                        }else if(objects.getString("draw_sequence").equals("3")){
                            draw_sequence = "6";
                        }
                    }else if(gamecode.equals("htg")){
                        datedraw = objects.getString("date_draw2");
                        dateprinted = objects.getString("dateprinted2");
                        timeprinted = objects.getString("timeprinted4");
                        drawtime = objects.getString("draw");
                    }else if(gamecode.equals("bhl")){
                        try{
                            // Reformats "dateprinted3" from MM/dd/yyyy into a month abbreviation
                            // and day joined by a dash. If parsing fails, the trace is printed and
                            // dateprinted stays unset, but drawtime and timeprinted are still
                            // assigned.
                            DateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
                            dateprinted = new SimpleDateFormat("MMM-dd").format(sourceFormat.parse(objects.getString("dateprinted3")).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // For example, "5PM" becomes "05:00 PM". bhl adds a space before PM,
                        // unlike bms3.
                        drawtime = "0" + objects.getString("draw").replace("PM", ":00") + " PM";
                        timeprinted = objects.getString("timeprinted6");
                    }else if(gamecode.equals("amg")){
                        datedraw = objects.getString("date_draw2");
                        dateprinted = objects.getString("dateprinted2");
                        timeprinted = objects.getString("timeprinted5");
                        // For example, "9PM" becomes "9:00 PM"; no leading zero is added here.
                        drawtime = objects.getString("draw").replace("PM",":00")  + " PM";
                    }else if(gamecode.equals("llc")){
                        datedraw = objects.getString("date_draw2");
                        drawtime = objects.getString("draw");
                        dateprinted = objects.getString("dateprinted2");
                        timeprinted = objects.getString("timeprinted2");
                        drawtime = objects.getString("draw");
                    }else if(gamecode.equals("cgc")){
                        try{
                            SimpleDateFormat sdf_ori = new SimpleDateFormat("MM-dd-yyyy");
                            SimpleDateFormat sdf_month = new SimpleDateFormat("MMM");
                            SimpleDateFormat sdf_day = new SimpleDateFormat("d");
                            // "date_draw4" is parsed as MM-dd-yyyy. The month goes out as its
                            // abbreviation and the day as a number without padding, so day 5
                            // becomes "5". On a ParseException both stay null, and the remaining
                            // cgc fields below are still filled.
                            Date result_date = sdf_ori.parse(objects.getString("date_draw4"));
                            draw_month = sdf_month.format(result_date.getTime());
                            draw_day = String.valueOf((Integer.parseInt(sdf_day.format(result_date.getTime()))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        datedraw = objects.getString("date_draw2");
                        drawtime = objects.getString("draw").replace("PM",":00")  + " PM";
                        dateprinted = objects.getString("dateprinted3");
                        timeprinted = objects.getString("timeprinted3");

                        if(objects.getString("draw_sequence").equals("1")){
                            draw_sequence = "2";
                        }else if(objects.getString("draw_sequence").equals("2")){
                            draw_sequence = "4";
                        }else if(objects.getString("draw_sequence").equals("3")){
                            draw_sequence = "6";
                        }
                    }else if(gamecode.equals("lmt")){
                        datedraw = objects.getString("date_draw5");
                        dateprinted = objects.getString("dateprinted4");
                        // The draw time is picked from the sequence: 1 gives "14:00", 2 gives
                        // "17:00", 3 gives "21:00"; any other sequence leaves drawtime null.
                        if(objects.getString("draw_sequence").equals("1")){
                            drawtime = "14:00";
                        }else if(objects.getString("draw_sequence").equals("2")){
                            drawtime = "17:00";
                        }else if(objects.getString("draw_sequence").equals("3")){
                            drawtime = "21:00";
                        }
                    }else if(gamecode.equals("jan8")){
                        datedraw = objects.getString("date_draw2");
                        drawtime = objects.getString("draw");
                        dateprinted = objects.getString("dateprinted2");
                        timeprinted = objects.getString("timeprinted3").replace(" ","");
                    }else if(gamecode.equals("opg")){
                        datedraw = objects.getString("date_draw3");
                        drawtime = objects.getString("draw").replace("PM",":00")  + " PM";
                        dateprinted = objects.getString("dateprinted3");
                        timeprinted = objects.getString("timeprinted6");
                    }else if(gamecode.equals("lotto")){
                        datedraw = objects.getString("datedrawlotto");
                        dateprinted = objects.getString("dateprintedlotto");
                        // The literal time " 07:40" is appended to the lotto start date.
                        datestart = objects.getString("datestartlotto") + " 07:40";
                        timeprinted = objects.getString("timeprinted");
                        drawtime = objects.getString("cutofflotto");
                    }

                    // These keys are read for every game code, so a response missing any of them
                    // throws JSONException and ends parsing with bet_entries still null.
                    totaltrn = objects.getString("totaltrn");
                    totalamount = objects.getString("totalamount");
                    municipal = objects.getString("municipal");
                    barangay = objects.getString("barangay");
                    // Kept as raw strings and formatted only when the std or jan8 TOTAL row is
                    // built.
                    straight_total = objects.getString("totalstraight");
                    rumble_total = objects.getString("totalrumble");
                }

                // Read only after a non-empty header array; an empty bets array leaves bet_entries
                // and bet_totals null.
                JSONArray bets = result.getJSONArray("bet_entries");
                if (bets.length() > 0) {
                    // Cast to char for the lmt row label, so 65 gives 'A', then 'B', and so on.
                    int alpha_id = 65;
                    // Shared row counter for htg, bhl and lotto; each code increments it on its
                    // own rules.
                    int number_id = 0;
                    for (int i = 0; i < bets.length(); i++) {
                        JSONObject data = bets.getJSONObject(i);

                        String combination = data.getString("combination");
                        // Straight and rumble stakes are read as doubles, and a zero stake often
                        // means the row is skipped.
                        double temp_straight = data.getDouble("straight");
                        double temp_rumble = data.getDouble("rumble");
                        return_straight = data.getDouble("return_straight");
                        return_rumble = data.getDouble("return_rumble");
                        boolean is_sostraight, is_sorumble;
                        // The sold-out flags may come as "0"/"1" strings or as JSON booleans. The
                        // string test looks only at soldout_straight and assumes soldout_rumble
                        // uses the same form.
                        if (data.getString("soldout_straight").equals("0") || data.getString("soldout_straight").equals("1")) {
                            is_sostraight = !data.getString("soldout_straight").equals("0");
                            is_sorumble = !data.getString("soldout_rumble").equals("0");
                        } else {
                            is_sostraight = data.getBoolean("soldout_straight");
                            is_sorumble = data.getBoolean("soldout_rumble");
                        }

                        // Sum of both stakes; it is shown as the lmt Price and the jya amount.
                        double total = temp_straight + temp_rumble; //gekombina ang straight/rumble

                        // When both sides are sold out, the row shows dashes and S-OUT; otherwise
                        // each sold-out side shows S-OUT and the row status is OK.
                        if (gamecode.equals("std") || gamecode.equals("pgc")) {
                            if (is_sostraight && is_sorumble) {
                                entries += "<tr><td>" + combination + "</td><td>-</td><td>-</td><td>S-OUT</td></tr>";
                            } else {
                                entries += "<tr><td>" + combination + "</td><td>" + ((is_sostraight) ? "S-OUT" : text_formatting.FormatNumber(temp_straight)) + "</td><td>" +
                                        ((is_sorumble) ? "S-OUT" : text_formatting.FormatNumber(temp_rumble)) + "</td><td>OK</td></tr>";

                                // for return bets
                                if (return_straight > 0 || return_rumble > 0) {
                                    // The ESC/POS form of the return row has the same cells
                                    // without the red color styles.
                                    if (is_escpos) {
                                        entries += "<tr><td></td><td>" + ((return_straight > 0) ? text_formatting.FormatNumber(return_straight) : "") + "</td>" +
                                                "<td>" + ((return_rumble > 0) ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td>Return</td></tr>";
                                    } else {
                                        entries += "<tr><td></td><td style='color: red'>" + ((return_straight > 0) ? text_formatting.FormatNumber(return_straight) : "") + "</td>" +
                                                "<td style='color: red'>" + ((return_rumble > 0) ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td style='color: red'>Return</td></tr>";
                                    }
                                }
                            }
                        } else if (gamecode.equals("lmt")) {
                            // Entries with no stake print nothing, but alpha_id still advances
                            // below, so a skipped first entry makes the next row 'B'. "[trn_type]"
                            // and "[combi_font]" are left as literal tokens; nothing in this
                            // constructor replaces them.
                            if (temp_straight > 0 || temp_rumble > 0) {
                                entries += "<tr><td align='left' style='padding: 5px 0; line-height: 1.2;'>" + "[trn_type]" + "<br>" + (char) alpha_id +
                                        "</td><td align='right' style='padding: 5px 0; vertical-align: text-top;'><span style='font-size: [combi_font];'><b>" + combination.replace("-", "&nbsp; &nbsp; &nbsp;&nbsp;") + "</b></span>" +
                                        "<br><br>Price: &#8369;" + text_formatting.FormatCurrency(total) + "</td></tr> ";
                            }
                            alpha_id++;
                        } else if (gamecode.equals("llc")) {
                            if (is_sostraight && is_sorumble) {
                                entries += "<tr><td>" + combination + "</td><td>-</td><td>-</td><td>S-OUT</td></tr>";
                            } else {
                                // Same as std, except a zero stake on a side that is not sold out
                                // prints "-" instead of a formatted number.
                                entries += "<tr><td>" + combination + "</td><td>" + ((is_sostraight) ? "S-OUT" : ((temp_straight == 0) ? "-" : text_formatting.FormatNumber(temp_straight))) + "</td><td>" +
                                        ((is_sorumble) ? "S-OUT" : ((temp_rumble == 0) ? "-" : text_formatting.FormatNumber(temp_rumble))) + "</td><td>OK</td></tr>";

                                // for return bets
                                if (return_straight > 0 || return_rumble > 0) {
                                    if (is_escpos) {
                                        entries += "<tr><td></td><td>" + ((return_straight > 0) ? text_formatting.FormatNumber(return_straight) : "") + "</td>" +
                                                "<td>" + ((return_rumble > 0) ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td>Return</td></tr>";
                                    } else {
                                        entries += "<tr><td></td><td style='color: red'>" + ((return_straight > 0) ? text_formatting.FormatNumber(return_straight) : "") + "</td>" +
                                                "<td style='color: red'>" + ((return_rumble > 0) ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td style='color: red'>Return</td></tr>";
                                    }
                                }
                            }
                        } else if (gamecode.equals("jan8")) {
                            if (is_sostraight && is_sorumble) {
                                entries += "<tr><td class='pd-3' width='25%'>" + combination + "</td><td width='25%'>-</td><td width='25%'>-</td><td width='25%'>S-OUT</td></tr>";
                            } else {
                                entries += "<tr><td class='pd-3' width='25%'>" + combination + "</td><td width='25%'>" + ((is_sostraight) ? "S-OUT" : text_formatting.FormatNumber(temp_straight)) + "</td><td width='25%'>" +
                                        ((is_sorumble) ? "S-OUT" : text_formatting.FormatNumber(temp_rumble)) + "</td><td width='25%'>OK</td></tr>";

                                // for return bets
                                if (return_straight > 0 || return_rumble > 0) {
                                    if (is_escpos) {
                                        entries += "<tr><td class='pd-3' width='25%'></td><td width='25%'>" + ((return_straight > 0) ? text_formatting.FormatNumber(return_straight) : "") + "</td>" +
                                                "<td width='25%'>" + ((return_rumble > 0) ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td width='25%'>Return</td></tr>";
                                    } else {
                                        entries += "<tr><td class='pd-3' width='25%'></td><td style='color: red' width='25%' width='25%'>" + ((return_straight > 0) ? text_formatting.FormatNumber(return_straight) : "") + "</td>" +
                                                "<td style='color: red' width='25%'>" + ((return_rumble > 0) ? text_formatting.FormatNumber(return_rumble) : "") + "</td><td style='color: red' width='25%'>Return</td></tr>";
                                    }
                                }
                            }
                        } else if (gamecode.equals("jya")) {
                            // The win shown uses only the straight stake, while the amount column
                            // shows the combined total.
                            double win_straight = temp_straight * winamount; //magdugang og win
                            entries += "<tr><td align='left'>" + drawtime + gameid + "</td><td>" + combination.replace("-", "") + "</td>" +
                                    "<td>" + text_formatting.FormatInteger(total) + "</td><td align='left'>" + text_formatting.FormatInteger(win_straight) + "</td></tr>";
                        } else if (gamecode.equals("opg")) {
                            if (temp_straight > 0) {
                                double win_straight = winamount * temp_straight;
                                entries += "<tr><td align='left'>Bet: " + combination.replace("-", "") + " &nbsp;&nbsp; Type: Target<br>Amt: " + text_formatting.FormatNumber(temp_straight) + " &nbsp;&nbsp; Win: " + text_formatting.FormatNumber(win_straight) + "</td></tr> <tr><td align='left'>____________________*</td></tr>";
                            }

                            if (temp_rumble > 0) {
                                // Rumble rows use the size of the list Rumble3Digit returns for
                                // the combination.
                                ArrayList<String> rumbles = text_formatting.Rumble3Digit(combination);
                                // The rumble win multiplier is 450 when the list has 3 items and
                                // 500 otherwise, instead of winamount.
                                int base_amt = (rumbles.size() == 3) ? 450 : 500; //amount ng pang rumble depende sa digit
                                double print_rumble = (temp_rumble / rumbles.size()); //paghimo og rambol

                                // Example: a rumble stake of 30 over a 3-item list gives 10 per
                                // item, and 10 × 450 gives a Win of 4500.
                                double win_rumble = print_rumble * base_amt; //magdugang og win sa rumble
                                String rumbled = "";

                                for (int index = 0; index < rumbles.size(); index++) {
                                    rumbled = rumbled + rumbles.get(index).replace("-", "") + ", ";
                                }

                                // Every item is followed by ", ", so the substring drops the last
                                // two characters; "123, 132, " prints as "123, 132".
                                entries += "<tr><td align='left'>Bet: " + combination.replace("-", "") + " &nbsp;&nbsp; Type: Rambol" + "<br>" +
                                        "<span style='font-size: [combi_font];'>" + rumbled.substring(0, rumbled.length() - 2) +
                                        "</span><br>Amt: " + text_formatting.FormatNumber(temp_rumble) + " &nbsp;&nbsp; Win: " + text_formatting.FormatNumber(win_rumble) + "</td></tr> <tr><td align='left'>____________________*</td></tr>";
                            }
                        } else if (gamecode.equals("fga")) {
                            ArrayList<String> rumbles = text_formatting.Rumble3Digit(combination);

                            double win_straight = temp_straight * winamount; // magdugang og win
                            // The stake is spread over the list and multiplied by winamount; a
                            // stake of 6 over 6 items with winamount 500 gives 500.
                            double win_rumble = (temp_rumble / rumbles.size()) * winamount;

                            if (temp_straight > 0) {
                                // Straight Bets
                                entries += "<tr><td align='left'>" + drawtime + "S3" + "</td><td>" + combination.replace("-", "") + "</td>" +
                                        "<td>" + text_formatting.FormatInteger(temp_straight) + "</td><td align='left'>" + text_formatting.FormatInteger(win_straight) + "</td></tr>";
                            }

                            if (temp_rumble > 0) {
                                // Rumble Bets
                                entries += "<tr><td align='left'>" + drawtime + "S3r" + "</td><td>" + combination.replace("-", "") + "</td>" +
                                        "<td>" + text_formatting.FormatInteger(temp_rumble) + "</td><td align='left'>" + text_formatting.FormatInteger(win_rumble) + "</td></tr>";
                            }
                        } else if (gamecode.equals("bms")) {
                            // The rumble row label carries the list size, such as "R-6comm", while
                            // straight rows always say "T-1comm".
                            ArrayList<String> rumbles = text_formatting.Rumble3Digit(combination);

                            if (temp_straight > 0) {
                                // Straight Bets
                                entries += "<tr><td>" + "3DN" + "</td><td>" + combination.replace("-", "") + "</td>" +
                                        "<td class='align-center'>T-1comm</td><td class='align-center'>" + text_formatting.FormatInteger(temp_straight) + "</td></tr>";
                            }

                            if (temp_rumble > 0) {
                                // Rumble Bets
                                entries += "<tr><td>" + "3DN" + "</td><td>" + combination.replace("-", "") + "</td>" +
                                        "<td class='align-center'>R-" + rumbles.size() + "comm</td><td class='align-center'>" + text_formatting.FormatInteger(temp_rumble) + "</td></tr>";
                            }
                        }else if (gamecode.equals("cgc")) {
                            ArrayList<String> rumbles = text_formatting.Rumble3Digit(combination);

                            if (temp_straight > 0) {
                                // Dashes in the combination are shown as " , " separators; both
                                // rows use three equal-width columns.
                                entries += "<tr><td class=\"align-left\" width=\"33.33%\">" + combination.replace("-", " , ") + "</td>" +
                                        "<td class='align-center' width=\"33.33%\"><b>Target</b></td>" +
                                        "<td class='align-right' width=\"33.33%\"><b>3D&#8369;</b> " + text_formatting.FormatCurrency(temp_straight) +"</td></tr>";
                            }

                            if (temp_rumble > 0) {
                                entries += "<tr><td class=\"align-left\" width=\"33.33%\">" + combination.replace("-", " , ") + "</td>" +
                                        "<td class='align-center' width=\"33.33%\"><b>Ramb-" + rumbles.size() + " Com</b></td>" +
                                        "<td class='align-right' width=\"33.33%\"><b>3D&#8369;</b>" + text_formatting.FormatCurrency(temp_rumble) + "</td></tr>";
                            }
                        } else if (gamecode.equals("bms3")) {
                            ArrayList<String> rumbles = text_formatting.Rumble3Digit(combination);

                            if (temp_straight > 0) {
                                // Straight Bets
                                entries += "<tr><td>" + combination.replace("-","") + "</td>" +
                                        "<td class='align-center'>T-1comm</td><td class='align-center'>" + text_formatting.FormatInteger(temp_straight) + "</td></tr>";
                            }

                            if (temp_rumble > 0) {
                                // Rumble Bets
                                entries += "<tr><td>" + combination.replace("-","") + "</td><td class='align-center'>R-" + rumbles.size() + "comm</td>" +
                                        "<td class='align-center'>" + text_formatting.FormatInteger(temp_rumble) + "</td></tr>";
                            }
                        } else if (gamecode.equals("htg")) {
                            if (temp_straight > 0) {
                                // Straight Bets
                                number_id++;
                                // number_id is incremented before use, so rows are numbered from
                                // 1, and a bet with both stakes takes two numbers.
                                entries += "<tr><td>" + number_id + " " + gameid + "</td><td><font size='4'>" + combination.replace("-", "") + "</font></td>" +
                                        "<td><font size='4'>" + text_formatting.FormatInteger(temp_straight) + "T</font></td></tr>";
                            }

                            if (temp_rumble > 0) {
                                // Rumble Bets
                                number_id++;
                                entries += "<tr><td>" + number_id + " " + gameid + "</td><td><font size='4'>" + combination.replace("-", "") + "</font></td>" +
                                        "<td><font size='4'>" + text_formatting.FormatInteger(temp_rumble) + "R</font></td></tr>";
                            }
                        } else if (gamecode.equals("bhl")) {
                            if (temp_straight > 0) {
                                // Straight Bets
                                number_id++;
                                entries += "<tr><td class='align-left'>&nbsp;&nbsp;STD " + combination.replace("-", " ") + "</td><td>" + text_formatting.FormatCurrency(temp_straight) + "</td></tr>";
                            }

                            if (temp_rumble > 0) {
                                // Rumble Bets
                                number_id++;
                                entries += "<tr><td class='align-left'>&nbsp;&nbsp;RBL " + combination.replace("-", " ") + "</td><td>" + text_formatting.FormatCurrency(temp_rumble) + "</td></tr>";
                            }
                        } else if (gamecode.equals("amg")) {
                            // One row per bet with both stakes, even when either one is zero.
                            entries += "<tr><td align='left'>" + "S3" + "</td><td align='center'>" + combination.replace("-", "") + "</td>" +
                                    "<td align='right'>" + text_formatting.FormatCurrency(temp_straight) + "</td><td align='right'>" + text_formatting.FormatCurrency(temp_rumble) + "</td></tr>";
                        } else if (gamecode.equals("lotto")) {
                            // Lotto rows are labelled through CharNumber(number_id), starting from
                            // 0, and the counter moves on after each printed row.
                            ArrayList<String> rumbles = text_formatting.Rumble3Digit(combination);

                            // A sold-out straight prints an S/OUT row in place of the amount and
                            // still uses up a number.
                            if (is_sostraight) {
                                entries += "<tr><td width='10%' class='font_euro size_medium'>" + (text_formatting.CharNumber(number_id)) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='font_euro size_small align-right'></td><td width='50%' class='font_euro size_medium  align-right'>S/OUT</td></tr>";
                                number_id++;
                            } else {
                                if (temp_straight > 0) {
                                    // Straight Bets
                                    entries += "<tr><td width='10%' class='font_euro size_medium'>" + (text_formatting.CharNumber(number_id)) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='font_euro size_small align-right'></td><td width='50%' class='font_euro size_medium  align-right'>" + text_formatting.FormatCurrency(temp_straight) + "</td></tr>";
                                    number_id++;
                                }
                            }
                            //rumble bet//
                            if (is_sorumble) {
                                entries += "<tr><td width='10%' class='font_euro size_medium'>" + (text_formatting.CharNumber(number_id)) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='font_euro size_small align-right'>x" + rumbles.size() + "</td><td width='50%' class='font_euro size_medium  align-right'>S/OUT</td></tr>";
                            } else {
                                // Example: straight 10 with rumble 0 prints one row labelled by 0,
                                // number_id goes to 1, then continue skips the final increment, so
                                // the next bet starts at 1.
                                if (temp_rumble > 0) {
                                    // Rumble Bets

                                    entries += "<tr><td width='10%' class='font_euro size_medium'>" + (text_formatting.CharNumber(number_id)) + ": </td><td width='15%' class='font_euro size_bold align-center'><b>" + combination.replace("-", "") + "</b></td><td width='20%' class='font_euro size_small align-right'>x" + rumbles.size() + "</td><td width='50%' class='font_euro size_medium  align-right'>" + text_formatting.FormatCurrency(temp_rumble) + "</td></tr>";
                                } else {
                                    // no rumble row, so the counter is not advanced
                                    continue;
                                }
                            }
                            // Reached after a rumble row, whether it shows an amount or S/OUT, so
                            // that row's number is used up.
                            number_id++;
                        }
                    }

                    // For std, the TOTAL row is appended to entries itself; for jan8 it goes in
                    // bet_totals; other codes get no TOTAL row.
                    if (gamecode.equals("std")) {
                        entries += "<tr><td><b>" + "TOTAL" + "</b></td><td><b>" + text_formatting.FormatNumber(straight_total) + "</b></td><td><b>" + text_formatting.FormatNumber(rumble_total) + "</b></td><td></td></tr>";
                    } else if (gamecode.equals("jan8")) {
                        totals = "<tr class='broken-top-line'><td class='pd-top-10' width='25%'>" + "TOTAL" + "</td><td class='pd-top-10' width='25%'>" + text_formatting.FormatNumber(straight_total) + "</td><td class='pd-top-10' width='25%'>" + text_formatting.FormatNumber(rumble_total) + "</td><td class='pd-top-10' width='25%'>&nbsp;</td></tr>";
                    }

                    // Assigned only after every bet has been processed, so a JSONException part
                    // way through leaves bet_entries null rather than partly filled.
                    bet_entries = entries;
                    bet_totals = totals;
                }
            }else{
                // Only bet_entries is set here; bet_totals stays null.
                bet_entries = "";
            }
        }catch(JSONException e){
            // Failures are only logged under the "ticket_print" tag. The object is still built,
            // and fields assigned before the failure keep their values.
            Log.e("ticket_print",e.getMessage());
        }


    }

}
