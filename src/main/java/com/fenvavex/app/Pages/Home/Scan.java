/*
 * Runs a camera barcode scanner that looks up a winning ticket for each decoded code, with a way
 * back to the ticket page. The preview starts when the view is created, on resume and when the
 * scanner view is tapped, and the camera is released on pause. The fragment registers itself as
 * the barcode listener of dialog_claim and SQLRecords, so their ActionRefresh call restarts the
 * preview after a lookup.
 */
package com.fenvavex.app.Pages.Home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.fenvavex.app.Interface.interface_barcode;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Dialog.dialog_claim;
import com.fenvavex.app.R;

public class Scan extends Fragment implements interface_barcode {

    View rootView;
    RelativeLayout mainView;
    Context context;
    LinearLayout btn_back;
    CodeScannerView scannerView;
    CodeScanner mCodeScanner;
    Activity activity;
    SQLRecords sql;

    public Scan() {
    }

    public Scan(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);
        activity = getActivity();
        sql = new SQLRecords(context);

        btn_back = rootView.findViewById(R.id.btn_back);
        // The same 1000 ms click lock keeps a double tap from pushing the Ticket page twice.
        btn_back.setOnClickListener(view -> {
            btn_back.setClickable(false);
            Fragment fragment;
            fragment = new Ticket(context);
            MainModule.BackwardFragment(context, fragment);

            new Handler().postDelayed(() -> btn_back.setClickable(true), 1000);
        });

        scannerView = rootView.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(activity, scannerView);
        // The decode result is handled on the UI thread, where the alert sound plays and
        // FetchWinningTicket gets a fresh progress dialog and the decoded text.
        mCodeScanner.setDecodeCallback(result -> activity.runOnUiThread(() -> {
            MainModule.SoundFX("barcode_alert");
            sql.FetchWinningTicket(new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE), result.getText());
        }));

        scannerView.setOnClickListener(view -> mCodeScanner.startPreview());

        // Preview failures are printed and swallowed, so the view is still returned; tapping the
        // scanner view calls startPreview again.
        try {
            mCodeScanner.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog_claim.setListener(this);

        SQLRecords.setListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            mCodeScanner.startPreview();
        } catch (Exception ignored) {}
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Releasing here frees the camera while the fragment is paused, and onResume starts
            // the preview again.
            mCodeScanner.releaseResources();
        } catch (Exception ignored) {}
    }

    @Override
    public void ActionRefresh() {
        try {
            mCodeScanner.startPreview();
        } catch (Exception ignored) {}
    }
}
