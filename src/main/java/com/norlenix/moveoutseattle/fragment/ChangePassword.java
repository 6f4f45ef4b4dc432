/*
 * Screen for changing the account password. It reads the old, new and confirmation fields,
 * validates them locally, and only then calls the change-password API. On success it shows a
 * confirmation and returns to the main fragment; on failure it shows the server's message on the
 * old password field.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;

public class ChangePassword extends Fragment implements View.OnClickListener {

    /**
     * Views are bound in onViewCreated and used by the click handler.
     */
    Button btnChange;
    EditText tbPasswordOld;
    EditText tbPasswordNew;
    EditText tbPasswordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.f_chenge_password, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        btnChange = view.findViewById(R.id.btnChange);
        btnChange.setOnClickListener(this);

        tbPasswordOld = view.findViewById(R.id.tbPasswordOld);
        tbPasswordNew = view.findViewById(R.id.tbPasswordNew);
        tbPasswordConfirm = view.findViewById(R.id.tbPasswordConfirm);

        // Sets the screen header title; this fragment passes no listeners to it.
        MainActivity.getInstance().setHeader(
            true, false, false,
            getResources().getString(R.string.change_password), null, null, null
        );

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header's next button and the screen's own button run the same submit logic.
            case R.id.btnHeadNext:
            case R.id.btnChange:

                // Errors left from an earlier attempt are cleared so only the current failure is
                // shown.
                tbPasswordOld.setError(null);
                tbPasswordNew.setError(null);
                tbPasswordConfirm.setError(null);

                String passwordOld = tbPasswordOld.getText().toString();
                String passwordNew = tbPasswordNew.getText().toString();


                // The checks run in order: confirmation mismatch, then the old password format,
                // then the new password format. Each failure clears the affected fields, focuses
                // one field and returns before any request.
                if(!passwordNew.equals(tbPasswordConfirm.getText().toString())){
                    tbPasswordNew.setText("");
                    tbPasswordConfirm.setText("");
                    tbPasswordNew.requestFocus();
                    tbPasswordNew.setError(getString(R.string.error_password_match_confirm));
                    return;
                }

                // The old password must pass the same 6–20 character rule as the new one, so an
                // old password outside it cannot be submitted here.
                if(!Config.isValidPassword(passwordOld)){
                    tbPasswordOld.setText("");
                    tbPasswordOld.setError(getString(R.string.error_invalid_pasword));
                    tbPasswordOld.requestFocus();
                    return;
                }

                if(!Config.isValidPassword(passwordNew)){
                    tbPasswordNew.setText("");
                    tbPasswordConfirm.setText("");
                    tbPasswordNew.requestFocus();
                    tbPasswordNew.setError(getString(R.string.error_invalid_pasword));
                    return;
                }

                // The new password is put into the activity's shared temporary map before the
                // request is sent; onError does not remove it.
                MainActivity.getInstance().getTmpData().put("password", passwordNew);

                Api.getInstance().changePassword(getContext(), passwordOld, passwordNew, new Api.CompletionJsonHandler() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        Toast.makeText(getContext(), String.format("%s",getString(R.string.info_password_updated)), Toast.LENGTH_SHORT).show();
                            MainActivity.getInstance().showMainFragment();
                    }

                    // Every server error is shown on the old password field, whatever its code.
                    @Override
                    public void onError(int code, String message) {
                        tbPasswordOld.requestFocus();
                        tbPasswordOld.setError(message);
                    }
                });

                break;
        }
    }
}
