/*
 * Lets the menu fragments hand navigation, email, phone, browser and sign-in requests to their
 * host instead of starting those actions themselves.
 */
package com.obmeno.citizen.listener;

import com.obmeno.citizen.model.MenuItem2;

/**
 * Implemented by the host of the menu fragments: a tapped menu item, the contact and web items
 * of the "Other" tab, and a request to sign in before an action.
 */
public interface MenuItemListener {
    void onMenuItemSelected(MenuItem2 selectedItem);

    void sendEmail(String emailId);

    void callPhone(String number);

    void openWebUrl(String title, String url);

    void requestLoginFromOtherTab(String message);
}
