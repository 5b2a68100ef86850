/*
 * Printer settings page: turns printing on or off, picks a print template, downloads the printer
 * app and runs a test print. It reads and writes Information.globalEnablePrinting and
 * Information.globalPrintTemplate and persists them with mod.ApplyAppSettings. The checkbox
 * applies its change immediately, while the template is stored only when Save is pressed. Spinner
 * labels map to the template codes "std", "sle1" and "sle2".
 */
package com.fenvavex.app.Pages.Profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenvavex.app.Libraries.Others.LoadFromAssetFile;
import com.fenvavex.app.Libraries.Others.app_new_version;
import com.fenvavex.app.Libraries.Printer.EscPos;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

import net.skoumal.fragmentback.BackFragment;

import org.apache.commons.io.FileUtils;

public class profile_printer extends Fragment implements BackFragment {

    LinearLayout layout_printer;
    CheckBox cb_enable_printing;
    Button btn_download_printer;
    Button btn_test_print;
    Button btn_save;
    Spinner spin_printer;

    MainModule mod;
    Context context;
    ArrayAdapter<CharSequence> adapterPrinter;

    profile  profileMain;
    View rootView;

    public profile_printer() {
    }

    public profile_printer(Context mcontext) {
        context = mcontext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_printer, container, false);
        setHasOptionsMenu(true);

        profileMain = new profile(context);
        MainModule.SetupFragment(context,rootView,profileMain,"PROFILE","PRINTER",false);


        mod = new MainModule(context);


        layout_printer = rootView.findViewById(R.id.layout_printer);
        cb_enable_printing = rootView.findViewById(R.id.cb_enable_printing);
        btn_download_printer = rootView.findViewById(R.id.btn_download_printer);
        spin_printer = rootView.findViewById(R.id.spin_printer);
        btn_test_print = rootView.findViewById(R.id.btn_test_print);
        btn_save = rootView.findViewById(R.id.btn_save);
        // The initial state comes from the globals; the printer options stay hidden while printing
        // is off.
        cb_enable_printing.setChecked(Information.globalEnablePrinting);
        layout_printer.setVisibility(Information.globalEnablePrinting ? View.VISIBLE : View.GONE);

        // Items come from R.array.Printer; the labels matched below must be exact entries there,
        // because getPosition returns -1 for a missing label.
        adapterPrinter = ArrayAdapter.createFromResource(context, R.array.Printer, R.layout.spinner_text_layout);
        adapterPrinter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin_printer.setAdapter(adapterPrinter);

        // assign spinner selection default value
        if (Information.globalPrintTemplate.equals("std")) {
            spin_printer.setSelection(adapterPrinter.getPosition("STD Template"));
        } else if (Information.globalPrintTemplate.equals("sle1")) {
            spin_printer.setSelection(adapterPrinter.getPosition("SLE1 Template"));
        } else if (Information.globalPrintTemplate.equals("sle2")) {
            spin_printer.setSelection(adapterPrinter.getPosition("SLE2 Template"));
        }

        // assign function after click the save button
        btn_save.setOnClickListener(view -> {
            MainModule.SoundFX("selection");

            // The array holds just the selected label; a label that matches none of the three
            // leaves globalPrintTemplate unchanged.
            String[] selected = {String.valueOf(spin_printer.getSelectedItem())};
            for (String s : selected) {
                if (s.equals("STD Template")) {
                    Information.globalPrintTemplate = "std";
                } else if (s.equals("SLE1 Template")) {
                    Information.globalPrintTemplate = "sle1";
                } else if (s.equals("SLE2 Template")) {
                    Information.globalPrintTemplate = "sle2";
                }
            }

            // Settings are persisted before leaving the page.
            mod.ApplyAppSettings();
            Toasty.info(context, "Printer template successfully saved", Toast.LENGTH_SHORT, true).show();
            MainModule.BackwardFragment(context,profileMain);
        });

        // Saved at once, without Save; the printer options are also shown or hidden to match.
        cb_enable_printing.setOnCheckedChangeListener((compoundButton, b) -> {
            MainModule.SoundFX("selection");
            Information.globalEnablePrinting = compoundButton.isChecked();
            layout_printer.setVisibility(compoundButton.isChecked() ? View.VISIBLE : View.GONE);
            mod.ApplyAppSettings();
        });

        btn_download_printer.setOnClickListener(view -> {
            context.getCacheDir().delete();
            // deleteQuietly removes the cache directory with its contents and ignores any failure
            // before the printer APK download starts with the tag "printer".
            FileUtils.deleteQuietly(context.getCacheDir());
            new app_new_version(context, Information.globalPrinterApkUrl,"printer").execute();
        });

        btn_test_print.setOnClickListener(view -> {
            ExecutePrintTest();
        });

        // navbar component function
        LinearLayout btn_back = rootView.findViewById(R.id.btn_back_page);
        btn_back.setOnClickListener(view -> CheckChanges());

        return rootView;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override

    public boolean onBackPressed() {
        CheckChanges();
        return false;
    }

    /**
     * Loads html/printer.html from assets, fills its placeholders and sends it to EscPos. Any
     * exception is caught and ignored, so a failed test print shows no message.
     */
    public void ExecutePrintTest(){
        try {
            MainModule.SoundFX("btn_click");
            String parsedHTML = LoadFromAssetFile.loadContentFromFile(context,"html/printer.html");

            // define printer icon bitmap
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_printer);

            // executing the html parameters to be replace before the printing
            parsedHTML = parsedHTML.replace("[img]", mod.getImageLocation(bitmap));
            // The placeholder receives the spinner label, e.g. "SLE1 Template", not the stored
            // code, and reflects the current selection even before Save.
            parsedHTML = parsedHTML.replace("[template]", spin_printer.getSelectedItem().toString());
            parsedHTML = parsedHTML.replace("[report_font]", "11px");

            // executing the printer
            EscPos escPos = new EscPos(context);
            escPos.PrintTicket(parsedHTML);
        } catch (Exception ignored) {
        }
    }

    /**
     * Both the navbar back button and the system back route through here; it only navigates back
     * and saves nothing.
     */
    public void CheckChanges(){
        MainModule.BackwardFragment(context,profileMain);
    }
}
