/*
 * Shows a non-cancelable notice with the total of offline bets. Tapping OK closes it and opens the
 * upload-bets dialog. The dialog is held in a public static field, so each call replaces the
 * reference other code sees.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.R;

public class dialog_notification {
    Context context; //CONTEXT FROM CLASS
    public static Dialog dialog; // DIALOG
    RelativeLayout popup; //CONTROL POPUP SIZE
    MainModule mod;
    public dialog_notification(Context context) {
        super();
        this.context = context;
    }
    public void ShowPopupNotification() {
        // Any failure while building or showing the notice, such as a missing view, is printed and
        // the notice does not appear.
        try {
            //FORM HOOKS
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Not cancelable: the back press and outside touches are ignored, which leaves OK as
            // the way to close it.
            dialog.setCancelable(false);

            mod = new MainModule(context);
            dialog.setContentView(R.layout.dialog_notification);
            popup = dialog.findViewById(R.id.PopupForm);
            SQLClass.OfflineBetsSummary summary = new SQLClass.OfflineBetsSummary();
            ((TextView) dialog.findViewById(R.id.tv_total_bets)).setText(text_formatting.FormatCurrency(summary.totalBets));
            // Captured locally so the OK handler closes this instance even if a later call
            // replaces the static field.
            Dialog shown = dialog;
            dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
                MainModule.SoundFX("btn_click");
                shown.dismiss();
                new dialog_upload_bets(context).PopupUploadBets();
            });
            //POP FORM SIZE
            mod.PopupSizeConfigRelative(dialog,popup);
            //show
            dialog.show();
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
