// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

/** An error from the back end, with its numeric code. */
public class ParseException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int SCRIPT_ERROR = 141;
    public static final int USERNAME_MISSING = 200;
    public static final int PASSWORD_MISSING = 201;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int INVALID_SESSION_TOKEN = 209;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
