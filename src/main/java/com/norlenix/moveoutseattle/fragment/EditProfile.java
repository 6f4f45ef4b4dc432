/*
 * Edits the user's personal details (name, city, zip code, phone, address) and avatar, and leads
 * to the house details, change password and logout actions. Like the house screen, it works on
 * editableUser, a User built from User.getInstance(), plus selectedBitmap, an avatar that has been
 * picked but not yet uploaded. updateFields shows both, updateEditableObject reads the text fields
 * back, and hasChanges treats a pending bitmap or any differing text as an unsaved change. Saving
 * first updates the profile and then, only if a bitmap is pending, uploads the avatar. On success
 * it resets the model from the shared user. A picked image comes back through onActivityResult
 * under request code 9001.
 */
package com.norlenix.moveoutseattle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.ImageHelper;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.PropertyString;

import java.io.IOException;

public class EditProfile extends AEditableViewOfModel implements View.OnClickListener {
    /**
     * Drawable shown when there is no picked bitmap and no image URL, or when loading the URL
     * fails.
     */
    public static final int DEFAULT_AVATAR = R.drawable.img_default_avatar;
    PropertyString propertyFullName;
    PropertyString propertyCity;
    PropertyString propertyZipCode;
    PropertyString propertyPhone;
    PropertyString propertyAddress;
    PropertyString propertyEmail;

    User editableUser;

    ImageView imgAvatar;
    /**
     * Avatar that has been picked but not yet uploaded. Being non-null is enough to make
     * hasChanges return true. resetModel clears it, and so does a failed avatar upload.
     */
    Bitmap selectedBitmap;

    Button btnEditHouse;
    Button btnChangePassword;
    Button btnLogout;

    /**
     * Builds editableUser at construction, so it is non-null before init and updateFields read it.
     */
    public EditProfile() {
        resetModel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEditHouse:
                // House details, back and change password all go through onLeave. Only a yes
                // answer clears the back listener and navigates away.
                onLeave(new DialogYesNo.DismissDialogHandler() {
                    @Override
                    public void onDismiss(Boolean isYesSelected) {
                        if (isYesSelected) {
                            //Clean input history of this view
                            MainActivity.getInstance().setBackClickListener(null);
                            //Go to house details
                            MainActivity.getInstance().showHouseFragment();
                        }
                    }
                });

                break;
            case R.id.btnLogout: {
                // Logout clears the session and the user and saves both, then shows the main
                // screen. It skips onLeave, so pending edits are dropped without a prompt.
                SessionContext.getInstance().clear();
                SessionContext.getInstance().save(getContext());

                User.getInstance().clear();
                User.getInstance().save(getContext());

                MainActivity.getInstance().showMainFragment();
                break;
            }
            case R.id.imgAvatar: {
                // Opens the image picker. The result comes back in onActivityResult.
                pickImage();
                break;
            }
            case R.id.btnHeadSave:
                saveChanges(null);
                break;
            case R.id.btnHeadBack:
                onLeave(new DialogYesNo.DismissDialogHandler() {
                    @Override
                    public void onDismiss(Boolean isYesSelected) {
                        if (isYesSelected) {
                            //Clean input history of this view
                            MainActivity.getInstance().setBackClickListener(null);
                            //Go back
                            MainActivity.getInstance().onBackPressed();
                        }
                    }
                });
                break;
            case R.id.btnChangePassword:
                onLeave(new DialogYesNo.DismissDialogHandler() {
                    @Override
                    public void onDismiss(Boolean isYesSelected) {
                        if (isYesSelected) {
                            //Clean input history of this view
                            MainActivity.getInstance().setBackClickListener(null);
                            //Go to change password
                            MainActivity.getInstance().showChangePasswordFragment();
                        }
                    }
                });
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container for layout parameters but does not attach the view, because
        // the fragment system attaches it later.
        return inflater.inflate(R.layout.f_edit_profile, container, false);
    }

    private void pickImage(){
        // Asks for any image type. The crop, scale, output-size and return-data extras request a
        // 500 by 500 square bitmap in the result extras. Picker apps need not honour them, so
        // onActivityResult also handles a plain image URI.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        // The request code 9001 is the one onActivityResult matches.
        startActivityForResult(intent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9001: {
                // Cleared first, so a cancelled or empty result drops any earlier pick instead of
                // keeping it.
                selectedBitmap = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // If the extras exist but hold no "data" bitmap, selectedBitmap stays null
                        // and updateAvatarView falls back to the stored URL.
                        selectedBitmap = extras.getParcelable("data");
                    } else {
                        Uri imageUri = data.getData();
                        try {
                            // For a URI, the full image is loaded and then scaled to
                            // Config.getMaxImgPx(), since it skipped the picker's crop. An
                            // IOException from loading leaves selectedBitmap null.
                            selectedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                            selectedBitmap = ImageHelper.scale(selectedBitmap, Config.getMaxImgPx());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                updateAvatarView();
                break;
            }
        }
    }

    private void updateAvatarView(){
        // imgAvatar is null until init runs, so a call made before then does nothing.
        if (imgAvatar != null) {
            // Tries three sources in order: the pending bitmap, then the image URL from
            // editableUser, then the default drawable.
            if (selectedBitmap != null) {
                imgAvatar.setImageDrawable(
                        new BitmapDrawable(ImageHelper.getRoundedBitmap(selectedBitmap))
                );
            } else if (!editableUser.getImgUrl().isEmpty()) {
                // The fetch is asynchronous and its result is applied whenever it arrives. On
                // success the image is rounded like a picked bitmap; on error the default is
                // shown.
                Api.getInstance().getImageByUrl(
                        getContext(),
                        editableUser.getImgUrl(),
                        new Api.CompletionBitmapHandler() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                imgAvatar.setImageDrawable(
                                        new BitmapDrawable(ImageHelper.getRoundedBitmap(bitmap))
                                );
                            }

                            @Override
                            public void onError(int code, String reason) {
                                imgAvatar.setImageResource(DEFAULT_AVATAR);
                            }
                        }
                );
            } else {
                imgAvatar.setImageResource(DEFAULT_AVATAR);
            }
        }
    }


    @Override
    protected void init(View view){
        btnLogout = view.findViewById(R.id.btnLogout);
        // The footer buttons and the avatar use this fragment as their click listener, which
        // routes them to onClick.
        btnLogout.setOnClickListener(this);

        btnEditHouse = view.findViewById(R.id.btnEditHouse);
        btnEditHouse.setOnClickListener(this);

        btnChangePassword = view.findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(this);

        //Init avatar view
        imgAvatar = view.findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(this);

        //Init properties
        propertyFullName = getActivity().findViewById(R.id.propertyFullName);
        //Set input type for edit text
        propertyFullName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        propertyCity = view.findViewById(R.id.propertyCity);

        propertyZipCode = view.findViewById(R.id.propertyZipCode);
        //Set input type for edit text
        propertyZipCode.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        propertyPhone = view.findViewById(R.id.propertyPhone);
        //Set input type for edit text
        propertyPhone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE  );
        //Set phone formatting
        propertyPhone.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        propertyAddress = view.findViewById(R.id.propertyAddress);
        //Set input type for edit text
        propertyAddress.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

        propertyEmail = view.findViewById(R.id.propertyEmail);
        // Email is read-only, and updateEditableObject never writes it. Its check in hasChanges
        // therefore compares the loaded value with the shared instance.
        propertyEmail.setReadOnly(true);

        // This fragment is passed as the header listener, so btnHeadSave and btnHeadBack reach
        // onClick.
        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.user_details), this, null, this);
    }

    @Override
    public void resetModel() {
        // Drops the pending avatar as well as rebuilding the model, so a reset screen no longer
        // counts a picked image as a change.
        selectedBitmap = null;
        editableUser = new User(User.getInstance());
    }

    @Override
    protected void updateFields() {
        //Update photo
        updateAvatarView();

        //Update profile data
        propertyFullName.setValue(editableUser.getFullName());
        propertyCity.setValue(editableUser.getCity());
        propertyZipCode.setValue(editableUser.getZipCode());
        propertyPhone.setValue(editableUser.getPhone());
        propertyAddress.setValue(editableUser.getAddress());
        propertyEmail.setValue(editableUser.getEmail());
    }

    @Override
    protected void updateEditableObject() {
        // Copies only the five editable text fields. Email is left out because its field is
        // read-only.
        editableUser.setAddress(propertyAddress.getValue());
        editableUser.setCity(propertyCity.getValue());
        editableUser.setFullName(propertyFullName.getValue());
        editableUser.setPhone(propertyPhone.getValue());
        editableUser.setZipCode(propertyZipCode.getValue());
    }

    @Override
    protected void onWillSaveChanges(@Nullable final Api.CompletionVoidHandler onFinish) {

        // The progress indicator is shown before the request. The success paths and the avatar
        // error path call hideProgress.
        Api.getInstance().showProgress(getContext(), getContext().getString(R.string.progress_update_profile), getContext().getString(R.string.progress_wait));

        // The avatar is uploaded only after the profile update succeeds. A profile error means
        // nothing is uploaded.
        Api.getInstance().updateProfile(getContext(), editableUser, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject json) {
                //Check if image has changes
                if (selectedBitmap != null) {
                    // A pending avatar is posted as a second request that chains on the profile's
                    // success.
                    Api.getInstance().postUserAvatar(getContext(), selectedBitmap, new Api.CompletionJsonHandler() {
                        @Override
                        public void onSuccess(JsonObject json) {
                            Toast.makeText(getContext(), R.string.info_profile_updated_ok , Toast.LENGTH_SHORT).show();
                            // Reached only when both requests succeeded, so the model is rebuilt
                            // and the pending avatar is dropped.
                            resetModel();
                            updateFields();

                            if(onFinish != null){
                                onFinish.onSuccess();
                            }
                            Api.getInstance().hideProgress();
                        }

                        @Override
                        public void onError(int code, String reason) {
                            //Removing selectedBitmap
                            selectedBitmap = null;
                            // The avatar upload failed after the profile update succeeded. Because
                            // the bitmap was dropped, updateFields shows the URL or default avatar
                            // instead of the picked image.
                            updateFields();
                            Toast.makeText(getContext(), reason , Toast.LENGTH_LONG).show();

                            if(onFinish != null){
                                onFinish.onError(code, reason);
                            }

                            Api.getInstance().hideProgress();
                        }
                    });
                } else {
                    // With no pending avatar, the save finishes right after the profile update.
                    Toast.makeText(getContext(), R.string.info_profile_updated_ok , Toast.LENGTH_SHORT).show();
                    resetModel();
                    updateFields();

                    if(onFinish != null){
                        onFinish.onSuccess();
                    }
                    Api.getInstance().hideProgress();
                }
            }

            @Override
            public void onError(int code, String reason) {
                // editableUser and selectedBitmap are both kept, so updateFields shows the
                // rejected edits and the picked image again.
                updateFields();

                Toast.makeText(getContext(), reason , Toast.LENGTH_LONG).show();

                if(onFinish != null){
                    onFinish.onError(code, reason);
                }
            }
        }, false);
    }

    @Override
    protected boolean hasChanges() {
        // Example: a pending bitmap returns true before any text is compared. Otherwise, a city
        // changed from one name to another fails its equals check and returns true.
        User origin = User.getInstance();

        //Check selected image
        if (selectedBitmap != null) return true;

        //Check fields values
        if (!editableUser.getFullName().equals(origin.getFullName())) return true;
        if (!editableUser.getCity().equals(origin.getCity())) return true;
        if (!editableUser.getZipCode().equals(origin.getZipCode())) return true;
        if (!editableUser.getPhone().equals(origin.getPhone())) return true;
        if (!editableUser.getAddress().equals(origin.getAddress())) return true;
        if (!editableUser.getEmail().equals(origin.getEmail())) return true;

        return false;
    }
}
