/*
 * These are public fields with no annotations, so whatever parses the feed writes them directly.
 * content holds the four values of the entry's body.
 */
package com.obmeno.citizen.model;

/**
 * One entry of the SAP OData Atom feed returned when a property-tax payment lot is created; its
 * content carries the lot number, ULB and the payer's name and address.
 */
public class FeedEntry {

    public String id, title, updated, link, category;
    public FeedContent content;

    public static class FeedContent {
        public String ulb, lot, name, address;
    }
}
