// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

/** This app installation, one per app, stored in the back end's _Installation class when saved. */
public class ParseInstallation extends ParseObject {
    static ParseInstallation current;

    public ParseInstallation() {
        super("_Installation");
    }

    public static ParseInstallation getCurrentInstallation() {
        synchronized (ParseBackEnd.LOCK) {
            if (current == null) current = new ParseInstallation();
            return current;
        }
    }
}
