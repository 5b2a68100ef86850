/*
 * Drives the login activity by hand and dumps the text on screen. start shows the login screen and
 * types credentials taken from system properties. It then waits for the login to end either way
 * and prints the main screen when a MainActivity was started. print and texts walk the decor view,
 * and any dialog that is showing, depth first, writing one line per visible non-empty text.
 */
package com.fenvavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavex.app.Activity.activity_login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in its host (Robolectric) against the backend that is
 * already running, logs in with -Dusername/-Dpassword when given, and prints what each screen shows.
 * Not a test (surefire's default pattern leaves it out); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        activity_login login = AppTestBase.startLogin().get();
        AppTestBase.waitFor(() -> true);
        print("Login screen", login);
        String username = System.getProperty("username");
        // Without -Dusername, only the login screen is printed.
        if (username == null) return;
        AppTestBase.type(login, username, System.getProperty("password", ""));
        // The wait ends once the reloading indicator is hidden, which covers a refused login, or
        // once an activity has been started.
        AppTestBase.waitFor(() -> login.findViewById(R.id.reloading).getVisibility() != View.VISIBLE
                || shadowOf(login).peekNextStartedActivity() != null);
        // No started activity means the login did not go through, so the login screen is printed
        // again with whatever it now shows.
        if (shadowOf(login).peekNextStartedActivity() == null) {
            print("Login screen", login);
            return;
        }
        MainActivity main = AppTestBase.nextMain(login);
        AppTestBase.waitFor(() -> true);
        print("Main screen", main);
    }

    static void print(String title, Activity activity) {
        StringBuilder screen = new StringBuilder("== " + title + " ==\n");
        texts(activity.getWindow().getDecorView(), screen);
        Dialog dialog = AppTestBase.dialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        System.out.println(screen);
    }

    static void texts(View view, StringBuilder out) {
        // isShown is false for a hidden view and for any view under a hidden parent, so whole
        // hidden subtrees are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText prints its hint in brackets instead, so input fields still appear
            // in the dump.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) text = "[" + ((EditText) view).getHint() + "]";
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
