package com.fenvavex.app.Libraries.Layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.R;

/**
 * Pending-bet page of Play. Play fills listView with adapter_temp_bet.
 */
public class FragmentTempBet extends Fragment {

    public ListView listView;

    public FragmentTempBet() {
    }

    public FragmentTempBet(Fragment fragment) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_temp_bet, container, false);
        listView = rootView.findViewById(R.id.lv_temp_bet);
        return rootView;
    }
}
