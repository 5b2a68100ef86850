/*
 * Builds ticket and upload-report HTML from asset templates and shows tickets in a viewer dialog.
 * Online tickets come from a JSONObject through ModelOnlineTicket, and offline tickets come from a
 * stored reference through ModelOfflineTicket. Both generators load html/<template>.html and swap
 * bracketed placeholders for model values, a QR code location and logo locations.
 * Information.globalPrintTemplate picks the template in every Fetch and wrapper method. Each
 * ticket is usually rendered twice, once for screen and once for print. Generators report failure
 * by returning text that starts with "Error: " rather than throwing.
 */
package com.fenvavex.app.Module;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvavex.app.Libraries.Others.LoadFromAssetFile;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Model.ModelOfflineTicket;
import com.fenvavex.app.Model.ModelOnlineTicket;
import com.fenvavex.app.Model.ModelUploadTicket;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;

import org.json.JSONObject;

public class Receipts {

    Context context;
    /**
     * Viewer dialog that both Fetch methods hand the rendered screen and print HTML to.
     */
    dialog_ticket_viewer ticket;
    /**
     * Supplies the QR code bitmap and turns it into the location string placed in [barcode].
     */
    MainModule mod;

    public Receipts(Context context) {
        this.context = context;
        mod = new MainModule(context);
        ticket = new dialog_ticket_viewer(context);
    }

    /**
     * Renders the online ticket for screen and for print, then shows either an error dialog or the
     * viewer with both versions. isPrint is passed through to the viewer and does not choose which
     * HTML is built. A template value other than std, sle1 or sle2 leaves both strings empty.
     * Empty strings contain no "Error:", so the viewer opens with blank content.
     */
    public void FetchOnlineTicket(JSONObject data, boolean isPrint) {
        String html_file = "";
        String html_print = "";
        // The std and sle checks are separate ifs, but the values exclude each other, so at most
        // one branch assigns the strings.
        if(Information.globalPrintTemplate.equals("std")){
            html_file = TicketOnlineGenerator(data, "ticket_std", false);
            html_print = TicketOnlineGenerator(data, "ticket_std", true);
        }

        if(Information.globalPrintTemplate.equals("sle1") || Information.globalPrintTemplate.equals("sle2")){
            html_file = TicketOnlineGenerator(data, "ticket_sle",false);
            html_print = TicketOnlineGenerator(data, "ticket_sle", true);
        }

        // Only the screen version is checked. The generator's failure text starts with "Error: ",
        // and that text is appended straight onto the dialog message.
        if(html_file.contains("Error:")){
            MainModule.ShowErrorDialog(context, "Whoops!", "Error processing your bets! Please try again" + html_file, "Okay");
        }else{
            ticket.PopupWebclient("Ticket Information", html_file, html_print, isPrint, "RE-PRINT", 0);
        }
    }

    /**
     * Returns the screen HTML without showing anything. The result is an empty string for an
     * unknown template and "Error: ..." on failure, so callers must check it themselves.
     */
    public String TicketHtmlFile(JSONObject data){
        String html_file = "";
        if(Information.globalPrintTemplate.equals("std")){
            html_file = TicketOnlineGenerator(data, "ticket_std", false);
        }

        if(Information.globalPrintTemplate.equals("sle1") || Information.globalPrintTemplate.equals("sle2")){
            html_file = TicketOnlineGenerator(data, "ticket_sle",false);
        }
        return html_file;
    }

    /**
     * Print counterpart of TicketHtmlFile: it makes the same template choice, but with isPrint
     * true the generator uses black-and-white logos and smaller fonts.
     */
    public String TicketHtmlPrint(JSONObject data){
        String html_print = "";
        if(Information.globalPrintTemplate.equals("std")){
            html_print = TicketOnlineGenerator(data, "ticket_std", true);
        }

        if(Information.globalPrintTemplate.equals("sle1") || Information.globalPrintTemplate.equals("sle2")){
            html_print = TicketOnlineGenerator(data, "ticket_sle",true);
        }
        return html_print;
    }

    /**
     * Posts the whole build-and-show step to the main looper. The method returns before the ticket
     * exists, and the dialog is created on the UI thread whatever thread calls it. The surrounding
     * try covers only the posting; generator failures are already turned into "Error:" text inside
     * the lambda.
     */
    public void FetchOfflineTicket(String reference, boolean isPrint) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(() -> {
                String html_file = "";
                String html_print = "";
                if(Information.globalPrintTemplate.equals("std")){
                    html_file = TicketOfflineTicket(reference,"ticket_std",false);
                    html_print = TicketOfflineTicket(reference,"ticket_std",true);
                }

                if(Information.globalPrintTemplate.equals("sle1") || Information.globalPrintTemplate.equals("sle2")){
                    html_file = TicketOfflineTicket(reference,"ticket_sle",false);
                    html_print = TicketOfflineTicket(reference,"ticket_sle",true);
                }
                if(html_file.contains("Error:")){
                    MainModule.ShowErrorDialog(context, "Whoops!", "Error processing your bets! Please try again" + html_file, "Okay");
                }else{
                    ticket.PopupWebclient("Ticket Information", html_file, html_print, isPrint, "RE-PRINT",0);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Screen HTML for a stored offline ticket, with the same empty-string and "Error:" results as
     * TicketHtmlFile.
     */
    public String TicketOfflineFile(String reference){
        String html_file = "";

        if(Information.globalPrintTemplate.equals("std")){
            html_file = TicketOfflineTicket(reference,"ticket_std",false);
        }

        if(Information.globalPrintTemplate.equals("sle1") || Information.globalPrintTemplate.equals("sle2")){
            html_file = TicketOfflineTicket(reference,"ticket_sle",false);
        }
        return html_file;
    }

    /**
     * Print version of TicketOfflineFile, built with black-and-white logos and the smaller print
     * fonts.
     */
    public String TicketOfflinePrint(String reference){
        String html_print = "";

        if(Information.globalPrintTemplate.equals("std")){
            html_print = TicketOfflineTicket(reference,"ticket_std",true);
        }

        if(Information.globalPrintTemplate.equals("sle1") || Information.globalPrintTemplate.equals("sle2")){
            html_print = TicketOfflineTicket(reference,"ticket_sle",true);
        }
        return html_print;
    }

    /**
     * Fills one template from a JSON ticket. Any exception becomes the returned text "Error: "
     * plus its message, whether it comes from building the model, loading the asset or making the
     * QR code. String.replace throws NullPointerException on a null replacement, so a null model
     * field also yields the error text rather than a half-filled page.
     */
    public String TicketOnlineGenerator(JSONObject dataInfo, String templatename, boolean isPrint) {
        try {
            // Logs the full ticket JSON at error level on every render, so twice per
            // FetchOnlineTicket call.
            Log.e("json_ticket",dataInfo.toString());
            ModelOnlineTicket dataTable = new ModelOnlineTicket(dataInfo, isPrint);

            String templateFile = "html/" + templatename + ".html";
            String htmlfile = LoadFromAssetFile.loadContentFromFile(context, templateFile);

            // The QR code holds the encrypted transaction number, not the plain one shown in
            // [ticket_no]; 1000 is the size argument.
            Bitmap bit_barcode = mod.createQRcodeBitmap(MainModule.Encrypt(dataTable.transactionno), 1000);
            String str_barcode = mod.getImageLocation(bit_barcode);

            // Online logos are remote images under one fixed base path, and print renders take the
            // _bw file names.
            String logopcso = "https://tickets.example/logo/";
            if(isPrint){
                logopcso += "pcso_bw.png";
            }else{
                logopcso += "pcso.png";
            }

            String logoStl = "https://tickets.example/logo/";
            if(isPrint){
                logoStl += "stlnew_bw.png";
            }else{
                logoStl += "stlnew.png";
            }

            // Any template other than sle1, including std, gets an sle2 logo name; it only shows
            // if the template contains [logo_sle].
            String logoSLE= "https://tickets.example/logo/";
            if(isPrint){
                if(Information.globalPrintTemplate.equals("sle1")){
                    logoSLE += "sle1_bw.png";
                }else{
                    logoSLE += "sle2_bw.png";
                }
            }else{
                if(Information.globalPrintTemplate.equals("sle1")){
                    logoSLE += "sle1.png";
                }else{
                    logoSLE += "sle2.png";
                }
            }

            // Each replace swaps every occurrence of its placeholder, so a placeholder may appear
            // several times in a template. A placeholder the template lacks is simply left alone.
            String newData = htmlfile.replace("[logo_pcso]", logopcso);
            newData = newData.replace("[logo_sle]", logoSLE);

            newData = newData.replace("[logo_stl]", logoStl);
            newData = newData.replace("[teller_id]", dataTable.tellerid);
            newData = newData.replace("[teller_name]", dataTable.tellername);
            newData = newData.replace("[game_name]", dataTable.gamename);
            newData = newData.replace("[draw_date]", dataTable.datedraw);
            newData = newData.replace("[draw_time]", dataTable.drawtime);
            newData = newData.replace("[ticket_no]", dataTable.transactionno);
            // The reference is inserted as a whole table row only when referenceno is non-empty.
            // Otherwise the placeholder is removed so no empty row appears.
            if(dataTable.referenceno.length() > 0){
                newData = newData.replace("[referenceno]", "<tr><td class=\"align-left\">Reference: " + dataTable.referenceno + "</td></tr>");
            }else{
                newData = newData.replace("[referenceno]", "");
            }
            newData = newData.replace("[date_printed]", dataTable.dateprinted);
            newData = newData.replace("[time_printed]", dataTable.timeprinted);
            newData = newData.replace("[total_trans]", dataTable.totaltrn);
            // Only the total goes through FormatNumber; bet_entries is inserted exactly as the
            // model built it.
            newData = newData.replace("[total_amount]", text_formatting.FormatNumber(dataTable.totalamount));
            newData = newData.replace("[transaction]", dataTable.bet_entries);
            newData = newData.replace("[barcode]", str_barcode);

            // Print output uses the smaller sizes: header 9px against 13px on screen, report and
            // table 12px against 15px, and logos 60px against 80px.
            newData = newData.replace("[header_font]", isPrint?"9px":"13px");
            newData = newData.replace("[report_font]", isPrint?"12px":"15px");
            newData = newData.replace("[table_font]", isPrint?"12px":"15px");

            newData = newData.replace("[logo_width]",isPrint?"60px":"80px");

            return newData;
        }catch (Exception e){
            return "Error: " + e.getMessage();
        }

    }

    /**
     * Offline counterpart that loads the ticket by stored reference instead of from JSON. Logos
     * come from the local image table through SQLClass.getImageLocation, which reads the static
     * database, so an SQLClass must be constructed first. A file name with no row leaves location
     * null; the replace then throws, and the result is "Error: ...".
     */
    public String TicketOfflineTicket(String reference, String templatename, boolean isPrint) {
        try {
            ModelOfflineTicket dataTable = new ModelOfflineTicket(context, reference);

            String templateFile = "html/" + templatename + ".html";
            String htmlfile = LoadFromAssetFile.loadContentFromFile(context, templateFile);

            // Here the QR code holds the plain reference number, unlike online tickets, which
            // encrypt the transaction number.
            Bitmap bit_barcode = mod.createQRcodeBitmap(dataTable.referenceno, 1000);
            String str_barcode = mod.getImageLocation(bit_barcode);

            String str_logo_pcso = (isPrint?"pcso_bw":"pcso") + ".png";
            SQLClass.getImageLocation logo_pcso = new SQLClass.getImageLocation(str_logo_pcso);

            String str_logo_stl = (isPrint?"stlnew_bw":"stlnew") + ".png";
            SQLClass.getImageLocation logo_stl = new SQLClass.getImageLocation(str_logo_stl);

            // Same fallback as the online generator: any template other than sle1, std included,
            // resolves to an sle2 file name.
            String logoName = "";
            if(isPrint){
                logoName = (Information.globalPrintTemplate.equals("sle1") ? "sle1_bw" : "sle2_bw");
            }else{
                logoName = Information.globalPrintTemplate.equals("sle1") ? "sle1" : "sle2";
            }

            String str_logo_sle = logoName + ".png";
            SQLClass.getImageLocation logo_sle = new SQLClass.getImageLocation(str_logo_sle);

            String newData = htmlfile.replace("[logo_pcso]", logo_pcso.location);
            newData = newData.replace("[logo_sle]", logo_sle.location);
            newData = newData.replace("[logo_stl]", logo_stl.location);
            newData = newData.replace("[teller_id]", dataTable.tellerid);
            newData = newData.replace("[teller_name]", dataTable.tellername);
            // Offline tickets never show the extra reference row; the reference is printed as the
            // ticket number instead.
            newData = newData.replace("[referenceno]", "");
            newData = newData.replace("[game_name]", dataTable.gamename);
            newData = newData.replace("[draw_date]", dataTable.datedraw);
            newData = newData.replace("[draw_time]", dataTable.drawtime);
            newData = newData.replace("[ticket_no]", dataTable.referenceno);
            newData = newData.replace("[date_printed]", dataTable.dateprinted);
            newData = newData.replace("[time_printed]", dataTable.timeprinted);
            newData = newData.replace("[total_trans]", dataTable.totaltrn);
            newData = newData.replace("[total_amount]", text_formatting.FormatNumber(dataTable.totalamount));
            newData = newData.replace("[transaction]", dataTable.bet_entries);
            newData = newData.replace("[barcode]", str_barcode);

            newData = newData.replace("[header_font]", isPrint?"9px":"13px");
            newData = newData.replace("[report_font]", isPrint?"12px":"15px");
            newData = newData.replace("[table_font]", isPrint?"12px":"15px");

            newData = newData.replace("[logo_width]",isPrint?"60px":"80px");

            return newData;
        }catch (Exception e){
            return "Error: " + e.getMessage();
        }
    }


    /**
     * Print version of the upload report, built with the smaller print fonts.
     */
    public String UploadHtmlPrint(JSONObject dataInfo) {
        return UploadTicket(dataInfo, true);
    }








    public String UploadHtmlFile(JSONObject dataInfo) {
        return UploadTicket(dataInfo, false);
    }

    /**
     * Builds the upload summary from html/upload.html. Unlike the ticket generators, it never
     * returns an error string. On an exception it logs and returns newData as it stood. That is
     * empty if the model or asset failed, and a partly filled template if a later replace threw.
     */
    public String UploadTicket(JSONObject dataInfo, boolean isPrint) {
        String newData = "";
        try {
            ModelUploadTicket dataTable = new ModelUploadTicket(context, dataInfo, isPrint);

            String templateFile = "html/upload.html";
            newData = LoadFromAssetFile.loadContentFromFile(context, templateFile);

            // The account name comes from the global full name, not from the uploaded data.
            newData = newData.replace("[account_name]", Information.globalFullname);
            // Upload totals use FormatCurrency, where ticket totals use FormatNumber.
            newData = newData.replace("[total_error]", text_formatting.FormatCurrency(dataTable.totalError));
            newData = newData.replace("[total_success]", text_formatting.FormatCurrency(dataTable.totalSuccess));

            newData = newData.replace("[date_uploaded]", dataTable.dateUploaded);
            newData = newData.replace("[time_uploaded]", dataTable.timeUploaded);
            newData = newData.replace("[transaction]", dataTable.entries);

            // Print uses 12px for the report and 10px for header and table; screen uses 14px and
            // 11px.
            newData = newData.replace("[report_font]", isPrint?"12px":"14px");
            newData = newData.replace("[header_font]", isPrint?"10px":"11px");
            newData = newData.replace("[table_font]", isPrint?"10px":"11px");

        }catch (Exception e){
            Log.e("printer_task",e.getMessage());
        }

        return newData;
    }



}
