package com.fenvavex.app.Libraries.Others;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LoadFromAssetFile {

    // returns the text of an asset (path relative to assets/), or "" when it cannot be read
    public static String loadContentFromFile(Context context, String path) {
        try (InputStream stream = context.getAssets().open(path)) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("asset_file", path + ": " + e.getMessage());
            return "";
        }
    }
}
