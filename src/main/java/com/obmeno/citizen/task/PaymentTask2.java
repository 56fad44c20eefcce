/*
 * Collects sixteen water tax payment values through setters, then on execution sends them
 * positionally to payWaterTax and keeps the reply for getResult. The run counts as successful only
 * when a reply comes back with its success flag set; anything else, including a thrown exception,
 * returns false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Sends a water tax payment request through CitizenApi.payWaterTax.
 */
public class PaymentTask2 extends TaskCallbacks {

    /**
     * All fields are Strings, amount included, passed unchanged with no validation here; any
     * setter left uncalled sends null in that slot.
     */
    private String clientCode;
    private String orderId;
    private String referenceNo;
    private String amount;
    private String version;
    private String serviceCode;
    private String currency;
    private String returnUrl;
    private String mandatoryFields;
    private String paymentMode;
    private String taxType;
    private String taxName;
    private String customerName;
    private String customerAddress;
    private String transactionId;
    private String clientIp;
    private SubmitResponse result;

    public PaymentTask2(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Arguments are matched by position and all share the String type, so a reordering
            // here compiles and silently moves values into other slots. The call follows the field
            // order, with referenceNo third and transactionId fifteenth, so keep the two in step
            // when adding a value.
            result = new CitizenApi().payWaterTax(clientCode, orderId, referenceNo, amount, version, serviceCode, currency, returnUrl, mandatoryFields, paymentMode, taxType, taxName, customerName, customerAddress, transactionId, clientIp);
            // A reply with a false success flag is still stored, so getResult can return it after
            // a false outcome; after an exception result is left unassigned, null on a fresh task.
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResult() {
        return result;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setMandatoryFields(String mandatoryFields) {
        this.mandatoryFields = mandatoryFields;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
