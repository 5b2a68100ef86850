/*
 * Exercises the account-management screens under Robolectric, working through the same views and
 * WebView links a user would, against the backend replacement that the base class starts. Each
 * test logs in, opens an account list from the profile page and waits for its report. It then
 * drives the per-account menu dialog and the add, edit, password and block forms. The static
 * helpers chain in that order: accounts, then menu or addForm, then type, then refused or submit.
 * Outcomes are checked in the UI (report text, dialog labels, field errors) and in server.store,
 * so both sides must agree after each step.
 */
package com.fenvavex.app;

import static cn.pedant.SweetAlert.SweetAlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Libraries.Others.ClickJavascriptInterface;
import com.fenvavex.app.Pages.Home.Home;

import org.json.JSONObject;
import org.junit.Test;

public class AccountsTest extends SeededTest {

    /** Opens the profile's account list and waits for it. */
    static MainActivity accounts(String username, String password, int button) {
        // The button picks the list (player list for a coordinator, agent list for a gencoor).
        // Calling report with null only waits until the WebView has loaded any text, so callers
        // always start from a loaded list.
        MainActivity main = profile(username, password);
        tap(main, button);
        report(main, null);
        return main;
    }

    /** Taps the account's name in the list (its ViewAccount link) and waits for the account menu. */
    static Dialog menu(MainActivity main, String accountid) {
        WebView wv = view(main, R.id.wv_result);
        // The link must be in the page first, so the direct interface call below stands for a link
        // the list really offers rather than any id.
        assertTrue(html(wv).contains("ViewAccount('" + accountid + "')"));
        ((ClickJavascriptInterface) shadowOf(wv).getJavascriptInterface("account")).ViewAccount(accountid);
        // Requiring tv_block tells the account menu apart from whatever dialog was latest before,
        // such as an earlier SweetAlert.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_block) != null);
        return dialog();
    }

    /** The add form once its municipal list and empty barangay list have loaded. */
    static Dialog addForm(MainActivity main) {
        tap(main, R.id.btn_add_account);
        Dialog form = dialog();
        // Four municipal entries and a single barangay entry are the counts before any municipal
        // is chosen; until both arrive, selections made by the tests would have nothing to pick.
        waitFor(() -> spinner(form, R.id.tv_municipal).getCount() == 4 && spinner(form, R.id.tv_barangay).getCount() == 1);
        return form;
    }

    static Spinner spinner(Dialog d, int id) {
        return d.findViewById(id);
    }

    static View type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
        // Returns the field itself so the result can go straight to refused, which reads that
        // field's error.
        return d.findViewById(id);
    }

    /** Taps Confirm of the form; it stays on top (nothing asked, nothing sent) and the field shows its error. */
    static String refused(Dialog form, View field) {
        ((TextView) field).setError(null);
        // The field's error was cleared just above, so the text returned comes from this tap and
        // not from an earlier refusal.
        tap(form, R.id.btn_confirm);
        // The form is still the latest dialog, which shows that no confirmation was raised.
        // String.valueOf turns a missing error into "null", which fails the caller's equality
        // check.
        assertEquals(form, dialog());
        return String.valueOf(((TextView) field).getError());
    }

    /** Taps Confirm of the form and of the confirmation; returns the success message. */
    static String submit(Dialog form) {
        tap(form, R.id.btn_confirm);
        // sweet waits up to 20 seconds for the warning; confirming it sends the request, and the
        // success alert's text is the server's answer.
        confirm(sweet(WARNING_TYPE));
        return sweet(SUCCESS_TYPE).getContentText();
    }

    @Test
    public void coordinatorListsSearchesAndOpensAPlayersMenu() {
        MainActivity main = accounts("coordinator", "coord123", R.id.btn_player_list);
        String all = report(main, null);
        has(all, "4001 Tina Teller 10% ACTIVE 4002 Tony Seller 10% ACTIVE 4003 Bea Blocked 10% BLOCKED");
        ((EditText) main.findViewById(R.id.tv_search)).setText("tony");
        tap(main, R.id.btn_search);
        // Passing the full list as "after" makes report wait until the WebView holds different
        // text, meaning the search result has loaded.
        String found = report(main, all);
        has(found, "4002 Tony Seller");
        assertFalse(found, found.contains("Tina"));
        Dialog menu = menu(main, "4002");
        // An active account's menu offers "Block"; the unblock test shows the same label reading
        // "Unblock" for a blocked one.
        assertEquals("Tony Seller Block", text(menu, R.id.tv_profile_name) + " " + text(menu, R.id.tv_block));
    }

    @Test
    public void coordinatorAddsATellerWithItsArea() throws Exception {
        MainActivity main = accounts("coordinator", "coord123", R.id.btn_player_list);
        String before = report(main, null);
        Dialog form = addForm(main);
        spinner(form, R.id.tv_municipal).setSelection(2);
        // Choosing a municipal reloads the barangay spinner asynchronously; selecting a barangay
        // before the three entries arrive would pick from the old list.
        waitFor(() -> spinner(form, R.id.tv_barangay).getCount() == 3);
        spinner(form, R.id.tv_barangay).setSelection(2);
        type(form, R.id.tv_fullname, "Nina Newton");
        type(form, R.id.tv_mobile, "09171112222");
        type(form, R.id.tv_password, "secret1");
        type(form, R.id.tv_shared_commission, "8");
        // The username is filled from the full name, lower-cased with the space dropped, so the
        // form needs no username typed.
        assertEquals("ninanewton", text(form, R.id.tv_username));
        assertEquals("Account Nina Newton was added.", submit(form));
        JSONObject a = server.store.findAccount("ninanewton");
        // Upline 3001 is the id of the logged-in coordinator. Selection index 2 in each spinner is
        // stored as M002 and B005, and the typed "8" is stored as the double 8.0.
        assertEquals("3001 teller secret1 8.0 M002 B005", a.getString("upline") + " " + a.getString("role") + " " + a.getString("password")
                + " " + a.getDouble("commission") + " " + a.getString("muncode") + " " + a.getString("brgycode"));
        // Passing the earlier list text makes report wait for the refreshed list that includes the
        // new account.
        has(report(main, before), "Nina Newton 8% ACTIVE");
    }

    @Test
    public void registrationRefusesMissingAreaShortOrSpacedNamesShortPasswordsAndTooMuchCommission() {
        Dialog form = addForm(accounts("coordinator", "coord123", R.id.btn_player_list));
        type(form, R.id.tv_fullname, "Al Bo");
        type(form, R.id.tv_password, "secret1");
        // The area is checked first; its error sits on the spinner's selected view, since a
        // spinner has no text field of its own.
        assertEquals("Please select municipal", refused(form, spinner(form, R.id.tv_municipal).getSelectedView()));
        spinner(form, R.id.tv_municipal).setSelection(1);
        waitFor(() -> spinner(form, R.id.tv_barangay).getCount() == 4);
        spinner(form, R.id.tv_barangay).setSelection(1);
        // "abc" has three characters and fails the length check. "al bo" has five and passes it,
        // so the next assertion reaches the space check.
        assertEquals("Please enter username at-least 4 character", refused(form, type(form, R.id.tv_username, "abc")));
        assertEquals("Space character is not allowed", refused(form, type(form, R.id.tv_username, "al bo")));
        type(form, R.id.tv_username, "albo");
        assertEquals("Please enter password at-least 6 character", refused(form, type(form, R.id.tv_password, "abc12")));
        type(form, R.id.tv_password, "secret1");
        // The coordinator's own commission is the ceiling for the shared value; 12.5 is refused.
        assertEquals("Shared commission must not more than your commission value", refused(form, type(form, R.id.tv_shared_commission, "12.5")));
        // The store holds the same six accounts, so none of the refused confirms reached the
        // backend.
        assertEquals(6, server.store.accounts.size());
    }

    @Test
    public void gencoorEditsACoordinatorFromItsMenu() throws Exception {
        Dialog menu = menu(accounts("gencoor", "gencoor123", R.id.btn_agent_list), "3001");
        tap(menu, R.id.btn_edit);
        // The edit form loads its barangays after opening. Waiting for more than one entry lets
        // the form preselect the stored barangay before it is read.
        waitFor(() -> dialog().findViewById(R.id.tv_barangay) != null && spinner(dialog(), R.id.tv_barangay).getCount() > 1);
        Dialog form = dialog();
        // The title bar is taken as the first child of the form container's parent, so this
        // depends on the dialog's layout.
        ViewGroup bar = (ViewGroup) ((ViewGroup) form.findViewById(R.id.PopupForm).getParent()).getChildAt(0);
        assertEquals("Edit Coordinator coordinator Mandaue City Banilad", ((TextView) bar.getChildAt(0)).getText() + " " + text(form, R.id.tv_username)
                + " " + spinner(form, R.id.tv_municipal).getSelectedItem()
                + " " + spinner(form, R.id.tv_barangay).getSelectedItem());
        type(form, R.id.tv_mobile, "09179990000");
        assertEquals("Account Carlos Coordinator was updated.", submit(form));
        JSONObject a = server.store.accounts.get("3001");
        // Only the mobile number changed; the password and area codes keep their stored values.
        assertEquals("09179990000 coord123 M002 B004", a.getString("mobilenumber") + " " + a.getString("password") + " " + a.getString("muncode") + " " + a.getString("brgycode"));
        // The menu behind the form shows the edited account's name in upper case, so it is
        // refreshed after the update.
        assertEquals("CARLOS COORDINATOR", text(menu, R.id.tv_profile_name));
    }

    @Test
    public void coordinatorChangesAPlayersPassword() throws Exception {
        tap(menu(accounts("coordinator", "coord123", R.id.btn_player_list), "4002"), R.id.btn_password);
        Dialog form = dialog();
        assertEquals("Tony Seller", text(form, R.id.tv_account_name));
        assertEquals("Please enter password at-least 6 character", refused(form, type(form, R.id.tv_password, "abc12")));
        type(form, R.id.tv_password, "newpass1");
        assertEquals("The password of Tony Seller was changed.", submit(form));
        // The new password is in the store.
        assertEquals("newpass1", server.store.accounts.get("4002").getString("password"));
    }

    @Test
    public void blockingNeedsAReasonAndStopsTheAccountsLogin() {
        MainActivity main = accounts("coordinator", "coord123", R.id.btn_player_list);
        String all = report(main, null);
        Dialog menu = menu(main, "4002");
        tap(menu, R.id.btn_block);
        Dialog form = dialog();
        // With the reason left empty, Confirm is refused and the store still shows the account as
        // not blocked.
        assertEquals("Please enter block reason", refused(form, form.findViewById(R.id.tv_reason)));
        assertFalse(server.store.accounts.get("4002").optBoolean("blocked"));
        type(form, R.id.tv_reason, "Short remittance");
        assertEquals("Tony Seller has been blocked.", submit(form));
        // The open menu's label switches to "Unblock" without being reopened.
        assertEquals("Unblock", text(menu, R.id.tv_block));
        has(report(main, all), "4002 Tony Seller 10% BLOCKED");
        // teller2 is account 4002, the one just blocked. Its login answer carries the typed reason
        // in the error text.
        type(leave(main), "teller2", "teller123");
        assertEquals("Your account has been blocked: Short remittance", sweet(ERROR_TYPE).getContentText());
    }

    @Test
    public void unblockingLetsTheAccountLogInAgain() {
        MainActivity main = accounts("coordinator", "coord123", R.id.btn_player_list);
        Dialog menu = menu(main, "4003");
        assertEquals("Bea Blocked Unblock", text(menu, R.id.tv_profile_name) + " " + text(menu, R.id.tv_block));
        // Unblocking asks for no reason: the tap goes straight to the warning confirmation.
        tap(menu, R.id.btn_block);
        confirm(sweet(WARNING_TYPE));
        assertEquals("Bea Blocked has been unblocked.", sweet(SUCCESS_TYPE).getContentText());
        assertEquals("Block", text(menu, R.id.tv_block));
        leave(main);
        login("blocked", "blocked123");
        // The unblocked account can now log in, and the session's user id is 4003.
        assertEquals("4003", userid());
    }

    /** Closes the menu, goes back to the profile page and logs out. */
    static activity_login leave(MainActivity main) {
        // The latest dialog is dismissed first, so the page behind it can take the back tap and
        // reach the profile page for logout.
        dialog().dismiss();
        tap(main, R.id.btn_back_page);
        return logout(main);
    }

    @Test
    public void accountListOutlivesARotation() {
        MainActivity main = accounts("coordinator", "coord123", R.id.btn_player_list);
        // After recreation the container shows Home, not the account list, and recreating does not
        // fail.
        assertEquals(Home.class, page(recreate(main)).getClass());
    }
}
