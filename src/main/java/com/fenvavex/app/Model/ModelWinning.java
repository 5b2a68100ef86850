/*
 * Turns a server JSON object into display fields for a winning ticket. It reads the
 * "winning_ticket" array, copies its values into the public strings and the claimed flag, and
 * builds a draw label. For example, draw "2PM" gives "@ <date_draw> 2PM DRAW", and an empty
 * customer adds a "Customer Walk-in" line first.
 */
package com.fenvavex.app.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelWinning {
    public String transactionno, customer, details, draw, totalwinning;
    public boolean claimed;

    public ModelWinning(JSONObject wjObject) {
        try {
            JSONArray wjsonArray = wjObject.getJSONArray("winning_ticket");
            if (wjsonArray.length() > 0) {
                // Each element overwrites the same fields, so the object ends up holding the last
                // ticket. An empty array leaves the strings null and claimed false.
                for (int j = 0; j < wjsonArray.length(); j++) {
                    JSONObject wjsonObject = wjsonArray.getJSONObject(j);
                    transactionno = wjsonObject.getString("transactionno");
                    customer = wjsonObject.getString("customer");
                    draw = "@ " + wjsonObject.getString("date_draw") + " " + wjsonObject.getString("draw") + " DRAW";
                    details = draw;
                    if (customer.length() == 0) {
                        details = "Customer Walk-in " + "\n" + draw;
                    }
                    totalwinning = wjsonObject.getString("total");
                    claimed = wjsonObject.getBoolean("claimed");
                }
            }
        } catch (JSONException e) {
            // A missing key stops parsing here. Fields already set keep their values and the rest
            // stay at their defaults.
            e.printStackTrace();
        }
    }
}
