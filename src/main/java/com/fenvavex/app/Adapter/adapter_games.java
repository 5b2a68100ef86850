/*
 * Shows one tappable game banner per cursor row, loading each image with Picasso from the row's
 * banner_url. The mode string fixed in the constructor decides what a tap does. With "play", a tap
 * opens the Play fragment for that row's gameid. With "result", it goes back to Home, and any
 * other mode leaves the tap with no effect. changeCursor only defers to the base class.
 */
package com.fenvavex.app.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Home.Play;
import com.fenvavex.app.R;
import com.squareup.picasso.Picasso;

public class adapter_games extends CursorAdapter {

    LinearLayout lv;
    ImageView iv_banner;
    String mode;
    SQLiteDatabase db;
    /**
     * mode is compared with equals inside the click handler, so a non-null value is expected here.
     */
    public adapter_games(Context context, Cursor cursor, String mode) {
        super(context, cursor, 0);
        this.mode = mode;
    }

    SQLDatabase.FeedReaderDbHelper Database;
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_games, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        db.close();

        lv = view.findViewById(R.id.lv);
        lv.setBackground(null);

        // gameid is final so the click lambda captures this row's id; each bind sets a new
        // listener, so a reused banner always opens the game it currently shows.
        final String gameid = CursorString(cursor, "gameid");
        String bannerurl = CursorString(cursor, "banner_url");

        iv_banner = view.findViewById(R.id.iv_banner);
        iv_banner.setOnClickListener(v->{
            if (mode.equals("play")){

                MainModule.SoundFX("page_play");
                MainModule.ForwardFragment(context, new Play(context, gameid));


            }else if (mode.equals("result")){

                MainModule.SoundFX("btn_click");
                MainModule.ForwardFragment(context, new Home(context));


            }
        });


        // URLs of 5 characters or fewer are not loaded, and bannerurl must not be null. A reused
        // row is cleared so it does not keep the banner of the game it showed before.
        if (bannerurl.length() > 5){
            Picasso.get().load(bannerurl).into(iv_banner);
        }else{
            Picasso.get().cancelRequest(iv_banner);
            iv_banner.setImageDrawable(null);
        }

    }

    /**
     * Reads the named column at the cursor's current position and throws IllegalArgumentException
     * if the column is absent.
     */
    public String CursorString(Cursor cursor, String columnName){
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }


    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);}
}
