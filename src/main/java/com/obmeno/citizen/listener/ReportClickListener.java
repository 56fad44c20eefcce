/*
 * Only the row position is passed, so the implementer looks up the item in its own list.
 */
package com.obmeno.citizen.listener;

/**
 * Row taps in the report and zone lists, by position.
 */
public interface ReportClickListener {
    void openNavigation(int position);
}
