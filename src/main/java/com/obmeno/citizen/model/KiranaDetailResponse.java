/*
 * Gson maps an order reply into nested holders: data is a list of groups, and each group's
 * order_items list holds items. Each item pairs a product, which has a name and a unit object,
 * with a quantity object. Reaching a unit name goes item, then product, then unit, then name, and
 * any link in that chain is null if its key was missing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One grocery order with its items (product, unit and quantity).
 */
public class KiranaDetailResponse {

    @SerializedName("errors") private List<ApiError> errors;
    @SerializedName("data") private List<DetailGroup> data;

    public List<ApiError> getErrors() { return errors; }

    public List<DetailGroup> getData() { return data; }

    public static class DetailGroup {
        @SerializedName("order_items") private ArrayList<DetailItem> items;

        public ArrayList<DetailItem> getItems() { return items; }

        public static class DetailItem {
            @SerializedName("item") private Product product;
            @SerializedName("quantity") private Quantity quantity;

            public Product getProduct() { return product; }

            public Quantity getQuantity() { return quantity; }
        }
    }

    public static class Product {
        @SerializedName("name") private String name;
        @SerializedName("unit") private Unit unit;

        public String getName() { return name; }

        public Unit getUnit() { return unit; }
    }

    public static class Unit {
        @SerializedName("name") private String name;

        public String getName() { return name; }
    }

    public static class Quantity {
        /**
         * The quantity is kept as text, so parse it before doing any arithmetic.
         */
        @SerializedName("value") private String value;

        public String getValue() { return value; }
    }
}
