/*
 * Callback receiving the email address a user entered.
 */
package com.fenbeto.app.interfaces;

public interface OnEmailEnteredCallback {
    void onEmailEntered(String email);
}
