/*
 * Drives a bet-entry screen for one game: the player types a three-digit combination and straight
 * and rumble amounts on a numpad, adds each valid line to a local table of pending bets, and then
 * submits all pending bets for the selected draw as one ticket. Numpad keys arrive through
 * PassNumKey, list deletions through DeleteTempBet and schedule refreshes through RefreshSchedule,
 * all registered in onCreateView. Pending rows are filtered by gameid, and each insert, delete or
 * clear is followed by LoadTemporaryBet so the list, total row and count badge stay in step.
 * Submission takes either an offline path, which writes ticket and bet rows locally, or an online
 * path, which posts the bets to a server; both may print, show the receipt and then clear the
 * pending rows.
 */
package com.fenvavex.app.Pages.Home;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Adapter.adapter_play;
import com.fenvavex.app.Adapter.adapter_temp_bet;
import com.fenvavex.app.Interface.interface_numpad;
import com.fenvavex.app.Interface.interface_schedule;
import com.fenvavex.app.Interface.interface_temp_bet;
import com.fenvavex.app.Libraries.Layout.FragmentNumpad;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Libraries.Printer.EscPos;
import com.fenvavex.app.MainActivity;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.Receipts;
import com.fenvavex.app.Module.SQLClass;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the numpad, the pending-bet list and schedule refreshes; the static
 * setters called in onCreateView point each of them at this instance.
 */
public class Play extends Fragment implements interface_numpad, interface_temp_bet, interface_schedule {

    //Class
    MainModule mod;
    Information info;
    //Library Class
    Receipts receipts;
    //SQL Object
    SQLiteDatabase db;
    SQLRecords sql;
    SQLDatabase.FeedReaderDbHelper Database;
    /**
     * Cursor behind the pending-bet list; it is kept so the next LoadTemporaryBet can close it
     * before opening a new one.
     */
    Cursor cur;
    //Adapter Page
    public adapter_play adapterSwipe;
    /**
     * Page 0 pairs with rb_postbet and disables the ticket buttons; page 1 pairs with
     * rb_transaction and enables them only when this game has pending bets.
     */
    ViewPager pager_game;
    //Progress Dialog
    SweetAlertDialog pd;
    /**
     * Built anew on each online submission; it is a field so the confirm dialog's listener can
     * queue the request that was made before the dialog opened.
     */
    StringRequest postRequest;
    //View
    View rootView;
    LinearLayout btn_profile;
    //Game Title
    FrameLayout game_title;
    ImageView iv_logo;
    TextView tv_gamename, tv_datedraw;
    /**
     * Entry fields for the combination, straight amount and rumble amount, selected by the focus
     * keys "C", "S" and "R".
     */
    TextView tv_combination, tv_straight, tv_rumble;
    /**
     * Draw buttons for sequences 1 to 3; their labels, enabled state and highlight are set by
     * SetupDrawSchedule and DrawSelection.
     */
    Button btn_draw_01, btn_draw_02, btn_draw_03;
    //Bet Options
    RadioButton rb_postbet,rb_transaction;
    //Bet Indicator
    RelativeLayout rv_bet_indicator;
    TextView tv_bet_indicator;
    //Buttons
    Button btn_cancel_ticket, btn_confirm_ticket;
    //Values
    String focusedField = "", appreference = "", drawSchedule = "";
    /**
     * Limits from the game profile; AddTemporaryBet checks each nonzero amount against both.
     */
    double minbet = 0, maxbet = 0;
    /**
     * Pending bets of this game as JSON, read from the database when ExecutePostOnlineBet runs and
     * sent as the data parameter.
     */
    JSONObject mainObj;
    RelativeLayout mainView;

    //Gameid
    Context context;
    /**
     * Kept in the fragment arguments as well as here, so onAttach can restore it when the system
     * recreates the fragment through the empty constructor.
     */
    String gameid;

    /**
     * Needed by the system to recreate the fragment; gameid and context are then filled in by
     * onAttach.
     */
    public Play() {
    }

    /**
     * Stores gameid in the arguments bundle so it survives recreation; the context given here is
     * replaced by the attached context in onAttach.
     */
    public Play(Context context, String gameid) {
        this.context = context;
        this.gameid = gameid;
        Bundle args = new Bundle();
        args.putString("gameid", gameid);
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // requireArguments throws if no bundle was set, so a Play built with the empty constructor
        // must be given arguments before it is attached.
        gameid = requireArguments().getString("gameid");
    }

    /**
     * Builds the screen, wires listeners, then runs the start-up sequence. The pager is set to
     * page 1 before its listener is added, so ViewSwipePage(0) later changes page and fires
     * onPageSelected(0), which checks rb_postbet and disables the ticket buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_play, container, false);
        setHasOptionsMenu(true);
        mainView  = rootView.findViewById(R.id.mainView);
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);
        receipts = new Receipts(context);

        game_title = rootView.findViewById(R.id.game_title);
        game_title.setVisibility(MainModule.globalOfflineMode ? View.GONE : View.VISIBLE);

        btn_profile = rootView.findViewById(R.id.btn_profile);

        iv_logo = rootView.findViewById(R.id.iv_logo);
        tv_gamename = rootView.findViewById(R.id.tv_gamename);
        tv_datedraw = rootView.findViewById(R.id.tv_datedraw);

        tv_combination = rootView.findViewById(R.id.tv_combination);
        tv_straight = rootView.findViewById(R.id.tv_straight);
        tv_rumble = rootView.findViewById(R.id.tv_rumble);

        tv_combination.setOnClickListener(v -> {
            MainModule.SoundFX("tab_selected");
            InputSelection("C");
        });
        tv_straight.setOnClickListener(v -> {
            MainModule.SoundFX("tab_selected");
            InputSelection("S");
        });
        tv_rumble.setOnClickListener(v -> {
            MainModule.SoundFX("tab_selected");
            InputSelection("R");
        });

        btn_draw_01 = rootView.findViewById(R.id.btn_draw_01);
        btn_draw_02 = rootView.findViewById(R.id.btn_draw_02);
        btn_draw_03 = rootView.findViewById(R.id.btn_draw_03);

        rb_postbet = rootView.findViewById(R.id.rb_postbet);
        rb_transaction = rootView.findViewById(R.id.rb_transaction);

        rv_bet_indicator = rootView.findViewById(R.id.rv_bet_indicator);
        tv_bet_indicator = rootView.findViewById(R.id.tv_bet_indicator);

        btn_cancel_ticket = rootView.findViewById(R.id.btn_cancel_ticket);
        btn_confirm_ticket = rootView.findViewById(R.id.btn_confirm_ticket);
        btn_cancel_ticket.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");
            // Clearing runs only after the user confirms; ClearTemporaryBets(true) also shows the
            // cancelled toast.
            SweetAlertDialog authorize = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?","Confirm");
            authorize.setConfirmClickListener(sDialog -> {
                MainModule.SoundFX("popup_push");
                sDialog.dismissWithAnimation();
                ClearTemporaryBets(true);
                sDialog.dismiss();
            });
            authorize.setCancelButton("Cancel", sweetAlertDialog -> {
                MainModule.SoundFX("popup_push");
                sweetAlertDialog.dismissWithAnimation();
            });
            authorize.show();
        });
        btn_confirm_ticket.setOnClickListener(v -> {
            MainModule.SoundFX("confirm_bet");
            // Passes null because there is no enclosing dialog to dismiss after a successful
            // submission.
            ConfirmSubmitBet(null);
        });

        // adapterSwipe supplies the pending-list fragment through getFragmentTempBet, whose
        // listView this class fills.
        adapterSwipe = new adapter_play(getActivity().getSupportFragmentManager(), this);
        adapterSwipe.notifyDataSetChanged();

        pager_game = rootView.findViewById(R.id.pager_game);
        pager_game.setOffscreenPageLimit(1);
        pager_game.setAdapter(adapterSwipe);
        pager_game.setCurrentItem(1);
        pager_game.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MainModule.SoundFX("tab_selected");
                if(position == 0){
                    rb_postbet.setChecked(true);
                    btn_cancel_ticket.setEnabled(false);
                    btn_confirm_ticket.setEnabled(false);
                    btn_cancel_ticket.setBackgroundResource(R.drawable.btn_disabled);
                    btn_confirm_ticket.setBackgroundResource(R.drawable.btn_disabled);
                }else{
                    // On the list page both ticket buttons are enabled only if this game has at
                    // least one pending row; a count of 0 leaves both greyed out.
                    int count = mod.CountQry(MainModule.globalTableBet,"gameid='" + gameid + "'");
                    rb_transaction.setChecked(true);
                    btn_cancel_ticket.setEnabled(count > 0);
                    btn_confirm_ticket.setEnabled(count > 0);
                    btn_cancel_ticket.setBackgroundResource(count > 0 ? R.drawable.btn_negative : R.drawable.btn_disabled);
                    btn_confirm_ticket.setBackgroundResource(count > 0 ? R.drawable.btn_default : R.drawable.btn_disabled);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rb_postbet.setOnClickListener(v -> ViewSwipePage(0));
        rb_transaction.setOnClickListener(v -> ViewSwipePage(1));

        btn_profile.setOnClickListener(v -> {
            // Clicks are blocked for one second after opening the profile, so a double tap cannot
            // push it twice.
            btn_profile.setClickable(false);
            profile p_profile = new profile(context);
            MainModule.BackwardFragment(context, p_profile);
            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        // The schedule is set first so drawSchedule, minbet and maxbet hold the game's values
        // before any bet is added or submitted.
        SetupDrawSchedule();
        // These setters are called on the classes, so the most recently created Play receives
        // numpad keys, list deletions and schedule refreshes.
        FragmentNumpad.setListener(this);
        adapter_temp_bet.setListener(this);
        MainActivity.setScheduleListener(this);

        ViewSwipePage(0);
        // Code 12 clears all three fields and focuses the combination field.
        NumKeyEvent(12);
        InitializedTemporaryBets();
        // Gives the first submission its appreference; later ones come from the success paths.
        GenerateAppReference();
        // Runs one second after the view is built; any exception it meets is logged, not thrown.
        new Handler().postDelayed(this::LoadTemporaryBet, 1000);

        return rootView;
    }

    /**
     * Reads the game profile and schedule for gameid, then sets the title, bet limits, which draw
     * buttons are enabled and which draw is selected.
     */
    public void SetupDrawSchedule() {
        SQLClass.GameProfile game_profile = new SQLClass.GameProfile(gameid);
        mod.ViewImageUrl(iv_logo, game_profile.icon_url);
        tv_gamename.setText("PCSO " + game_profile.gamename);
        tv_datedraw.setText(game_profile.drawdate + " - " + game_profile.drawsched);
        //SetUpGameRules
        minbet = game_profile.minbet;
        maxbet = game_profile.maxbet;

        // Offline, all three buttons start enabled and each sequence reported as cut off is
        // disabled; if all three are cut off drawSchedule is emptied, which ConfirmSubmitBet then
        // rejects.
        if (MainModule.globalOfflineMode) {
            btn_draw_01.setEnabled(true);
            btn_draw_02.setEnabled(true);
            btn_draw_03.setEnabled(true);
            SQLClass.ScheduleSequenceOffline sequence_offline1 = new SQLClass.ScheduleSequenceOffline(gameid, 1);
            SQLClass.ScheduleSequenceOffline sequence_offline2 = new SQLClass.ScheduleSequenceOffline(gameid, 2);
            SQLClass.ScheduleSequenceOffline sequence_offline3 = new SQLClass.ScheduleSequenceOffline(gameid, 3);
            if (sequence_offline1.cutoff) {
                btn_draw_01.setEnabled(false);
            }
            if (sequence_offline2.cutoff) {
                btn_draw_02.setEnabled(false);
            }
            if (sequence_offline3.cutoff) {
                btn_draw_03.setEnabled(false);
            }
            if (sequence_offline1.cutoff && sequence_offline2.cutoff && sequence_offline3.cutoff) {
                drawSchedule = "";
            } else {
                // The selected draw is the profile's draw_sequence, not the first open button;
                // ConfirmSubmitBet checks the cutoff of the chosen draw again before posting.
                DrawSelection(String.valueOf(game_profile.draw_sequence), game_profile.drawsched);
            }
        } else {
            // Online, draw_sequence decides the enabled buttons: 1 enables all, 2 disables the
            // first, 3 disables the first two; any other value leaves the buttons as they were.
            if (game_profile.draw_sequence == 1) {
                btn_draw_01.setEnabled(true);
                btn_draw_02.setEnabled(true);
                btn_draw_03.setEnabled(true);
            } else if (game_profile.draw_sequence == 2) {
                btn_draw_01.setEnabled(false);
                btn_draw_02.setEnabled(true);
                btn_draw_03.setEnabled(true);
            } else if (game_profile.draw_sequence == 3) {
                btn_draw_01.setEnabled(false);
                btn_draw_02.setEnabled(false);
                btn_draw_03.setEnabled(true);
            }
            DrawSelection(String.valueOf(game_profile.draw_sequence), game_profile.drawsched);
        }

        //SetUp Schedule
        SQLClass.GameSchedule game_schedule = new SQLClass.GameSchedule(gameid);
        // Button labels and click targets come from GameSchedule, while the initial selection text
        // came from GameProfile.drawsched.
        btn_draw_01.setText(game_schedule.draw1);
        btn_draw_02.setText(game_schedule.draw2);
        btn_draw_03.setText(game_schedule.draw3);

        //Adding onClickListener for Swipe Draw Sequence
        btn_draw_01.setOnClickListener(v -> {
            // Each listener replaces any set by an earlier call, so RefreshSchedule can rerun this
            // method; a disabled button fires no clicks.
            MainModule.SoundFX("tab_selected");
            DrawSelection("1", game_schedule.draw1);
        });
        btn_draw_02.setOnClickListener(v -> {
            MainModule.SoundFX("tab_selected");
            DrawSelection("2", game_schedule.draw2);
        });
        btn_draw_03.setOnClickListener(v -> {
            MainModule.SoundFX("tab_selected");
            DrawSelection("3", game_schedule.draw3);
        });
    }

    /**
     * A new value is made at start and after each successful submission, so a failed or cancelled
     * post keeps the same appreference for the next try.
     */
    public void GenerateAppReference() {
        appreference = UUID.randomUUID().toString();
    }

    public void ViewSwipePage(int position) {
        pager_game.setCurrentItem(position);
    }

    /**
     * Highlights the button for key "1", "2" or "3", greys the other two, then records text as the
     * draw to submit. For any other key no styling changes but drawSchedule is still set, e.g.
     * DrawSelection("4", "X") leaves the highlights alone and sets drawSchedule to "X".
     */
    private void DrawSelection(String key, String text) {
        switch (key) {
            case "1":
                btn_draw_01.setBackgroundResource(R.drawable.btn_draw_selected);
                btn_draw_01.setTextColor(context.getResources().getColor(R.color.colorWhite));
                btn_draw_02.setBackgroundResource(R.drawable.btn_draw);
                btn_draw_02.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                btn_draw_03.setBackgroundResource(R.drawable.btn_draw);
                btn_draw_03.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                break;
            case "2":
                btn_draw_01.setBackgroundResource(R.drawable.btn_draw);
                btn_draw_01.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                btn_draw_02.setBackgroundResource(R.drawable.btn_draw_selected);
                btn_draw_02.setTextColor(context.getResources().getColor(R.color.colorWhite));
                btn_draw_03.setBackgroundResource(R.drawable.btn_draw);
                btn_draw_03.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                break;
            case "3":
                btn_draw_01.setBackgroundResource(R.drawable.btn_draw);
                btn_draw_01.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                btn_draw_02.setBackgroundResource(R.drawable.btn_draw);
                btn_draw_02.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                btn_draw_03.setBackgroundResource(R.drawable.btn_draw_selected);
                btn_draw_03.setTextColor(context.getResources().getColor(R.color.colorWhite));
                break;
        }
        drawSchedule = text;
    }

    /**
     * Moves input focus to "C", "S" or "R" and shows page 0. When TripleCombi is true for the
     * current combination text, the rumble field is blanked and styled disabled, and a request for
     * "R" returns with focus unchanged; otherwise the rumble field gets its normal style back. The
     * combination and straight fields are reset to normal before the chosen one is highlighted.
     */
    private void InputSelection(String key) {
        if (text_formatting.TripleCombi(tv_combination.getText().toString())) {
            tv_rumble.setBackgroundResource(R.drawable.txt_input_disabled);
            tv_rumble.setText("");
            if(key.equals("R")){
                return;
            }
        } else {
            tv_rumble.setBackgroundResource(R.drawable.txt_input_bet);
        }
        tv_combination.setBackgroundResource(R.drawable.txt_input_bet);
        tv_straight.setBackgroundResource(R.drawable.txt_input_bet);
        switch (key) {
            case "C":
                tv_combination.setBackgroundResource(R.drawable.txt_input_focus);
                break;
            case "S":
                tv_straight.setBackgroundResource(R.drawable.txt_input_focus);
                break;
            case "R":
                if(text_formatting.TripleCombi(tv_combination.getText().toString())){
                    return;
                }
                tv_rumble.setBackgroundResource(R.drawable.txt_input_focus);
                break;
        }
        // Set only after a successful switch, so when "R" is refused NumKeyEvent keeps typing into
        // the previous field.
        focusedField = key;
        ViewSwipePage(0);
    }

    /**
     * Handles numpad codes: 0 to 9 are digits, 10 is backspace, 11 adds the current line to the
     * pending bets and 12 clears all three fields and focuses the combination. Codes above 12 do
     * nothing.
     */
    private void NumKeyEvent(int key) {
        if (key < 10) { //0-9
            if (focusedField.equals("C")) {
                mod.game_add_combination(tv_combination, key);
                // A complete combination such as "1-2-3" is five characters, so once the field
                // reaches that length focus jumps to the straight amount.
                if (text_formatting.TextViewLength(tv_combination) == 5) {
                    InputSelection("S");
                }
            } else if (focusedField.equals("S")) {
                mod.game_add_amount(tv_straight, key);
            } else if (focusedField.equals("R")) {
                // Rumble digits are ignored while TripleCombi is true for the combination.
                if(text_formatting.TripleCombi(tv_combination.getText().toString())){
                    return;
                }
                mod.game_add_amount(tv_rumble, key);
            }

        } else if (key == 10) { //Backspace
            if (focusedField.equals("C")) {
                mod.game_back_combination(tv_combination);
                // Deleting a combination digit can end the TripleCombi state, so the rumble field
                // gets its normal style back; focus stays on the combination.
                if (!(text_formatting.TripleCombi(tv_combination.getText().toString()))) {
                    tv_rumble.setBackgroundResource(R.drawable.txt_input_bet);
                }
            } else if (focusedField.equals("S")) {
                mod.game_back_amount(tv_straight);
                // Backspacing an amount to empty steps focus back one field: straight to
                // combination, rumble to straight.
                if (text_formatting.TextViewLength(tv_straight) == 0) {
                    InputSelection("C");
                }
            } else if (focusedField.equals("R")) {
                if(text_formatting.TripleCombi(tv_combination.getText().toString())){
                    return;
                }
                mod.game_back_amount(tv_rumble);
                if (text_formatting.TextViewLength(tv_rumble) == 0) {
                    InputSelection("S");
                }
            }
        } else if (key == 11) { //Add
            AddTemporaryBet();
        } else if (key == 12) { //Clear
            // InputSelection runs before the texts are cleared, so it tests TripleCombi on the old
            // combination and may blank the rumble field; the setText calls below empty all three
            // anyway.
            InputSelection("C");
            tv_combination.setText("");
            tv_straight.setText("");
            tv_rumble.setText("");
        }
    }

    @Override
    public void PassNumKey(int key) {
        NumKeyEvent(key);
    }

    /**
     * Called from the pending-list adapter with the row's _id; the row is deleted only after the
     * user confirms.
     */
    @Override
    public void DeleteTempBet(String id, String combination) {
        SweetAlertDialog authorize = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to delete "+combination+"?","Confirm");
        authorize.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();
            DeleteTemporaryBet(id);
            sDialog.dismiss();
        });
        authorize.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        authorize.show();
    }

    /**
     * Detaches any adapter from the pending list; any exception here is caught and ignored.
     */
    public void InitializedTemporaryBets() {
        try {
            adapterSwipe.getFragmentTempBet().listView.setAdapter(null);
        } catch (Exception ex) {
        }
    }

    /**
     * Validates the entry in a fixed order and stops at the first failing check: combination
     * present, combination shaped digit-dash-digit-dash-digit, at least one nonzero amount,
     * neither amount above maxbet (this check can show two messages), each nonzero amount at least
     * minbet. Example with minbet 10 and maxbet 500: straight 5 and rumble 0 passes the maximum
     * check, then fails the minimum because 5 is above 0 and below 10; rumble 0 is not tested
     * since each && pair binds before the ||.
     */
    public void AddTemporaryBet(){
        String p_combination = tv_combination.getText().toString();
        double p_straight = text_formatting.ConvertTexttoNumber(tv_straight.getText().toString());
        double p_rumble = text_formatting.ConvertTexttoNumber(tv_rumble.getText().toString());

        if(p_combination.length() == 0){
            MainModule.SoundFX("error_confirm");
            ShowMessage(false, "Please enter combination!");
        }
        else if(!p_combination.matches("(\\d\\-\\d-\\d)")){
            MainModule.SoundFX("error_confirm");
            ShowMessage(false,"You have entered invalid combination!");
        }
        else if(p_straight == 0 && p_rumble == 0){
            MainModule.SoundFX("error_confirm");
            ShowMessage(false, "Please enter at least one bet either straight amount or rumble amount!");
        }
        else if(p_straight > maxbet || p_rumble > maxbet){
            MainModule.SoundFX("error_confirm");
            if(p_straight > maxbet) {
                ShowMessage(false, "Maximum straight bet is " + text_formatting.FormatNumber(maxbet) + "!");
            }
            if(p_rumble > maxbet) {
                ShowMessage(false, "Maximum rumble bet is " + text_formatting.FormatNumber(maxbet) + "!");
            }
        }
        else if(p_straight > 0 && p_straight < minbet || p_rumble > 0 && p_rumble < minbet){
            MainModule.SoundFX("error_confirm");
            ShowMessage(false, "Minimum bet is " + text_formatting.FormatNumber(minbet) + "!");
        } else {
            MainModule.SoundFX("add_bet");
            ShowMessage(true,"Bet successfully added..");
            // The row stores gameid so each later query for this screen can filter by it; the
            // fields are then cleared and the list and badge reloaded.
            db.execSQL("insert into "+MainModule.globalTableBet+" (gameid,combination,straight,rumble) " +
                    "VALUES ('"+gameid+"','"+p_combination+"','"+p_straight+"','"+p_rumble+"')");
            NumKeyEvent(12);

            LoadTemporaryBet();
        }
    }
    /**
     * Rebuilds the pending-list adapter from a fresh cursor over this game's rows, adding a TOTAL
     * row when any exist, then updates the count badge. Any exception is logged under the tag
     * "viewpager" instead of being thrown.
     */
    private void LoadTemporaryBet() {
        try {
            // The TOTAL row is added only when this game has bets. An aggregate without GROUP BY
            // over zero rows still returns one row with NULL sums. The union requires select * to
            // return five columns matching '', '', 'TOTAL', sum(straight), sum(rumble), with the
            // sixth being total.
            // The cursor of the list shown before is closed before the list is read again.
            if (cur != null) cur.close();
            // For example, rows with straight 10 and rumble 0 and with straight 20 and rumble 5
            // get totals 10 and 25, and a TOTAL row of 30, 5 and 35.
            cur = mod.CountQry(MainModule.globalTableBet, "gameid='" + gameid + "'") == 0 ?
                    db.rawQuery("select *, straight+rumble as total from " + MainModule.globalTableBet + " where gameid='" + gameid + "'", null) :
                    db.rawQuery("select *, straight+rumble as total from " + MainModule.globalTableBet + " where gameid='" + gameid + "'" +
                            " union all" +
                            " select  '', '', 'TOTAL', sum(straight), sum(rumble), (sum(straight) + sum(rumble))" +
                            " from " + MainModule.globalTableBet + " where gameid='" + gameid + "'", null);
            adapter_temp_bet list_adapter = new adapter_temp_bet(context, cur);
            adapterSwipe.getFragmentTempBet().listView.setAdapter(list_adapter);
            LoadBetIndicator();
        } catch (Exception ex) {
            Log.e("viewpager",ex.getMessage());
        }
	}
	
    /**
     * Deletes one row by its _id, then reloads the list so the total and the badge follow.
     */
    private void DeleteTemporaryBet(String id) {
        db.execSQL("delete from " + MainModule.globalTableBet + " where _id='" + id + "'");
        LoadTemporaryBet();
        MainModule.SoundFX("deleted");
    }

    /**
     * Removes the pending rows of this game only; other games' rows stay. success is true for a
     * user cancel, which shows a toast, and false after a submission, which has its own feedback.
     * Exceptions are swallowed, so a failure shows no message.
     */
    public void ClearTemporaryBets(boolean success) {
        try {
            db.execSQL("delete from " + MainModule.globalTableBet + " where gameid='" + gameid + "'");
            // The adapter is detached before the reload, so if LoadTemporaryBet fails the list
            // shows nothing rather than the old rows.
            adapterSwipe.getFragmentTempBet().listView.setAdapter(null);
            LoadTemporaryBet();
            ViewSwipePage(0);
            NumKeyEvent(12);
            if (success) {
                Toasty.info(context,"Bet successfully cancelled",Toast.LENGTH_SHORT,true).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The badge shows the number of this game's pending rows and is hidden at zero.
     */
    private void LoadBetIndicator() {
        int count = mod.CountQry(MainModule.globalTableBet, "gameid='" + gameid + "'");
        tv_bet_indicator.setText(String.valueOf(count));
        rv_bet_indicator.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The two conditions exclude each other, so exactly one toast appears per call.
     */
    private void ShowMessage(boolean isSuccess, String str) {
        if (isSuccess) {
            Toasty.success(context,str,Toast.LENGTH_SHORT,true).show();
        }
        if (!isSuccess) {
            Toasty.error(context,str,Toast.LENGTH_SHORT,true).show();
        }
    }

    /**
     * Entry point for submitting; di, when not null, is dismissed only after a successful
     * submission. Offline, the selected draw's cutoff is checked first, then an empty drawSchedule
     * is rejected; either failure shows an error and stops. Online goes straight to the
     * confirmation and post with no local cutoff check.
     */
    public void ConfirmSubmitBet(Dialog di) {
        if (MainModule.globalOfflineMode) {
            //Check the Status of the Selected Draw
            SQLClass.ScheduleCutoff schedule_cutoff = new SQLClass.ScheduleCutoff(gameid,drawSchedule);
            if(schedule_cutoff.cutoff){
                mod.ShowErrorDialogConfirm("Whoops!","Bets not accepted! Cut-off "+schedule_cutoff.draw+" draw","Okay");
                return;
            }
            if(drawSchedule.length() == 0){
                mod.ShowErrorDialogConfirm("Whoops!","No active draw at this time, Please connect online to get latest game data or wait until 12 midnight","Okay");
                return;
            }
            ExecutePostOfflineBet(di);
        } else
            ExecutePostOnlineBet(di);
    }

    /**
     * On confirm, creates one ticket row and one bet row per pending bet, all sharing a generated
     * reference, today's date and drawSchedule, then clears the pending rows, prints if enabled,
     * shows the receipt and stores a report. Nothing is written if the user cancels.
     */
    public void ExecutePostOfflineBet(Dialog di) {
        SweetAlertDialog authorize = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?","Confirm");
        authorize.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();
            String ref = getReferenceNo(); //Generate Reference
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date in the device's default time zone, as a four-digit year, two-digit
            // month and two-digit day joined by dashes.
            String drawdate = simpleDateFormat.format(new Date());
            //Insert the Generated Ticket in Offline Mode
            db.execSQL("insert into "+MainModule.globalTableOfflineTickets+" (gameid,referenceno,datedraw,draw) " +
                    "VALUES ('"+gameid+"','"+ref+"','"+drawdate+"','"+drawSchedule+"')");

            //Insert Offline Bet Based on Temporary Bets
            SQLClass.GetTemporaryBets obj = new SQLClass.GetTemporaryBets(gameid);
            // tempbets is read as entries split by ";" and fields split by ":", in the order
            // combination, straight, rumble. For example "1-2-3:10:5;4-5-6::20" gives two rows,
            // the second with its empty straight replaced by "0".
            String[] combi_list = obj.tempbets.split(";");
            for (String combi : combi_list) {
                String[] c = combi.split(":");
                String p_combination = c[0];
                String p_straight = c[1];
                String p_rumble = "0";
                if (p_straight == null || p_straight.equals("")) {
                    p_straight = "0";
                }
                p_rumble = c[2];
                if (p_rumble == null || p_rumble.equals("")) {
                    p_rumble = "0";
                }
                db.execSQL("insert into "+MainModule.globalTableOfflineBets+" (gameid,referenceno,datedraw,draw,combination,straight,rumble) " +
                        "VALUES ('"+gameid+"','"+ref+"','"+drawdate+"','"+drawSchedule+"','"+p_combination+"','"+p_straight+"','"+p_rumble+"')");
            }
            MainModule.SoundFX("bet_success");
            if (di != null) {
                di.dismiss();
            }
            // Pending rows are cleared only after GetTemporaryBets has read them above; clearing
            // first would leave the loop nothing to copy.
            GenerateAppReference();
            ClearTemporaryBets(false);

            // The same escpos text goes to the printer and to the viewer along with its RE-PRINT
            // label.
            String escpos = receipts.TicketOfflinePrint(ref);
            //Print Receipt
            if (Information.globalEnablePrinting) {
                //Functional Printer
                EscPos esc = new EscPos(context);
                esc.PrintTicket(escpos);
            }

            //Saving document
            String html = receipts.TicketOfflineFile(ref);

            //View Receipt
            if (html.contains("Error:")) {
                MainModule.ShowErrorDialog(context,"Whoops!","Error processing your bets! Please try again","Okay");
            } else {
                dialog_ticket_viewer obj_ticketviewer = new dialog_ticket_viewer(context);
                obj_ticketviewer.PopupWebclient("Ticket Information", html, escpos, true, "RE-PRINT",0);
            }

            //Secret Report File
            String report = info.GenerateOfflineBetsReport();
            mod.StoreSecretFileReport(report);
        });
        authorize.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        authorize.show();
    }

    /**
     * Builds the request first, then asks for confirmation and queues it only on confirm. mainObj
     * is read from the database now, while getParams runs when the request is sent, so
     * drawSchedule, appreference and a fresh reference number are read at that moment.
     */
    public void ExecutePostOnlineBet(Dialog di) {
        /* Create Main Data */
        mainObj = new JSONObject();
        mainObj = info.DBtoJsonTransactionBets(mainObj, gameid);
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiPostBet, response -> {
            try {
                pd.dismiss();
                JSONObject obj = new JSONObject(response.trim());
                // As offline, the pending rows are cleared and a new appreference made before
                // printing, so a later failure in printing or the receipt file does not leave the
                // bets pending.
                if (obj.getString("status").equals("OK")) {
                    MainModule.SoundFX("bet_success");
                    if (di != null) {
                        di.dismiss();
                    }
                    GenerateAppReference();
                    ClearTemporaryBets(false);
                    //Print Receipt
                    String escpos = receipts.TicketHtmlPrint(obj);

                    if (Information.globalEnablePrinting) {
                        //Functional Printer
                        EscPos esc = new EscPos(context);
                        esc.PrintTicket(escpos);
                    }

                    //Saving document
                    String html = receipts.TicketHtmlFile(obj);
                    //View Receipt
                    if (html.contains("Error:")) {
                        MainModule.ShowErrorDialog(context,"Whoops!","Error processing your bets! Please try again","Okay");
                        return;
                    }
                    dialog_ticket_viewer obj_ticketviewer = new dialog_ticket_viewer(context);
                    obj_ticketviewer.PopupWebclient("Ticket Information", html, escpos, true, "RE-PRINT",0);
                } else if (obj.getString("status").equals("ERROR")) {
                    // For "ERROR" the server's errorcode and message are shown; any other status
                    // shows the global popup text or the server message, depending on
                    // globalEnableErrorMessage. The pending rows stay in both cases, so the ticket
                    // can be sent again with the same appreference.
                    MainModule.ShowErrorDialog(context,obj.getString("errorcode"), "Whoops!",obj.getString("message"), "Try Again");
                } else {
                    MainModule.ShowErrorDialog(context,"Whoops!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : obj.getString("message"), "Try Again");
                }
            } catch (JSONException ex) {
                // A reply that is not JSON or lacks a status lands here; the progress dialog is
                // dismissed on this path and on the error path below, so it closes on every
                // outcome.
                pd.dismiss();
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : ex.getMessage(), Toast.LENGTH_SHORT,true).show();
            }
        }, error -> {
            pd.dismiss();
            MainModule.ShowErrorDialog(context,"Whoops!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> dto = new HashMap<>();
                dto.put("x", MainModule.Encrypt("post_bet"));
                dto.put("userid", Information.globalUserid);
                dto.put("sessionid", Information.globalSessionid);
                dto.put("appreference", appreference);
                dto.put("gameid", gameid);
                dto.put("draw", drawSchedule);
                dto.put("data", String.valueOf(mainObj));
                dto.put("terminalno",MainModule.globalAndroidId);
                // Made at send time and distinct from appreference, which stays the same across
                // attempts until a success.
                dto.put("referenceno", getReferenceNo());
                return dto;
            }
        };

        SweetAlertDialog authorize = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?","Confirm");
        authorize.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // Zero retries with backoff 1.0, so a failed post goes to the error listener instead
            // of being sent again by the queue.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            MainModule.PostQueue.add(postRequest);
        });
        authorize.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        authorize.show();
    }

    /**
     * Takes the first 13 characters of a random UUID, which are eight hex digits, a hyphen and
     * four hex digits, upper-cased, e.g. "3F2A9C1B-7D4E".
     */
    private String getReferenceNo() {
        return UUID.randomUUID().toString().substring(0, 13).toUpperCase();
    }
    /**
     * Called through the schedule listener registered with MainActivity; rerunning
     * SetupDrawSchedule resets limits, button states, labels, listeners and the selected draw.
     */
    @Override
    public void RefreshSchedule() {
        SetupDrawSchedule();
    }
}
