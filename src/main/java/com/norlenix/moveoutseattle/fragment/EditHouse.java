/*
 * Lets the user edit the house details of the shared user profile: square footage, levels,
 * bathrooms, bedrooms, pets and parking. All edits go into editableUser, a User built from
 * User.getInstance(), and never into that shared instance directly. updateFields pushes
 * editableUser into the widgets, updateEditableObject pulls the widget values back, and hasChanges
 * compares editableUser with the shared instance field by field. onWillSaveChanges sends
 * editableUser to the server and, on success, rebuilds it from the shared instance. init must run
 * before updateFields or updateEditableObject, because it binds every widget field those methods
 * use.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.PropertyBoolean;
import com.norlenix.moveoutseattle.ui.PropertyNumericUpDown;
import com.norlenix.moveoutseattle.ui.PropertySpinner;

public class EditHouse extends AEditableViewOfModel implements View.OnClickListener {
    /**
     * Working model that this screen edits. resetModel builds it from the shared user, and
     * hasChanges compares it against that user.
     */
    User editableUser;
    PropertySpinner propertySquareFootage;
    PropertyNumericUpDown propertyLevels;
    PropertyNumericUpDown propertyBathrooms;
    PropertyNumericUpDown propertyBathroomsWithShower;
    PropertyNumericUpDown propertyHalfBathrooms;
    PropertyNumericUpDown propertyBedrooms;
    PropertyNumericUpDown propertyCats;
    PropertyNumericUpDown propertyDogs;
    PropertyNumericUpDown propertyOtherPets;
    PropertyBoolean propertyPaidParking;
    PropertyBoolean propertyParkingInDriveway;
    PropertyBoolean propertyParkingOnStreet;

    /**
     * Builds editableUser at construction, so it is non-null before any lifecycle hook reads it.
     */
    public EditHouse() {
        resetModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_house, null);
    }

    @Override
    public void onClick(View view) {
        // Both ids are header buttons, and init passes this fragment to setHeader as their
        // listener.
        switch (view.getId()) {
            case R.id.btnHeadSave:
                // Save passes no completion callback, so onWillSaveChanges skips both of its
                // onFinish branches.
                saveChanges(null);
                break;
            case R.id.btnHeadBack:
                // onLeave is given a handler that acts only on a yes answer. On a no answer the
                // screen stays open with its edits intact.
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
        }
    }

    @Override
    protected void init(View view){
        propertyBathrooms = view.findViewById(R.id.propertyBathrooms);
        propertyBathroomsWithShower = view.findViewById(R.id.propertyBathroomsWithShower);
        propertyHalfBathrooms = view.findViewById(R.id.propertyHalfBathrooms);

        propertyBedrooms = view.findViewById(R.id.propertyBedrooms);
        propertyCats  = view.findViewById(R.id.propertyCats);
        propertyDogs = view.findViewById(R.id.propertyDogs);
        propertyLevels = view.findViewById(R.id.propertyLevels);
        propertyOtherPets = view.findViewById(R.id.propertyOtherPets);

        propertyPaidParking = view.findViewById(R.id.propertyPaidParking);
        propertyParkingInDriveway = view.findViewById(R.id.propertyParkingInDriveway);
        propertyParkingOnStreet = view.findViewById(R.id.propertyParkingOnStreet);

        propertySquareFootage = view.findViewById(R.id.propertySquareFootage);

        // This fragment is passed as the header listener, so btnHeadSave and btnHeadBack clicks
        // arrive in onClick.
        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.house_details), this, null, this);
    }

    @Override
    protected void updateFields() {
        propertyBathrooms.setValue(editableUser.getFullBathrooms());
        propertyBathroomsWithShower.setValue(editableUser.getBathroomsWithShower());
        propertyHalfBathrooms.setValue(editableUser.getHalfBathrooms());

        propertyBedrooms.setValue(editableUser.getBedrooms());
        propertyCats.setValue(editableUser.getCatsPets());
        propertyDogs.setValue(editableUser.getDogsPets());
        propertyLevels.setValue(editableUser.getLevels());
        propertyOtherPets.setValue(editableUser.getOtherPets());

        propertyPaidParking.setValue(editableUser.isPaidParking());
        propertyParkingInDriveway.setValue(editableUser.isParkingInDriveway());
        propertyParkingOnStreet.setValue(editableUser.isParkingOnStreet());

        // The items are loaded before selectString, because a value can be selected only once it
        // is in the list. The list is reloaded on every call.
        String[] footage = getResources().getStringArray(R.array.square_footage);
        propertySquareFootage.setItems(footage);
        propertySquareFootage.selectString(editableUser.getFootageDescription());
    }

    @Override
    public void resetModel() { editableUser = new User(User.getInstance()); }

    @Override
    protected void updateEditableObject() {
        // Copies each of the twelve bound widgets back into its own User field: eight counts,
        // three parking flags and the footage text.
        editableUser.setBathroomsWithShower(propertyBathroomsWithShower.getValue());
        editableUser.setBedrooms(propertyBedrooms.getValue());
        editableUser.setCatsPets(propertyCats.getValue());
        editableUser.setDogsPets(propertyDogs.getValue());
        editableUser.setFootageDescription(propertySquareFootage.getValue());
        editableUser.setFullBathrooms(propertyBathrooms.getValue());
        editableUser.setHalfBathrooms(propertyHalfBathrooms.getValue());
        editableUser.setLevels(propertyLevels.getValue());
        editableUser.setOtherPets(propertyOtherPets.getValue());
        editableUser.setPaidParking(propertyPaidParking.getValue());
        editableUser.setParkingInDriveway(propertyParkingInDriveway.getValue());
        editableUser.setParkingOnStreet(propertyParkingOnStreet.getValue());
    }

    @Override
    protected void onWillSaveChanges(@Nullable final Api.CompletionVoidHandler onFinish) {
            Api.getInstance().updateProfile(getContext(), editableUser, new Api.CompletionJsonHandler() {
                @Override
                public void onSuccess(JsonObject json) {
                    Toast.makeText(getContext(), R.string.info_profile_updated_ok , Toast.LENGTH_SHORT).show();
                    // resetModel rebuilds editableUser from User.getInstance(), and then
                    // updateFields redraws the widgets from that rebuilt model. After this,
                    // hasChanges compares the fresh model with the shared instance.
                    resetModel();
                    updateFields();

                    if(onFinish != null){
                        onFinish.onSuccess();
                    }
                }

                @Override
                public void onError(int code, String reason) {
                    // On error editableUser keeps the rejected edits, so updateFields shows them
                    // again instead of the stored values.
                    updateFields();

                    Toast.makeText(getContext(), reason , Toast.LENGTH_LONG).show();

                    if(onFinish != null){
                        onFinish.onError(code, reason);
                    }
                }
            }, true);
    }

    @Override
    protected boolean hasChanges() {
        // Returns true at the first field that differs. Example: editableUser has 3 bedrooms and
        // origin has 2, so the fourth check returns true and the later ones are skipped. Counts
        // and flags are compared with !=, and the footage text with equals.
        User origin = User.getInstance();

        //Check fields of PropertyNumericUpDown object
        if (editableUser.getFullBathrooms() != origin.getFullBathrooms()) return true;
        if (editableUser.getBathroomsWithShower() != origin.getBathroomsWithShower()) return true;
        if (editableUser.getHalfBathrooms() != origin.getHalfBathrooms()) return true;
        if (editableUser.getBedrooms() != origin.getBedrooms()) return true;
        if (editableUser.getCatsPets() != origin.getCatsPets()) return true;
        if (editableUser.getDogsPets() != origin.getDogsPets()) return true;
        if (editableUser.getLevels() != origin.getLevels()) return true;
        if (editableUser.getOtherPets() != origin.getOtherPets()) return true;

        //Check fields of PropertyBoolean object
        if (editableUser.isPaidParking() != origin.isPaidParking()) return true;
        if (editableUser.isParkingInDriveway() != origin.isParkingInDriveway()) return true;
        if (editableUser.isParkingOnStreet() != origin.isParkingOnStreet()) return true;

        //check fields of PropertySpinner objects
        if (!editableUser.getFootageDescription().equals(origin.getFootageDescription())) return true;

        // Reached only when all twelve fields match.
        return false;
    }
}
