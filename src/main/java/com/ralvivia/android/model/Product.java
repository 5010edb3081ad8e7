package com.ralvivia.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Strings start as "", the two Dates as null, and payments as an empty list.
 */
public class Product extends BaseModel {

    protected int weight2;
    protected int stock;
    protected String sku;
    protected String recipientName;
    protected String recipientAddress;
    protected String recipientCity;
    protected String recipientState;
    protected String recipientZip;
    protected String recipientPhone;
    protected String firmName;
    protected Date deliveryDate;
    protected String category;
    protected String subcategory;
    protected String variant;
    protected String imageUrl;
    protected String customerName;
    protected String customerPhone;
    protected String origin;
    protected String warranty;
    protected String cardHolderName;
    protected String ccCardType;
    protected String ccStatus;
    protected Date ccAuthDate;
    protected String ccAmount;
    protected boolean active;
    protected String latitude;
    protected String longitude;
    protected ArrayList<Payment> payments;

    public Product() {

        weight2 = 0;
        stock = 0;
        sku = "";
        recipientName = "";
        recipientAddress = "";
        recipientCity = "";
        recipientState = "";
        recipientZip = "";
        recipientPhone = "";
        firmName = "";
        deliveryDate = null;
        category = "";
        subcategory = "";
        variant = "";
        imageUrl = "";
        customerName = "";
        customerPhone = "";
        origin = "";
        warranty = "";
        cardHolderName = "";
        ccCardType = "";
        ccStatus = "";
        ccAuthDate = null;
        ccAmount = "";
        active = false;
        latitude = "";
        longitude = "";
        payments = new ArrayList<Payment>();
    }

    public String getCcAmount() {
        return ccAmount;
    }

    public boolean isActive() {
        return active;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<Payment> getPayments() {
        if (payments != null) {
            Collections.sort(payments, paymentComparator);
        }
        return payments;
    }

    /**
     * Stores the reference without copying it; passing null makes getPayments return null.
     */
    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCcAuthDate(Date ccAuthDate) {
        this.ccAuthDate = ccAuthDate;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public int getStock() {
        return stock;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    /**
     * weight2 has a setter but no getter, so it can't be read back through this class.
     */
    public void setWeight2(int weight2) {
        this.weight2 = weight2;
    }

    public String getSku() {
        return sku;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setRecipientCity(String recipientCity) {
        this.recipientCity = recipientCity;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientState(String recipientState) {
        this.recipientState = recipientState;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientZip(String recipientZip) {
        this.recipientZip = recipientZip;
    }

    public String getRecipientCity() {
        return recipientCity;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getRecipientState() {
        return recipientState;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getRecipientZip() {
        return recipientZip;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getVariant() {
        return variant;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCcCardType(String ccCardType) {
        this.ccCardType = ccCardType;
    }

    public String getOrigin() {
        return origin;
    }

    public void setCcStatus(String ccStatus) {
        this.ccStatus = ccStatus;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setCcAmount(String ccAmount) {
        this.ccAmount = ccAmount;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCcCardType() {
        return ccCardType;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCcStatus() {
        return ccStatus;
    }

    public Date getCcAuthDate() {
        return ccAuthDate;
    }

    // Orders payments by ascending installment count
    private Comparator<Payment> paymentComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            // A null element would throw here.
            return comparePayments((Payment) obj1, (Payment) obj2);
        }

        private int comparePayments(Payment payment1, Payment payment2) {
            int result = 0;
            int payment1Installments = payment1.getInstallments();
            int payment2Installments = payment2.getInstallments();

            if (payment1Installments == payment2Installments) {
                result = 0;
            } else if (payment1Installments < payment2Installments) {
                result = -10;
            } else if (payment1Installments > payment2Installments) {
                result = 10;
            }
            return result;
        }
    };
}
