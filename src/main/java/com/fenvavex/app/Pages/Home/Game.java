/*
 * Lists the games stored in the local SQLite games table through a cursor-backed adapter, or shows
 * an empty-state panel when there are none. The mode string is kept in the arguments bundle so
 * that an instance the system re-creates through the empty constructor still gets it. onAttach
 * reads it back before onCreateView branches on it. Only "play" mode loads data: DisplayGames
 * queries the table and hands the cursor to adapter_games, then NoDataDisplay picks the list or
 * the empty panel and hides the progress bar. The readable database opened in onCreateView is
 * closed again in onDestroyView.
 */
package com.fenvavex.app.Pages.Home;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Adapter.adapter_games;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

public class Game extends Fragment {

    View rootView;
    Context context;
    RelativeLayout mainView;
    TextView tv_welcome;
    LinearLayout result,nodata;
    ListView lvItems;
    ProgressBar reloading;
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    MainModule mod;
    SQLRecords sql;
    Information info;
    SweetAlertDialog pd;
    adapter_games adapterGames;
    LinearLayout btn_profile;
    /**
     * Read from the arguments in onAttach; only "play" triggers a query, while "result" or any
     * other value leaves the inflated layout as it is.
     */
    String mode;

    public Game(){
    }

    /**
     * Besides setting the fields, the mode goes into the arguments, because onAttach overwrites
     * the field from requireArguments(), which throws when no arguments were set.
     */
    public Game(Context context, String mode){
        this.context = context;
        this.mode = mode;
        Bundle args = new Bundle();
        args.putString("mode", mode);
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        mode = requireArguments().getString("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game, container, false);
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);

        btn_profile = rootView.findViewById(R.id.btn_profile);

        tv_welcome = rootView.findViewById(R.id.tv_welcome);
        tv_welcome.setText("Welcome  back \""+Information.globalUsername+"\"!");
        result = rootView.findViewById(R.id.result);
        nodata = rootView.findViewById(R.id.nodata);
        reloading = rootView.findViewById(R.id.reloading);
        lvItems = rootView.findViewById(R.id.lv_result);

        // Clicks are turned off for 1000 ms after a tap, so quick repeated taps push only one
        // profile fragment in that window.
        btn_profile.setOnClickListener(view -> {
            btn_profile.setClickable(false);
            Fragment profile = new profile(context);
            MainModule.BackwardFragment(context, profile);
            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        if(mode.equals("play")){
            DisplayGames();
        }else if(mode.equals("result")){

        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the getReadableDatabase() call in onCreateView, which opens a new helper each
        // time the view is created.
        db.close();
    }

    /**
     * The table check comes first so that rawQuery is never run against a missing table; both the
     * missing-table case and the zero-row case end in the empty panel. The cursor is handed to the
     * adapter together with the mode.
     */
    public void DisplayGames(){
        if(mod.isTableExists(MainModule.globalTableGames)) {
            String selectQuery = "SELECT * FROM " + MainModule.globalTableGames;
            Cursor cursor = db.rawQuery(selectQuery, null);
            adapterGames = new adapter_games(context, cursor,mode);
            lvItems.setAdapter(adapterGames);

            // For example, 3 rows give display=false, showing the list; 0 rows give display=true,
            // showing the empty panel.
            if(cursor.getCount()>0){
                NoDataDisplay(false,nodata,result,reloading,lvItems);
            }else{
                NoDataDisplay(true,nodata,result,reloading,lvItems);
            }
        }else{
            NoDataDisplay(true,nodata,result,reloading,lvItems);
        }
    }

    /**
     * Whatever the flag, the progress bar ends hidden and the result container visible, so the
     * list and the empty panel are the only views that differ between the two cases.
     */
    public void NoDataDisplay(boolean display,LinearLayout nodata,LinearLayout result, ProgressBar pbar,ListView lv){
        if(display){
            nodata.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }else{
            nodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }

        pbar.setVisibility(View.GONE);
        result.setVisibility(View.VISIBLE);
    }

}
