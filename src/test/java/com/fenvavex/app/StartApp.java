package com.fenvavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Activity.activity_login;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's start command: the login screen against the running backend, with -Dusername/-Dpassword typed in. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void print(String screen, View view) {
        System.out.println("== " + screen);
        show(view);
    }

    static void show(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            if (t instanceof EditText) System.out.println("  [" + (t.getHint() == null ? "field" : t.getHint()) + "] " + t.getText());
            else if (t.getText().length() > 0) System.out.println("  " + t.getText());
        }
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity_login login = AppTestBase.startLogin().get();
        print("activity_login", login.getWindow().getDecorView());
        String username = System.getProperty("username");
        if (username == null) return;
        LoginTest.type(login, username, System.getProperty("password", ""));
        Intent[] next = new Intent[1];
        AppTestBase.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null
                || login.findViewById(R.id.layout_message).isShown());
        if (ShadowDialog.getLatestDialog() != null) {
            SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("== dialog\n  " + d.getTitleText() + "\n  " + d.getContentText());
        } else if (next[0] == null) {
            print("activity_login", login.getWindow().getDecorView());
        } else {
            Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            long start = System.nanoTime();
            AppTestBase.waitFor(() -> System.nanoTime() - start > 2_000_000_000L);
            print("MainActivity", main.getWindow().getDecorView());
        }
    }
}
