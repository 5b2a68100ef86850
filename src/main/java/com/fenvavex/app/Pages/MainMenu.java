/*
 * Drives the app's navigation menu. Setupmenu binds nine LinearLayout buttons from an inflated
 * view and shows or hides them according to Information.globalIsAdmin and
 * MainModule.globalOfflineMode. It also attaches click handlers that swap in a page fragment. Each
 * button has a fixed position from 1 to 9, and the shared static MainModule.globalMainMenuSelected
 * holds the current position, so a handler picks a backward or forward transition by comparing
 * positions. ResetMenuFunction paints the highlight, and the interface_menu callbacks let the
 * profile page reset or re-highlight the menu. Setupmenu must run before any other method, because
 * the others dereference the button fields it assigns.
 */
package com.fenvavex.app.Pages;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.fenvavex.app.Module.MainModule.SoundFX;
import static com.fenvavex.app.Module.MainModule.globalGameID;
import static com.fenvavex.app.Module.MainModule.globalMainMenuSelected;
import static com.fenvavex.app.Module.MainModule.globalOfflineMode;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenvavex.app.Interface.interface_menu;
import com.fenvavex.app.Libraries.Layout.FragmentNumpad;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Admin.admin_remittance_report;
import com.fenvavex.app.Pages.Admin.admin_sales_report;
import com.fenvavex.app.Pages.Admin.admin_top_bets_report;
import com.fenvavex.app.Pages.Admin.admin_winnings_report;
import com.fenvavex.app.Pages.Home.Game;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Home.Play;
import com.fenvavex.app.Pages.Home.Reports;
import com.fenvavex.app.Pages.Home.Ticket;
import com.fenvavex.app.Pages.Home.Transaction;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

public class MainMenu implements interface_menu {

    /**
     * Passed to every helper and fragment created here and to the MainModule transition calls.
     */
    Context context;

    public TextView userid;


    /* menu buttons */
    public LinearLayout home;
    public LinearLayout reports;
    public LinearLayout play;
    public LinearLayout transaction;
    public LinearLayout ticket;
    public LinearLayout sales;
    public LinearLayout top_bets;
    public LinearLayout winnings;
    public LinearLayout remittance;


    /* other */
    MainModule mod;
    SQLRecords sql;
    Information info;
    Play fragmentPlay;

    RequestQueue PostQueue;
    SweetAlertDialog pd;

    /**
     * Stores the context only; no views are bound until Setupmenu runs.
     */
    public MainMenu(Context context){
        this.context = context;
    }

    /**
     * The view must contain all nine button ids. findViewById returns null for a missing id, and
     * the setVisibility calls below would then throw.
     */
    public void Setupmenu(View view){
        mod = new MainModule(context);
        sql = new SQLRecords(context);
        info = new Information(context);

        // The queue is stopped right after creation, so requests added to it are not dispatched
        // until start is called on it.
        PostQueue = Volley.newRequestQueue(context);
        PostQueue.stop();
        // The progress dialog is only constructed here and is not shown.
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);


        home        = view.findViewById(R.id.btn_menu_home);
        reports     = view.findViewById(R.id.btn_menu_reports);
        play        = view.findViewById(R.id.btn_menu_play);
        transaction = view.findViewById(R.id.btn_menu_transaction);
        ticket      = view.findViewById(R.id.btn_menu_ticket);
        sales       = view.findViewById(R.id.btn_menu_sales);
        top_bets    = view.findViewById(R.id.btn_menu_top_bets);
        winnings    = view.findViewById(R.id.btn_menu_winnings);
        remittance  = view.findViewById(R.id.btn_menu_remittance);


         /* visibility according to account types */
        home.setVisibility( MainModule.globalOfflineMode ? GONE : VISIBLE);
        // Example: for a non-admin in offline mode, home, reports and ticket are hidden, while
        // play and transaction stay visible.
        reports.setVisibility( Information.globalIsAdmin || MainModule.globalOfflineMode ? GONE : VISIBLE);
        play.setVisibility( Information.globalIsAdmin ? GONE : VISIBLE);
        transaction.setVisibility( Information.globalIsAdmin ? GONE : VISIBLE);
        ticket.setVisibility( Information.globalIsAdmin || MainModule.globalOfflineMode ? GONE : VISIBLE);

        /* admin menu */
        sales.setVisibility(Information.globalIsAdmin ? VISIBLE : GONE);
        top_bets.setVisibility(Information.globalIsAdmin ? VISIBLE : GONE);
        winnings.setVisibility(Information.globalIsAdmin ? VISIBLE : GONE);
        remittance.setVisibility(Information.globalIsAdmin ? VISIBLE : GONE);

        home.setOnClickListener (v -> {
            Home fragmentHome = new Home(context);

            // Example: from reports (position 2), pressing home gives 2 > 1, so it runs a backward
            // transition. From 0, after ResetMainMenu, it runs a forward one. When the position
            // already equals 1, neither branch runs and no fragment is shown.
            if (globalMainMenuSelected > 1) { MainModule.BackwardFragment(context, fragmentHome); }
            if (globalMainMenuSelected < 1) { MainModule.ForwardFragment(context, fragmentHome); }

            //backgrounds
            ResetMenuFunction(this.home);
            // The position is updated only after the comparison above, because the comparison
            // needs the previous page's position.
            globalMainMenuSelected = 1;
        });

        reports.setOnClickListener (v -> {
            Reports fragmentReports = new Reports(context);

            if ( globalMainMenuSelected > 2) { MainModule.BackwardFragment(context, fragmentReports); }
            if ( globalMainMenuSelected < 2) { MainModule.ForwardFragment(context, fragmentReports); }

            //backgrounds
            ResetMenuFunction(this.reports);
            globalMainMenuSelected = 2;
        });

        play.setOnClickListener (v -> {
            // The cut-off check returns before the highlight and position are touched, so a
            // blocked press leaves the menu showing the previous page.
            if ( globalOfflineMode && info.isOfflineBetCutoff(globalGameID) ){
                Toasty.error(context,"Offline bet is cut-off, Please upload if you have pending bets", Toast.LENGTH_SHORT, true).show();
                return;
            }

            // If the current global game id is known to mod.isGameExists, the handler opens Play
            // for it directly; otherwise it opens the Game picker in "play" mode. Both use
            // position 3 for the transition direction.
            if (mod.isGameExists(globalGameID)){
                // This local variable shadows the fragmentPlay field, and the field is not
                // assigned in this class.
                Play fragmentPlay = new Play(context, globalGameID);
                if ( globalMainMenuSelected > 3) { MainModule.BackwardFragment(context, fragmentPlay); }
                if ( globalMainMenuSelected < 3) { MainModule.ForwardFragment(context, fragmentPlay); }
            }else{
                // The click sound plays only on the picker branch.
                SoundFX("btn_click");
                Game fragmentGame = new Game(context, "play");
                if ( globalMainMenuSelected > 3) { MainModule.BackwardFragment(context, fragmentGame); }
                if ( globalMainMenuSelected < 3) { MainModule.ForwardFragment(context, fragmentGame); }
            }

            //backgrounds
            ResetMenuFunction(this.play);
            globalMainMenuSelected = 3;
        });

        transaction.setOnClickListener (v -> {
            Transaction fragmentTransaction = new Transaction(context);

            if ( globalMainMenuSelected > 4) { MainModule.BackwardFragment(context, fragmentTransaction); }
            if ( globalMainMenuSelected < 4) { MainModule.ForwardFragment(context, fragmentTransaction); }

            //backgrounds
            ResetMenuFunction(this.transaction);
            globalMainMenuSelected = 4;
        });

        ticket.setOnClickListener (v -> {
            Ticket fragmentTicket = new Ticket(context);

            if ( globalMainMenuSelected > 5) { MainModule.BackwardFragment(context, fragmentTicket); }
            if ( globalMainMenuSelected < 5) { MainModule.ForwardFragment(context, fragmentTicket); }

            //backgrounds
            ResetMenuFunction(this.ticket);
            globalMainMenuSelected = 5;
        });

        // Admin pages sit at positions 6 to 9, above every non-admin page, so moving to them from
        // positions 1 to 5 always uses a forward transition.
        sales.setOnClickListener (v -> {
            admin_sales_report fragmentSales = new admin_sales_report(context);

            if ( globalMainMenuSelected > 6) { MainModule.BackwardFragment(context, fragmentSales); }
            if ( globalMainMenuSelected < 6) { MainModule.ForwardFragment(context, fragmentSales); }

            //backgrounds
            ResetMenuFunction(this.sales);
            globalMainMenuSelected = 6;
        });

        top_bets.setOnClickListener (v -> {
            admin_top_bets_report fragmentTopBets = new admin_top_bets_report(context);

            if ( globalMainMenuSelected > 7) { MainModule.BackwardFragment(context, fragmentTopBets); }
            if ( globalMainMenuSelected < 7) { MainModule.ForwardFragment(context, fragmentTopBets); }

            //backgrounds
            ResetMenuFunction(this.top_bets);
            globalMainMenuSelected = 7;
        });

        winnings.setOnClickListener (v -> {
            admin_winnings_report fragmentWinnings = new admin_winnings_report(context);

            if ( globalMainMenuSelected > 8) { MainModule.BackwardFragment(context, fragmentWinnings); }
            if ( globalMainMenuSelected < 8) { MainModule.ForwardFragment(context, fragmentWinnings); }

            //backgrounds
            ResetMenuFunction(this.winnings);
            globalMainMenuSelected = 8;
        });

        remittance.setOnClickListener (v -> {
            admin_remittance_report fragmentRemittance = new admin_remittance_report(context);

            if ( globalMainMenuSelected > 9) { MainModule.BackwardFragment(context, fragmentRemittance); }
            if ( globalMainMenuSelected < 9) { MainModule.ForwardFragment(context, fragmentRemittance); }

            //backgrounds
            ResetMenuFunction(this.remittance);
            globalMainMenuSelected = 9;
        });


        /* menu's background highlighter */
        if ( !globalOfflineMode ) {
            ResetMenuFunction(home);
        }else{
            if ( info.isOfflineBetCutoff(globalGameID) )
                ResetMenuFunction(transaction);
            else
                ResetMenuFunction(play);
        }

        FragmentNumpad.setListener(fragmentPlay);       // for numpad link to fragment
        profile.setListener(this);                      // for profile link to menu
    }

    /**
     * Resets all nine buttons, including hidden ones, to the idle background and makes them
     * clickable. It then marks the selected button and disables it, so pressing the current page
     * again does nothing. Passing null leaves every button idle.
     */
    public void ResetMenuFunction(LinearLayout selected)
    {
        home.setBackgroundResource(R.drawable.btn_menu);
        home.setClickable(true);

        reports.setBackgroundResource(R.drawable.btn_menu);
        reports.setClickable(true);

        play.setBackgroundResource(R.drawable.btn_menu);
        play.setClickable(true);

        transaction.setBackgroundResource(R.drawable.btn_menu);
        transaction.setClickable(true);

        ticket.setBackgroundResource(R.drawable.btn_menu);
        ticket.setClickable(true);

        sales.setBackgroundResource(R.drawable.btn_menu);
        sales.setClickable(true);

        top_bets.setBackgroundResource(R.drawable.btn_menu);
        top_bets.setClickable(true);

        winnings.setBackgroundResource(R.drawable.btn_menu);
        winnings.setClickable(true);

        remittance.setBackgroundResource(R.drawable.btn_menu);
        remittance.setClickable(true);

        if( selected != null ){
            selected.setBackgroundResource(R.drawable.btn_menu_clicked);
            selected.setClickable(false);
        }
    }

    @Override
    public void ResetMainMenu() {
        // Zero is below every button position, so the next press of any button takes the forward
        // transition.
        MainModule.globalMainMenuSelected = 0;
        ResetMenuFunction(null);
    }

    @Override
    public void SelectHomeMenu() {
        // Only repaints the highlight; the current position and the shown fragment are left
        // unchanged.
        ResetMenuFunction(this.home);
    }


}
