/*
 * Fragment for claiming a winning ticket. It inflates the claim layout and wires three buttons:
 * one goes back to the profile page, one opens the scanner page, and one checks the typed ticket
 * number. A valid number is handed to SQLRecords.FetchWinningTicket together with a progress
 * dialog. The context field is set by the one-argument constructor and replaced in onAttach.
 * onCreateView then uses that context to build SQLRecords and the pages it opens.
 */
package com.fenvavex.app.Pages.Home;

import android.app.Activity;
import android.content.Context;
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

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

public class Claim extends Fragment {
    View rootView;
    RelativeLayout mainView;
    Activity activity;
    Context context;
    Button btn_validate, btn_scan;
    TextView tv_ticketno;
    SQLRecords sql;
    LinearLayout btn_profile;

    public Claim() {
    }

    /**
     * Stores the given context, which onAttach later overwrites with the attaching context.
     */
    public Claim(Context cntx) {
        context = cntx;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_claim, container, false);
        //root view code starts here
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);
        activity = getActivity();
        // This is built on every view creation. It uses the context from onAttach, which the
        // fragment lifecycle runs before onCreateView.
        sql = new SQLRecords(context);

        // initiation of backward button
        btn_profile = rootView.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(view -> {
            // Clicks are turned off for 1000 ms after the back navigation starts, so repeated taps
            // within that window are ignored.
            btn_profile.setClickable(false);
            profile pg = new profile(context);
            MainModule.BackwardFragment(context, pg);
            new Handler().postDelayed(() -> {
                btn_profile.setClickable(true);
            },1000);
        });

        // initiation of scan buttons
        btn_scan = rootView.findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            Scan scan = new Scan(context);
            MainModule.ForwardFragment(context, scan);
        });

        // initiation of validate buttons
        btn_validate = rootView.findViewById(R.id.btn_validate);
        tv_ticketno = rootView.findViewById(R.id.tv_ticketno);
        btn_validate.setOnClickListener(view -> {
            // Rejects input that contains a space or is shorter than 8 characters. For example,
            // "1234 5678" and "1234567" fail while "12345678" passes. Empty text also fails the
            // length check.
            if (tv_ticketno.getText().equals("") || tv_ticketno.getText().toString().contains(" ") || tv_ticketno.getText().toString().length()<8) {
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, "Please enter valid ticket number", Toast.LENGTH_SHORT, true).show();
            } else {
                MainModule.SoundFX("btn_click");
                // Each valid tap passes a new progress dialog and the ticket number exactly as
                // typed.
                sql.FetchWinningTicket(new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE), tv_ticketno.getText().toString());
            }
        });

        return rootView;
    }
}
