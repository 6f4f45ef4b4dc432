/*
 * Checks the profile editor against the server: openProfile signs in a fresh account and opens
 * EditProfile, and serverUser reads the stored user back with an empty update. One test covers the
 * text keyboards, the question asked on leaving with changes, the avatar preview and the saved
 * fields and image. The other saves house details from EditHouse.
 */
package com.norlenix.moveoutseattle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.AppTest;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.PropertyBoolean;
import com.norlenix.moveoutseattle.ui.PropertyString;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileJobsTest extends AppTest {

    JsonObject serverUser() throws Exception {
        return post("user/update_profile", "{user:{}}", "{}").getAsJsonObject("dataPublic").getAsJsonObject("user");
    }

    void openProfile() throws Exception {
        // nanoTime makes every address distinct, so each call starts from a new account.
        signedIn("profile" + System.nanoTime() + "@example.com");
        launch();
        click(R.id.btnHeadEdit);
        waitFor("profile", () -> current() instanceof EditProfile && current().getView() != null);
    }

    void answer(int button) {
        // The yes/no dialog is found by its "dialog" tag, and idle lets the chosen button's
        // handler finish.
        DialogYesNo dialog = (DialogYesNo) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void profileAsksBeforeLeavingThenSavesFieldsAndAvatar() throws Exception {
        openProfile();
        // name and address get a text keyboard
        for (int id : new int[]{R.id.propertyFullName, R.id.propertyAddress})
            assertEquals(InputType.TYPE_CLASS_TEXT, ((PropertyString) activity.findViewById(id)).getEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        ((PropertyString) activity.findViewById(R.id.propertyFullName)).setValue("Ann Lee");
        ((PropertyString) activity.findViewById(R.id.propertyCity)).setValue("Seattle");
        click(R.id.btnHeadBack);
        // The negative answer keeps the editor open with the unsaved value still in its field.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof EditProfile);
        assertEquals("Ann Lee", ((PropertyString) activity.findViewById(R.id.propertyFullName)).getValue());

        click(R.id.imgAvatar);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, picked);
        idle();
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgAvatar)).getDrawable()).getBitmap();
        // The picked 60x40 bitmap shows as a 40x40 preview, the length of its shorter edge.
        assertEquals(40, preview.getWidth());
        assertEquals(40, preview.getHeight());

        click(R.id.btnHeadSave);
        // Saving is done once the local user holds a non-empty image URL.
        waitFor("saved", () -> !User.getInstance().getImgUrl().isEmpty());
        assertEquals(activity.getString(R.string.info_profile_updated_ok), ShadowToast.getTextOfLatestToast());
        JsonObject saved = serverUser();
        assertEquals("Ann Lee", saved.get("fullName").getAsString());
        assertEquals("Seattle", saved.get("city").getAsString());
        // The stored image URL must answer HTTP 200.
        assertEquals(200, get(saved.get("img").getAsString()));
    }

    @Test
    public void houseDetailsAreSavedFromTheProfile() throws Exception {
        openProfile();
        click(R.id.btnEditHouse);
        waitFor("house", () -> current() instanceof EditHouse && current().getView() != null);
        activity.findViewById(R.id.propertyBedrooms).findViewById(R.id.btnPlus).performClick();
        // Two presses are expected to save 2 bedrooms, so a new account starts from 0.
        activity.findViewById(R.id.propertyBedrooms).findViewById(R.id.btnPlus).performClick();
        ((PropertyBoolean) activity.findViewById(R.id.propertyParkingOnStreet)).setValue(true);
        ((Spinner) activity.findViewById(R.id.propertySquareFootage).findViewById(R.id.spinner)).setSelection(2);
        click(R.id.btnHeadSave);
        waitFor("saved", () -> User.getInstance().getBedrooms() == 2);
        JsonObject saved = serverUser();
        assertEquals(2, saved.get("bedrooms").getAsInt());
        // The boolean property is stored as 1, and the footage as the text of the chosen array
        // entry.
        assertEquals(1, saved.get("parkingOnStreet").getAsInt());
        assertEquals(activity.getResources().getStringArray(R.array.square_footage)[2], saved.get("footage").getAsString());
    }
}
