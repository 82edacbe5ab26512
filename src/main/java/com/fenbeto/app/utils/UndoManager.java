package com.fenbeto.app.utils;

import com.fenbeto.app.models.UserActions.UserAction;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Last-in-first-out stack of the user's undoable actions: undo pops the newest one and runs it.
 */
public class UndoManager {

    private final Deque<UserAction> actions = new ArrayDeque<>();

    public void add(UserAction action) {
        actions.push(action);
    }

    public boolean canUndo() {
        return !actions.isEmpty();
    }

    public UserAction getTopStackedAction() {
        return actions.peek();
    }

    public void undo() {
        if (canUndo()) {
            actions.pop().undo();
        }
    }
}
