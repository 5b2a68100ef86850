/*
 * Changes the user's password through the profile API. Apply validates the old, new and verify
 * fields locally, then asks for confirmation before queuing a POST to MainModule.globalApiProfile
 * while the progress dialog pd is shown. Every response path dismisses pd. An OK status shows a
 * success dialog that returns to the profile page, and other statuses, parse failures and network
 * errors show error messages. Validation replaces a field's password toggle icon with no icon when
 * it flags an error; the text watchers restore the toggle on the next edit.
 */
package com.fenvavex.app.Pages.Profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvavex.app.Libraries.Others.text_formatting;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_password extends Fragment implements BackFragment {

    // progress dialog
    SweetAlertDialog pd;

    MainModule mod;
    Context context;
    EditText passwordold,password1,password2;
    TextInputLayout InpasswordOld,Inpassword1,Inpassword2;
    Button btnApply;

    // API request
    StringRequest postRequest;

    View rootView;

    profile  profileMain;

    //Constructor
    public profile_password() {
    }

    public profile_password(Context mcontext) {
        context = mcontext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_password, container, false);

        profileMain = new profile(context);
        MainModule.SetupFragment(context,rootView,profileMain,"PROFILE","CHANGE PASSWORD",true);

        setHasOptionsMenu(true);
        mod = new MainModule(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        passwordold = rootView.findViewById(R.id.txtChangePasswordOld);
        password1 = rootView.findViewById(R.id.txtChangePassword1);
        password2 = rootView.findViewById(R.id.txtChangePassword2);

        btnApply = rootView.findViewById(R.id.btn_apply);


        InpasswordOld = rootView.findViewById(R.id.inPasswordOld);
        Inpassword1 = rootView.findViewById(R.id.inPassword1);
        Inpassword2 = rootView.findViewById(R.id.inPassword2);

        // closed all error input on text change from old password to new password
        passwordold.addTextChangedListener(new TextWatcher() {
            // Runs before each edit; ChangePassword sets END_ICON_NONE when it shows an error, so
            // the first keystroke afterwards brings the show/hide toggle back. The check skips the
            // call when the toggle is already set.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // closed password wrong or disabled input
                if(InpasswordOld.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    InpasswordOld.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        });

        // closed all error input on text change from new password to verify new password
        password1.addTextChangedListener(new TextWatcher() {
            // Same toggle restore for the new password field after a length, space or match error.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // closed password wrong or disabled input
                if(Inpassword1.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    Inpassword1.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        });

        // closed all error input on text change from new password to verify new password
        password2.addTextChangedListener(new TextWatcher() {
            // Same toggle restore for the verify field after an empty or mismatch error.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // closed password wrong or disabled input
                if(Inpassword2.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    Inpassword2.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        });


        btnApply.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            ChangePassword();
        });

        return rootView;
    }


    @Override

    public boolean onBackPressed() {
        MainModule.BackwardFragment(context,profileMain);

        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    /**
     * Checks run in a fixed order: empty fields, then new password length, then spaces, then
     * whether new and verify match. Only when all of them pass is the request built and the
     * confirmation shown. Each failed check plays the error sound and marks the offending fields.
     */
    public void ChangePassword(){
        // prevent wrong data entry
        if(text_formatting.isStringEmpty(passwordold.getText())
                || text_formatting.isStringEmpty(password1.getText())
                    || text_formatting.isStringEmpty(password2.getText())){

            // Each empty field is flagged separately, so several missing fields are all marked at
            // once, e.g. blank old and verify both get errors.
            if(text_formatting.isStringEmpty(passwordold.getText())) {
                // clear disabled forgot password option end icon
                InpasswordOld.setEndIconMode(TextInputLayout.END_ICON_NONE);
                passwordold.setError("Old is required");
            }

            if(text_formatting.isStringEmpty(password1.getText())) {
                // clear disabled forgot password option end icon
                Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password1.setError("New password is required");
            }

            if(text_formatting.isStringEmpty(password2.getText())) {
                // clear disabled forgot password option end icon
                Inpassword2.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password2.setError("Verify password is required");
            }
            MainModule.SoundFX("error_confirm");
        } else {

            // dont allow empty or values less than 6 characters
            if(text_formatting.ConvertTexttoString(password1.getText().toString()).length() < 6){
                MainModule.SoundFX("error_confirm");
                Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password1.setError("Please enter password at least 6 character");
            } else if (text_formatting.ConvertTexttoString(password1.getText().toString()).contains(" ")) {
                MainModule.SoundFX("error_confirm");
                Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password1.setError("Invalid character! please do not include space");
            } else if (!text_formatting.ConvertTexttoString(password1.getText()).equals(text_formatting.ConvertTexttoString(password2.getText()))){
                MainModule.SoundFX("error_confirm");
                    // clear disabled forgot password option end icon
                Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                Inpassword2.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password1.setError("Password did not match");
                password2.setError("Password did not match");
            } else {

                postRequest = new StringRequest(Request.Method.POST, MainModule.globalApiProfile,
                        response -> {
                            try {
                                pd.dismiss();
                                // The body is trimmed before parsing; a body that is not JSON, or
                                // one without a "status" key, throws JSONException and ends in the
                                // catch below.
                                JSONObject json_response = new JSONObject(response.trim());
                                if (json_response.getString("status").equals("OK")){
                                    SweetAlertDialog pDialog = mod.ShowSuccessDialog(json_response.getString("message"), "OKAY");
                                    pDialog.setConfirmClickListener(sweetAlertDialog -> {
                                        MainModule.SoundFX("popup_push");
                                        sweetAlertDialog.dismissWithAnimation();
                                        MainModule.BackwardFragment(context,profileMain);
                                    });
                                } else if (json_response.getString("status").equals("ERROR")){
                                    MainModule.ShowErrorDialog(context,json_response.getString("errorcode"),"Whoops!",json_response.getString("message"),"Try Again");
                                } else {
                                    // Any other status shows the global popup text when
                                    // globalEnableErrorMessage is set, otherwise the server
                                    // message.
                                    MainModule.ShowErrorDialog(context,"Whoops!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : json_response.getString("message"),"Try Again");
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                MainModule.SoundFX("error_confirm");
                                Toasty.error(context, MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            }
                        },
                        error -> {
                            // Network and HTTP failures from Volley arrive here rather than in the
                            // response listener.
                            pd.dismiss();
                            MainModule.ShowErrorDialog(context,"Whoops!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(),"Try Again");
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The action name goes out encrypted in "x", next to the session
                        // credentials.
                        params.put("x", MainModule.Encrypt("change_password"));
                        params.put("userid", Information.globalUserid);
                        params.put("sessionid", Information.globalSessionid);
                        params.put("oldpass", text_formatting.ConvertTexttoString(passwordold.getText()));
                        // The new password is taken from the verify field, which equals the new
                        // field once the match check has passed.
                        params.put("password", text_formatting.ConvertTexttoString(password2.getText()));
                        return params;
                    }
                };

                SweetAlertDialog pDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
                pDialog.setConfirmClickListener(sweetAlertDialog -> {
                    MainModule.SoundFX("popup_push");
                    sweetAlertDialog.dismissWithAnimation();
                    // pd is shown before the request is queued, so it covers the whole round trip.
                    MainModule.ProcessDialog(pd,"Please wait while processing your request");


                    // With zero retries, Volley sends the change request only once and does not
                    // resend it.
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MainModule.PostQueue.add(postRequest);

                });
                pDialog.setCancelButton("Cancel", sweetAlertDialog -> {
                    MainModule.SoundFX("popup_push");
                    sweetAlertDialog.dismissWithAnimation();
                });
                pDialog.show();
            }

        }
    }

}
