/*
 * Gson reads whichever branch the reply has. On success that is d.results with AdviceItem
 * transaction ids; on failure it is error.detail.message.value through SapError, Detail and
 * Message. The absent branch stays null, so callers test getError and getData before walking down
 * the chain.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SAP OData reply that opens a water-tax payment: the transaction id to pay under, or an error.
 */
public class WaterAdviceResponse {

    /**
     * For example, a reply that carries only an error leaves data null, and
     * getError().getDetail().getMessage().getText() gives the message.
     */
    @SerializedName("d") private AdviceData data;
    @SerializedName("error") private SapError error;

    public AdviceData getData() { return data; }

    public SapError getError() { return error; }

    public static class AdviceData {
        @SerializedName("results") private List<AdviceItem> items;

        public List<AdviceItem> getItems() { return items; }
    }

    public static class AdviceItem {
        @SerializedName("TransactionId") private String transactionId;

        public String getTransactionId() { return transactionId; }
    }

    public static class SapError {
        @SerializedName("detail") private Detail detail;

        public Detail getDetail() { return detail; }
    }

    public static class Detail {
        @SerializedName("message") private Message message;

        public Message getMessage() { return message; }
    }

    public static class Message {
        /**
         * The JSON key is value; the getter calls it text.
         */
        @SerializedName("value") private String text;

        public String getText() { return text; }
    }
}
