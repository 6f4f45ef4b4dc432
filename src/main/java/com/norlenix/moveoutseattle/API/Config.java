/*
 * Holds shared constants and small helpers used across the app: an activity request code, fixed
 * date and time formats, image size limits chosen by Android version, and email and password
 * format checks.
 */
package com.norlenix.moveoutseattle.API;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {

    /**
     * Request code that ConfirmBookingDetails checks in onActivityResult to route picked
     * attachments.
     */
    public static final int PICK_ATTACHMENT = 9001;



    /**
     * Each format is pinned to Locale.US, so parsing and output do not change with the device
     * language.
     */
    public static SimpleDateFormat sqlTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat americanTimeFormat = new SimpleDateFormat("h:mm a", Locale.US);
    public static SimpleDateFormat americanDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    public static SimpleDateFormat sqlTimeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    /**
     * Android versions below 16 get 50, versions 16 to 18 get 150, and 19 and above get 200.
     */
    public static int getMaxImgPreviewPx() {
        if (android.os.Build.VERSION.SDK_INT < 16) {
            return 50;
        } else if (android.os.Build.VERSION.SDK_INT < 19) {
            return 150;
        } else {
            return 200;
        }
    }

    /**
     * Uses the same version bands as the preview limit: 400, 500 or 600.
     */
    public static int getMaxImgPx() {
        if (android.os.Build.VERSION.SDK_INT < 16) {
            return 400;
        } else if (android.os.Build.VERSION.SDK_INT < 19) {
            return 500;
        } else {
            return 600;
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Empty or null input is rejected before the platform email pattern runs.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    public static final boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        // The whole string must be 6 to 20 characters drawn from the bracketed class, so 5
        // characters or 21 fail.
        final String PASSWORD_PATTERN = "^[a-zA-Z0-9!@#$%^&*()_+-=;':,.]{6,20}$";

        pattern = Pattern.compile(PASSWORD_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }
}
