/*
 * Callback receiving the list from an accepted invitation, plus any exception.
 */
package com.fenbeto.app.interfaces;

import com.fenbeto.app.models.ProductListModel;

public interface AcceptListInvitationCallback {
    void onListInvitationAccepted(ProductListModel socialListModel, Exception e);
}
