/*
 * Hosts the reports screen: a pager with the user's own report and a downline report, plus a
 * shortcut to the profile page. onCreateView builds the helpers and opens a readable database,
 * which onDestroyView closes. The adapter gets one page unless Information.globalIsCoordinator or
 * Information.globalIsGencoor is set, in which case it gets two pages and the tab row is shown.
 * The radio buttons move the pager through ShowPageReport, and each selected page checks its own
 * radio button and asks the adapter's matching fragment to run its report.
 */
package com.fenvavex.app.Pages.Home;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Adapter.adapter_reports;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

public class Reports extends Fragment {

    View rootView;
    RelativeLayout mainView;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;
    /**
     * Set by the one-argument constructor and again in onAttach, so an instance made through the
     * empty constructor still has a context before onCreateView uses it.
     */
    Context context;
    SweetAlertDialog pd;
    MainModule mod;
    Information info;
    SQLRecords sql;
    LinearLayout btn_profile, group_pager;
    RadioButton rb_my_report, rb_downline;

    ViewPager viewPager;
    public adapter_reports adapterReports;

    public Reports() {
    }

    public Reports(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reports, container, false);
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        // Opened each time the view is created and closed in onDestroyView, so the two calls stay
        // paired.
        db = Database.getReadableDatabase();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);

        btn_profile = rootView.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(view -> {
            // The button is blocked for 1000 ms after the first tap, so a double tap pushes the
            // profile page only once.
            btn_profile.setClickable(false);
            Fragment fragment;
            fragment = new profile(context);
            MainModule.BackwardFragment(context, fragment);

            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        group_pager = rootView.findViewById(R.id.group_pager);

        rb_my_report = rootView.findViewById(R.id.rb_my_report);
        rb_downline = rootView.findViewById(R.id.rb_downline);

        rb_my_report.setOnClickListener(view -> ShowPageReport(0));

        rb_downline.setOnClickListener(view -> ShowPageReport(1));

        // Only coordinators see the downline tab
        group_pager.setVisibility(Information.globalIsCoordinator || Information.globalIsGencoor ? View.VISIBLE : View.GONE);
        // The page count is 1 when neither coordinator flag is set and 2 otherwise, which matches
        // the visibility of the tab row above.
        adapterReports = new adapter_reports(getActivity().getSupportFragmentManager(), this, (!Information.globalIsCoordinator && !Information.globalIsGencoor) ? 1 : 2);
        adapterReports.notifyDataSetChanged();

        viewPager = rootView.findViewById(R.id.pager_game);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapterReports);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the downline page.
                if (position == 0) {
                    rb_my_report.setChecked(true);
                    ExecuteViewMyReport();
                } else {
                    rb_downline.setChecked(true);
                    ExecuteDownlineReport();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added after setCurrentItem(0), so onPageSelected does not start the
        // first page's report; this delayed call runs it once, 500 ms after the view is built.
        new Handler().postDelayed(this::ExecuteViewMyReport, 500);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    public void ShowPageReport(int index) {
        viewPager.setCurrentItem(index);
    }

    public void ExecuteViewMyReport() {
        adapterReports.getFragmentMyReport().ExecuteReport();
    }

    public void ExecuteDownlineReport() {
        adapterReports.getFragmentDownline().ExecuteReport();
    }
}
