/*
 * Lists pending bets from a cursor, one row per combination, with its straight, rumble and total
 * amounts formatted as numbers. A row whose combination is "TOTAL" is styled as a summary and has
 * no delete icon. Tapping delete plays a click sound and passes the row's _id and combination to
 * the listener given through the static setListener. setListener must therefore be called before
 * any delete tap can be handled.
 */
package com.fenvavex.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavex.app.Interface.interface_temp_bet;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;

public class adapter_temp_bet extends CursorAdapter {

    /**
     * Static, so one listener serves every instance of this adapter, and the last setListener call
     * replaces any earlier one.
     */
    static interface_temp_bet interfaceTempBet;
    Context context;

    public adapter_temp_bet(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.context = context;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_temp_bet, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final LinearLayout lv;
        TextView tvCombination, tvStraight, tvRumble,tvTotal;
        ImageView ivDelete;

        lv = view.findViewById(R.id.layout_holder);
        tvCombination = view.findViewById(R.id.tv_combination);
        tvStraight = view.findViewById(R.id.tv_straight);
        tvRumble = view.findViewById(R.id.tv_rumble);
        tvTotal = view.findViewById(R.id.tv_total);
        ivDelete = view.findViewById(R.id.iv_delete);

        // Background and delete visibility are set in both branches so a reused view drops the
        // summary styling when it is bound to an ordinary bet.
        if (CursorString(cursor,"combination").equals("TOTAL")){
            lv.setBackgroundResource(R.drawable.container_rounded);
            ivDelete.setVisibility(View.GONE);
        }else{
            lv.setBackground(null);
            ivDelete.setVisibility(View.VISIBLE);
        }

        // The row id is kept in the view's tag because the cursor will have moved to other rows by
        // the time the icon is tapped.
        ivDelete.setTag(CursorString(cursor, "_id"));
        tvCombination.setText(CursorString(cursor,"combination"));
        tvStraight.setText(text_formatting.FormatNumber(CursorString(cursor,"straight")));
        tvRumble.setText(text_formatting.FormatNumber(CursorString(cursor,"rumble")));
        tvTotal.setText(text_formatting.FormatNumber(CursorString(cursor,"total")));

        ivDelete.setOnClickListener(v->{
            MainModule.SoundFX("btn_click");

            // Tag and combination text are read at tap time from the views, which hold the values
            // of the row as last bound.
            interfaceTempBet.DeleteTempBet(ivDelete.getTag().toString(), tvCombination.getText().toString());
        });

    }

    public String CursorString(Cursor cursor, String columnName){
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }


    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);}

    /**
     * Sets the shared listener used by every adapter_temp_bet delete handler.
     */
    public static void setListener(interface_temp_bet interfaceTempBet) {
        adapter_temp_bet.interfaceTempBet = interfaceTempBet;
    }
}
