/*
 * Compares two TopicGroup names with compareToIgnoreCase, after mapping a null name to an empty
 * string.
 */
package com.obmeno.citizen.comparator;

import com.obmeno.citizen.model.TopicGroup;

import java.util.Comparator;

/**
 * Orders directory topics alphabetically by name, ignoring case. A topic without a name sorts
 * first.
 */
public class DirectoryComparator implements Comparator<TopicGroup> {

    @Override
    public int compare(TopicGroup first, TopicGroup second) {
        // Without the null check, compareToIgnoreCase would throw. For example, null against
        // "Roads" compares "" with "Roads" and gives a negative value.
        String a = first.getName() == null ? "" : first.getName();
        String b = second.getName() == null ? "" : second.getName();
        return a.compareToIgnoreCase(b);
    }
}
