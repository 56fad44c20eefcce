/*
 * Collects sixteen payment values through setters and on execution passes them in one positional
 * call to payTax, keeping the reply for getResponse. Success requires both a reply and its success
 * flag. A null reply, an unsuccessful one or any exception gives false, and only in the exception
 * case is result left unassigned.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Sends a property tax payment request through CitizenApi.payTax.
 */
public class PaymentTask extends TaskCallbacks {

    /**
     * Every field is a String, amount included, and is sent as given with no parsing, formatting
     * or range check here; a setter never called leaves null in its slot.
     */
    private String merchantCode;
    private String orderId;
    private String transactionId;
    private String amount;
    private String version;
    private String serviceType;
    private String currency;
    private String returnUrl;
    private String additionalDetails;
    private String paymentMode;
    private String taxType;
    private String taxDescription;
    private String customerName;
    private String customerAddress;
    private String referenceId;
    private String clientIp;
    private SubmitResponse result;

    public PaymentTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Values are matched to payTax by position, so the order in this call must follow its
            // signature; swapping two same-typed arguments would still compile.
            result = new CitizenApi().payTax(merchantCode, orderId, transactionId, amount, version, serviceType, currency, returnUrl, additionalDetails, paymentMode, taxType, taxDescription, customerName, customerAddress, referenceId, clientIp);
            // The Boolean alone does not separate a thrown exception from an unsuccessful reply;
            // getResponse does, since it is null after an exception on a fresh task and non-null
            // after a refusal.
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public void setTaxDescription(String taxDescription) {
        this.taxDescription = taxDescription;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
