/*
 * Checked throwable that carries a numeric error code and its message text, with the constants
 * giving the code values.
 */
package com.norlenix.moveoutseattle.model;

public class APIError extends Throwable {
    public static final int ERR_AUTH_REQUIRED       = 1;
    public static final int ERR_AUTH_FAIL           = 2;
    public static final int ERR_BAD_JSON            = 3;
    public static final int ERR_ARG_MISSING         = 4;
    public static final int ERR_ARG_TYPE            = 5;
    public static final int ERR_DB_PROBLEM          = 6;
    public static final int ERR_MAIL_PROBLEM        = 7;
    public static final int ERR_ADMIN_PROBLEM       = 8;
    public static final int ERR_AUTH_NOT_VERIFIED   = 9;
    public static final int ERR_DUBLICATE           = 10;
    public static final int ERR_PAYMENT             = 11;
    public static final int ERR_BAN                 = 12;

    /**
     * Codes from 403 up reuse the HTTP status numbers for the same conditions, while 1 to 12 are
     * codes of their own.
     */
    public static final int ERR_NOT_FOUND           = 404;
    public static final int ERR_ACCESS_FORBIDDEN    = 403;
    public static final int ERR_FILE_SIZE           = 413;
    public static final int ERR_SERVER_ERROR        = 500;

    private String message;
    private int code;

    public APIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the field set in the constructor; no message is passed to Throwable's constructor,
     * so this override is what supplies the text.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }



}
