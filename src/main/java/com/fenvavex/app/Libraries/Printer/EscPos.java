/*
 * Hands HTML ticket content to an external ESC/POS print service app by starting it with a print
 * intent, and shows an error toast when that fails.
 */
package com.fenvavex.app.Libraries.Printer;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class EscPos {

    Context context;
    private static final String ESC_POS_PRINT_INTENT_ACTION = "org.escpos.intent.action.PRINT";
    private static final String ESC_POS_BLUETOOTH_PRINT_SERVICE = "com.loopedlabs.escposprintservice";


    public EscPos(Context context) {

        this.context = context;
    }


    public void PrintTicket(String msg) {

        try {

            // setPackage limits the intent to that one app, so if it is missing startActivity
            // throws and the catch shows the toast; the HTML travels as default-charset bytes in
            // PRINT_DATA.
            Intent i = new Intent(ESC_POS_PRINT_INTENT_ACTION);
            i.setPackage(ESC_POS_BLUETOOTH_PRINT_SERVICE);
            i.putExtra("PRINT_DATA", msg.getBytes());
            i.putExtra("DATA_TYPE", "HTML");
            context.startActivity(i);

        } catch (Exception e) {

            e.printStackTrace();
            Toasty.error(context, "Printer not found, Please check your device connectivity and try again", Toast.LENGTH_SHORT, true).show();
        }
    }

}
