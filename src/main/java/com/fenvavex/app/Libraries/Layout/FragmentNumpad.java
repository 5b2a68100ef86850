package com.fenvavex.app.Libraries.Layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.Interface.interface_numpad;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;

/**
 * Numpad page of Play. Each key sends its code through interface_numpad:
 * 0 to 9 the digits, 10 backspace, 11 add the bet.
 */
public class FragmentNumpad extends Fragment {

    static interface_numpad interfaceNumpad;

    public FragmentNumpad() {
    }

    public FragmentNumpad(Fragment fragment) {
    }

    public static void setListener(interface_numpad listener) {
        interfaceNumpad = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_numpad, container, false);
        // index = key code
        int[] keys = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
                R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9,
                R.id.btn_num_back, R.id.btn_num_add};
        for (int i = 0; i < keys.length; i++) {
            final int key = i;
            rootView.findViewById(keys[i]).setOnClickListener(v -> {
                if (key < 11) MainModule.SoundFX("btn_click");
                interfaceNumpad.PassNumKey(key);
            });
        }
        return rootView;
    }
}
