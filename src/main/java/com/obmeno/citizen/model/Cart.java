/*
 * Gson model of the order list. The errors and data lists sit side by side, and each CartContent
 * is one order with its customer and its line items. Only OrderItem is Serializable, so line items
 * can go into extras while Cart and CartContent cannot.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The grocery orders placed from one mobile number, as the grocery server lists them.
 */
public class Cart {

    /**
     * errors and data are read independently; each is null when its key is missing.
     */
    @SerializedName("errors") private List<ApiError> errors;
    /**
     * Declared as ArrayList, so callers get the concrete list type.
     */
    @SerializedName("data") private ArrayList<CartContent> cartContents;

    public List<ApiError> getErrors() { return errors; }

    public ArrayList<CartContent> getCartContents() { return cartContents; }

    public static class CartContent {
        @SerializedName("priority") private String priority;
        @SerializedName("created_at") private String createdAt;
        @SerializedName("customer") private Customer customer;
        @SerializedName("order_items") private List<OrderItem> orderItems;

        public String getPriority() { return priority; }

        public String getCreatedAt() { return createdAt; }

        public Customer getCustomer() { return customer; }

        public List<OrderItem> getOrderItems() { return orderItems; }
    }

    public static class Customer {
        @SerializedName("name") private String name;
        /**
         * Maps the JSON key mobile_no to number.
         */
        @SerializedName("mobile_no") private String number;

        public String getName() { return name; }

        public String getNumber() { return number; }
    }

    public static class OrderItem implements Serializable {
        /**
         * The ids and the quantity default to 0 when missing.
         */
        @SerializedName("order_id") private int orderId;
        @SerializedName("product_id") private int productId;
        @SerializedName("quantity") private int quantity;

        public int getOrderId() { return orderId; }

        public int getProductId() { return productId; }

        public int getQuantity() { return quantity; }
    }
}
