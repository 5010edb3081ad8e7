/*
 * Holds a payment reference, a type code, an installments count and a fee; Product sorts its list
 * of these by installments.
 */
package com.ralvivia.android.model;

public class Payment extends BaseModel {

    protected String reference;
    protected int paymentType;
    protected int installments;
    protected int fee;

    /**
     * Only reference is set here; paymentType, installments and fee keep Java's default of 0.
     */
    public Payment(){
        this.reference = "";
    }

    /**
     * Arguments are stored as given, with no null or range check, so passing null for reference
     * leaves getReference returning null.
     */
    public Payment(int paymentType, String reference, int installments, int fee){
        this.paymentType = paymentType;
        this.reference = reference;
        this.installments = installments;
        this.fee = fee;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getInstallments() {
        return installments;
    }

    public void setInstallments(int installments) {
        this.installments = installments;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }
}
