// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import java.util.Map;

/** Runs the back end's cloud functions; the only one is acceptInvitationToList (see ParseBackEnd). */
public class ParseCloud {

    @SuppressWarnings("unchecked")
    public static <T> T callFunction(String name, Map<String, ?> params) throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            ParseBackEnd.checkSession();
            if (name.equals("acceptInvitationToList")) return (T) ParseBackEnd.acceptInvitationToList(params);
            throw new ParseException(ParseException.SCRIPT_ERROR, "Invalid function: \"" + name + "\"");
        }
    }

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        ParseObject.inBackground(() -> ParseCloud.<T>callFunction(name, params), callback == null ? null : callback::done);
    }
}
