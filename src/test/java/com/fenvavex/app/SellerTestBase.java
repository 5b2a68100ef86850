package com.fenvavex.app;

/** What the tests of selling, tickets and offline uploads share: teller2 at the Play page and its numpad. */
public abstract class SellerTestBase extends AppTestBase {

    static MainActivity seller() { return login("teller2", "teller123"); }

    /** teller2 logged in online once, logged out and starts again with the offline button. */
    MainActivity offline() throws Exception { return offline("teller2", "teller123"); }

    static MainActivity play(MainActivity main) {
        main.findViewById(R.id.btn_menu_play).performClick();
        return main;
    }

    /** Taps numpad keys: digits, "+" adds the bet, "b" is the back key. */
    static void keys(MainActivity main, String keys) {
        for (char c : keys.toCharArray())
            tap(main, main.getResources().getIdentifier("btn_num_" + (c == '+' ? "add" : c == 'b' ? "back" : c), "id", main.getPackageName()));
    }

    /** Adds the bet typed by these keys and confirms the ticket. */
    static void ticket(MainActivity main, String keys) {
        keys(main, keys + "+");
        tap(main, R.id.rb_transaction);
        tap(main, R.id.btn_confirm_ticket);
        confirm();
    }
}
