// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {
    void done(List<T> objects, ParseException e);
}
