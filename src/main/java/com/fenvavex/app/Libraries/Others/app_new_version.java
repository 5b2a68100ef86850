/*
 * Downloads an APK from a URL in the background, shows progress in a modal dialog, and then asks
 * the system to install the file. AsyncTask calls onPreExecute on the UI thread to show the
 * dialog. It then runs doInBackground on a worker thread, which streams the response into a
 * Download folder and launches the installer. onProgressUpdate handles each published percentage,
 * and onPostExecute dismisses the dialog and shows a result toast. Bar and apkFilename are set in
 * one step and read in a later one, so the task must be started with execute rather than by
 * calling doInBackground directly.
 */
package com.fenvavex.app.Libraries.Others;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class app_new_version extends AsyncTask<String, Integer, Boolean> {

    private static String TAG = "download_update";
    /**
     * Read buffer of 10240 bytes; each read of up to this many bytes is written to the file and
     * may publish one progress update.
     */
    private static final int BUFFER_SIZE = 1024 * 10;

    Context context;
    ProgressDialog Bar;
    String apkurl;
    String message;
    String apkFilename;

    /**
     * The title is kept as message and shown in the progress text, e.g. "Downloading <title> 42%
     * ".
     */
    public app_new_version(Context context, String apkurl, String title) {

        this.context = context;
        this.apkurl = apkurl;
        this.message = title;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Non-cancelable so the user cannot dismiss it while the download runs; it stays
        // indeterminate until the first percentage arrives.
        Bar = new ProgressDialog(this.context, R.style.alert_dialog_dark);
        Bar.setCancelable(false);
        Bar.setMessage("Downloading..");
        Bar.setIndeterminate(true);
        Bar.setCanceledOnTouchOutside(false);
        Bar.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first update switches the bar to determinate with a 0 to 100 range.
        Bar.setIndeterminate(false);
        Bar.setMax(100);
        Bar.setProgress(progress[0]);

        String msg = "";
        // At 100 percent every byte is written but the installer hand-off is still pending, so a
        // different message is shown.
        if (progress[0] > 99) {

            msg = "Finishing download... ";

        } else {

            msg = "Downloading " + message + " " + progress[0] + "% ";
        }
        Bar.setMessage(msg);

    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);
        // Dismissed in both outcomes; true means the whole body was written and the install intent
        // was sent, false means an exception was caught.
        Bar.dismiss();
        if (result) {

            Toast.makeText(context, "App successfully downloaded", Toast.LENGTH_SHORT).show();
        } else {

            // Play error sound
            MainModule.SoundFX("error_confirm");
            Toast.makeText(context, "Error: Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Boolean flag = false;
        try {

            URL url = new URL(apkurl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            // Timeouts are in milliseconds, 10 seconds each; "identity" asks for an uncompressed
            // body so the content length matches the bytes actually read.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Connection", "Keep-Alive");
            c.setRequestProperty("Charset", "UTF-8");
            c.setRequestProperty("Accept-Encoding", "identity");
            c.connect();

            // The Content-Length value in bytes, used as the denominator of the percentage.
            long lengthOfFile = c.getContentLength();
            long total = 0;

            InputStream is = c.getInputStream();

            String PATH;
            // Prefers the app's own external files directory when external storage is mounted,
            // otherwise a Download folder under the system data directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


                PATH = context.getExternalFilesDir(null).getAbsolutePath() + "/Download/";
            } else {

                PATH = Environment.getDataDirectory() + "/Download/";
            }

            Log.i("PATY", PATH);

            File file = new File(PATH);

            if (!file.exists()) {

                file.mkdir();
            }

            // The file name is everything after the last slash, e.g. ".../files/app-v2.apk" gives
            // "app-v2.apk"; an existing file of that name is overwritten.
            apkFilename = apkurl.substring(apkurl.lastIndexOf("/") + 1);
            File outputFile = new File(file, apkFilename);
            FileOutputStream fos = new FileOutputStream(outputFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            int lastPercent = 0;
            while ((len = is.read(buffer)) != -1) {

                total += len;
                fos.write(buffer, 0, len);

                // Multiplying before dividing keeps integer precision: 524288 of 1048576 bytes
                // gives 52428800 / 1048576 = 50.
                int percent = (int) ((total * 100) / lengthOfFile);

                // Publishing only on change limits UI work to one update per percent value instead
                // of one per buffer.
                if (percent != lastPercent) {
                    publishProgress(percent);
                }
                lastPercent = percent;
            }
            fos.close();
            is.close();
            c.disconnect();

            flag = true;
            // PATH already ends with a slash, so OpenNewVersion can append apkFilename directly.
            OpenNewVersion(PATH);
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
            // Any connect, read or write failure lands here and makes the task report false.
            Log.i(TAG, "UPDATE ERROR: " + e.getMessage() + " " + e.getStackTrace()[0].getLineNumber());
        }
        return flag;
    }

    /**
     * ACTION_VIEW with the APK MIME type routes the file to the package installer. NEW_TASK is
     * needed because the context need not be an activity, and the read grant lets the installer
     * open a content URI. If no activity handles the intent, the exception is only printed.
     */
    void OpenNewVersion(String location) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFromFile(context, new File(location + apkFilename)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.fenvavex.app.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

}
