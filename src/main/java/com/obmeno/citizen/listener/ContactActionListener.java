/*
 * No count is passed, so the implementer must work out the new unread total itself.
 */
package com.obmeno.citizen.listener;

/**
 * Implemented by the host of NotificationFragment, told when a notification stops being unread.
 */
public interface ContactActionListener {
    void onUnreadCountChanged();
}
