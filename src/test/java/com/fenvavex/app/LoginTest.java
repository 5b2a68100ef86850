package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fenvavex.app.Activity.activity_login;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void sellerLogsInAndSeesTheSellerMenu() {
        MainActivity main = login("teller1", "teller123");
        assertTrue(shown(main, R.id.btn_menu_play));
        assertTrue(shown(main, R.id.btn_menu_ticket));
        assertFalse(shown(main, R.id.btn_menu_sales));
    }

    @Test
    public void emptyPasswordShowsTheFieldErrorAndStays() {
        activity_login login = startLogin().get();
        ((EditText) login.findViewById(R.id.tv_username)).setText("teller1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.tv_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
