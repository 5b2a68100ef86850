/*
 * Shows the ticket page, where a user can type a ticket number to look up a winning ticket, open
 * the scan activity in ticket or claim mode, or go to the profile. Typed numbers are checked on
 * the device before they are passed, with a shared progress dialog, to
 * SQLRecords.FetchWinningTicket. The verify button appears only when Information.globalIsVerifier
 * is set.
 */
package com.fenvavex.app.Pages.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Activity.activity_scan;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

public class Ticket extends Fragment {

    View rootView;
    RelativeLayout mainView;
    Context context;
    SQLRecords sql;
    LinearLayout btn_profile;
    Button btn_verify, btn_validate, btn_claim;
    SweetAlertDialog pds;
    Activity activity;
    TextView tv_ticketno;

    public Ticket() {
    }

    /**
     * Stores the context for onCreateView; onAttach overwrites it, so an instance made with the
     * empty constructor also ends up with one.
     */
    public Ticket(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket, container, false);
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);
        activity = getActivity();
        sql = new SQLRecords(context);
        // One progress dialog is built per view and reused by every validate lookup.
        pds = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        btn_profile = rootView.findViewById(R.id.btn_profile);
        // Tapping profile locks the button for 1000 ms, so repeated taps push the profile page
        // only once.
        btn_profile.setOnClickListener(view -> {
            btn_profile.setClickable(false);
            Fragment fragment;
            fragment = new profile(context);
            MainModule.BackwardFragment(context, fragment);

            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        btn_verify = rootView.findViewById(R.id.btn_verify);
        btn_verify.setVisibility(Information.globalIsVerifier ? View.VISIBLE : View.GONE);
        // Verify and claim both start activity_scan from the application context and differ only
        // in the scanMode extra value, "ticket" or "claim".
        btn_verify.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");

            Intent pageScan = new Intent(context.getApplicationContext(), activity_scan.class);
            pageScan.putExtra("scanMode", "ticket");
            context.startActivity(pageScan);
        });

        btn_claim = rootView.findViewById(R.id.btn_claim);
        btn_claim.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");

            Intent pageScan = new Intent(context.getApplicationContext(), activity_scan.class);
            pageScan.putExtra("scanMode", "claim");
            context.startActivity(pageScan);
        });

        btn_validate = rootView.findViewById(R.id.btn_validate);
        tv_ticketno = rootView.findViewById(R.id.tv_ticketno);
        btn_validate.setOnClickListener(view -> {
            // A number passes only if it has no space and at least 8 characters: "12345678" is
            // sent, while "1234567" or "1234 5678" plays the error sound and shows the toast.
            if (!tv_ticketno.getText().equals("") && !tv_ticketno.getText().toString().contains(" ") && tv_ticketno.getText().toString().length() >= 8) {
                MainModule.SoundFX("btn_click");
                sql.FetchWinningTicket(pds, tv_ticketno.getText().toString());
            } else {
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, "Please enter valid ticket number", Toast.LENGTH_SHORT, true).show();
            }
        });

        return rootView;
    }
}
