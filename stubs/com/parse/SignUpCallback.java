// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
