/*
 * Public mutable fields with no logic, set one by one by whatever reads the reply. Amounts and
 * dates stay strings, so callers parse them before doing arithmetic, and any field that is never
 * set stays null.
 */
package com.obmeno.citizen.model;

/**
 * One electricity bill as read from the census server's XML reply; every value is kept as text.
 */
public class BillData {

    public String address1, address2, batchNumber, billIssueDate, billMonth, billNet;
    public String consumerName, consumerNumber, divisionLocationCode, divisionLocationDescription;
    public String email, fatherHusbandName, firstCashDueDate, ivrsNumber, lastMonthAmountPaid;
    public String locationCode, locationDescription, message, mobileNumber, previousArrears;
    public String raoName, rebate, surchargeArrears, surchargeDue, tariffCategory;
    public String tariffDescription, totalAmountAfterDueDate, transactionNumber;
}
