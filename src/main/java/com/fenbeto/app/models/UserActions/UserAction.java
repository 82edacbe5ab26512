/*
 * Base for undoable actions: a display title plus an undo step each subclass defines.
 */
package com.fenbeto.app.models.UserActions;

public abstract class UserAction {

    protected String title;

    public String actionTitle() {
        return title;
    }

    public abstract void undo();
}
