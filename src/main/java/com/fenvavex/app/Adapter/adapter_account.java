/*
 * Fills each row of an account list from a cursor: newView inflates the row layout, and bindView
 * reads the account columns by name and writes them into that row's text views. Because the list
 * reuses row views, bindView looks up every view again and sets every value on each call. Both
 * branches of each visibility choice also set the text, so no value carries over from a previous
 * account. changeCursor passes straight to the base class, which swaps in new data.
 */
package com.fenvavex.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.R;

public class adapter_account extends CursorAdapter {

    /**
     * These view fields are overwritten on every bindView call, so after a bind they point at the
     * views of the most recently bound row only.
     */
    TextView tv_accountnumber, tv_fullname, tv_mobilenumber, tv_commission, tv_last_login;
    LinearLayout lv;
    TextView tv_code, tv_mobile, tv_blocked;
    SQLiteDatabase db;
    public adapter_account(Context context, Cursor cursor) {
        // Flags of 0 mean the base class neither requeries automatically nor registers a content
        // observer on the cursor.
        super(context, cursor, 0);
    }

    MainModule mod;
    SQLDatabase.FeedReaderDbHelper Database;
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_account, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Opens a helper and a readable database on every bind. Nothing in this method reads from
        // db, so it is closed at once.
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        db.close();
        mod = new MainModule(context);

        tv_code = view.findViewById(R.id.code);
        tv_mobile = view.findViewById(R.id.mobile);
        tv_accountnumber = view.findViewById(R.id.txtAccountNumber);
        tv_fullname = view.findViewById(R.id.txtFullname);
        tv_mobilenumber = view.findViewById(R.id.txtMobileNumber);
        tv_commission = view.findViewById(R.id.txtCommission);
        tv_last_login = view.findViewById(R.id.tv_last_login);
        tv_blocked = view.findViewById(R.id.tv_blocked);

        lv = view.findViewById(R.id.lv);
        lv.setBackground(null);

        // Each column is read as a string through CursorString, which throws
        // IllegalArgumentException when the query did not select that column name.
        String userid = CursorString(cursor, "accountid");
        String fullname = CursorString(cursor, "fullname");
        String commissionrate = CursorString(cursor, "commissionrate");
        String mobilenumber = CursorString(cursor, "mobilenumber");
        String lastlogindate = CursorString(cursor, "lastlogindate");
        String datenow = CursorString(cursor, "current_timestamp");
        // parseBoolean gives true only for "true" in any letter case; "1", null or any other text
        // gives false, which keeps the blocked label hidden.
        Boolean blocked = Boolean.parseBoolean(CursorString(cursor, "blocked"));

        tv_code.setText(userid);
        tv_mobile.setText(mobilenumber);

        tv_accountnumber.setText("Account No: "+userid);

        // Names longer than 15 characters are cut down by text_formatting.FirstName, so a
        // 20-character name goes through FirstName while a 12-character name is shown as stored.
        fullname = fullname.length() > 15 ? text_formatting.FirstName(fullname) : fullname;

        tv_fullname.setText(fullname);

        tv_blocked.setVisibility(blocked ? View.VISIBLE : View.GONE);

        if (mobilenumber.length() > 0){
            tv_mobilenumber.setVisibility(View.VISIBLE);
            tv_mobilenumber.setText("Whatsapp: " + mobilenumber);
        }else{
            tv_mobilenumber.setVisibility(View.GONE);
            tv_mobilenumber.setText(""); }

        tv_commission.setText("("+text_formatting.FormatNumber(commissionrate.toString())+"%)");
        // A login date counts as present only when it is longer than 5 characters; an empty or
        // short value shows the never-logged-in text. The elapsed time is measured against the
        // row's own current_timestamp column, not the device clock.
        tv_last_login.setText(lastlogindate.length() > 5 ? "Last login "+text_formatting.CovertTimeToTextAgo(lastlogindate, datenow) : "User never login this account.. ");
        // The same length test picks the gold colour for a dated login and the plain text colour
        // otherwise.
        tv_last_login.setTextColor(ContextCompat.getColor(context,lastlogindate.length() > 5 ? R.color.colorGold : R.color.colorText));

    }

    public String CursorString(Cursor cursor, String columnName){
        // getColumnIndexOrThrow resolves the name on every call; the value comes from the cursor's
        // current position, which the base class sets before each bindView.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);}
}
