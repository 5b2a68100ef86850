package com.fenvavex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The README's start command: the login screen against the running backend, logging in with -Dusername/-Dpassword. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void show(View view) {
        if (view instanceof EditText) System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (((ViewGroup) view).getChildAt(i).isShown()) show(((ViewGroup) view).getChildAt(i));
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        show(screen.getWindow().getDecorView());
    }

    @Test
    public void start() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Activity login = AppTestBase.startLogin().get();
        print(login);
        if (System.getProperty("username") == null) return;
        LoginTest.type((com.fenvavex.app.Activity.activity_login) login, System.getProperty("username"), System.getProperty("password", ""));
        Intent[] next = new Intent[1];
        AppTestBase.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null || LoginTest.dialog() != null
                || login.findViewById(R.id.layout_message).isShown());
        if (LoginTest.dialog() != null) System.out.println("== dialog\n  " + ((SweetAlertDialog) LoginTest.dialog()).getContentText());
        else if (next[0] == null) print(login);
        else {
            Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            long start = System.nanoTime();
            AppTestBase.waitFor(() -> System.nanoTime() - start > 2_000_000_000L);
            print(main);
        }
    }
}
