/*
 * Lets the user set the animation volume and, for some accounts, whether commission is displayed,
 * then save or discard these choices on leaving. The volume slider writes
 * Information.globalAnimationVolume as soon as a drag ends. The commission checkbox is copied to
 * globalDisplayCommission only when the user confirms, and mod.ApplyAppSettings then applies the
 * globals. current_anim_volume, captured when the view is built, is the baseline CheckChanges
 * compares against to decide whether leaving needs a prompt. It is also the value restored when
 * the user declines.
 */
package com.fenvavex.app.Pages.Profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_settings extends Fragment implements BackFragment {
    Context context;
    MainModule mod;
    Button btn_apply;
    CheckBox cb_display_commission;
    SeekBar sb_anim;  TextView tv_anim_value;

    /**
     * Volume as it was when the view was created. CheckChanges compares against it and restores it
     * when the user declines to apply.
     */
    float current_anim_volume;

    profile profileMain;
    View rootView;
    public profile_settings() {
    }

    public profile_settings(Context c) {
        context = c;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces any context given to the constructor, so dialogs and navigation use the
        // attached host.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        setHasOptionsMenu(true);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "PROFILE", "SETTINGS", false);

        mod = new MainModule(context);

        current_anim_volume = Information.globalAnimationVolume;

        sb_anim = rootView.findViewById(R.id.volumeAnimation);
        tv_anim_value = rootView.findViewById(R.id.textAnimationValue);
        cb_display_commission = rootView.findViewById(R.id.cb_display_commission);
        cb_display_commission.setOnCheckedChangeListener((buttonView, isChecked) -> MainModule.SoundFX("selection"));
        // The checkbox shows for coordinators, for general coordinators, or when commission is
        // above 0. The parse runs only when both flags are false, and globalCommission must then
        // be numeric text or Double.parseDouble throws during view creation.
        if(Information.globalIsCoordinator || Information.globalIsGencoor || Double.parseDouble(Information.globalCommission) > 0) cb_display_commission.setVisibility(View.VISIBLE);
        else cb_display_commission.setVisibility(View.GONE);
        // Called after the listener is attached, so restoring a checked state fires the listener
        // and plays the selection sound once.
        cb_display_commission.setChecked(Information.globalDisplayCommission);

        btn_apply = rootView.findViewById(R.id.btn_apply);

        // Volume is kept as a 0–1 fraction and shown as a whole percent; the cast truncates, so
        // 0.75 becomes 75.
        int volume_percent = (int)(Information.globalAnimationVolume * 100);
        sb_anim.setProgress(volume_percent);
        tv_anim_value.setText(volume_percent + "%");
        sb_anim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the global is written when the touch ends.
                tv_anim_value.setText(progress + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 is stored as 0.01f rather than 0; any other value becomes progress
                // divided by 100, so 40 becomes 0.4. The global changes here, before any
                // confirmation.
                if(seekBar.getProgress() == 0) Information.globalAnimationVolume = 0.01f;
                else Information.globalAnimationVolume = (float)seekBar.getProgress() / 100;
                MainModule.SoundFX("success_alert");
            }
        });

        btn_apply.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Confirmation")
                    .setContentText("Are you sure you want to continue?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                        // The checkbox value reaches the global only here and in the Yes branch of
                        // CheckChanges, each time just before ApplyAppSettings.
                        Information.globalDisplayCommission = cb_display_commission.isChecked();
                        mod.ApplyAppSettings();
                        MainModule.BackwardFragment(context, profileMain);
                    })
                    .setCancelButton("Cancel",
                            sDialog -> {
                                MainModule.SoundFX("popup_push");
                                sDialog.dismissWithAnimation();

                            })
                    .show();
        });

        LinearLayout btn_back_page = rootView.findViewById(R.id.btn_back_page);
        btn_back_page.setOnClickListener(view -> CheckChanges());

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        CheckChanges();
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    /**
     * Only a volume difference triggers the prompt; a changed checkbox on its own leads straight
     * back without being saved. The float comparison is exact, so any difference at all from the
     * snapshot counts as a change.
     */
    public void CheckChanges() {
        if(current_anim_volume != Information.globalAnimationVolume) {

            MainModule.SoundFX("btn_click");
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Confirmation")
                    .setContentText("You have changes currently not save. Do you want to apply changes?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                        Information.globalDisplayCommission = cb_display_commission.isChecked();
                        mod.ApplyAppSettings();
                        MainModule.BackwardFragment(context, profileMain);
                    })
                    .setCancelButton("No",
                            sDialog -> {
                                sDialog.dismissWithAnimation();
                                // Declining rolls the live volume back to the snapshot and still
                                // calls ApplyAppSettings, so settings are reapplied with the
                                // restored value before leaving.
                                Information.globalAnimationVolume = current_anim_volume;
                                mod.ApplyAppSettings();
                                MainModule.BackwardFragment(context, profileMain);
                            })
                    .show();
        } else {
            MainModule.BackwardFragment(context, profileMain);
        }
    }
}
