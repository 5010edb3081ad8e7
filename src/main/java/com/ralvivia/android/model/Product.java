/*
 * Holds one delivery order: item and ticket ids, recipient and customer contact text, delivery and
 * card fields, coordinates, a checked flag and a list of Payment entries. getDeliveryStatuses is
 * the one accessor with a side effect: it sorts the stored list in place by ascending installments
 * before returning it. Because the list is both stored and returned by reference, callers and this
 * object share a single list.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Strings start as "", the two Dates as null, and deliveryStatuses as an empty list.
 */
public class Product extends BaseModel {

    protected int itemId;
    protected int ticketId;
    protected String summaryText;
    protected String recipientName;
    protected String recipientAddress;
    protected String recipientCity;
    protected String recipientState;
    protected String recipientZip;
    protected String recipientPhone;
    protected String firmName;
    protected Date deliveryDate;
    protected String userReference;
    protected String saleId;
    protected String ticketPosition;
    protected String orderType;
    protected String customerName;
    protected String customerPhone;
    protected String deliveryInstructions;
    protected String specialInstructions;
    protected String cardHolderName;
    protected String ccCardType;
    protected String ccStatus;
    protected Date ccAuthDate;
    /**
     * ccAmount is stored as a string, so no numeric parsing or rounding happens in this class;
     * "12.50" comes back exactly as given.
     */
    protected String ccAmount;
    /**
     * checked starts false and changes only through setChecked.
     */
    protected boolean checked;
    /**
     * latitude and longitude are strings starting as "", stored and returned unchanged without
     * parsing.
     */
    protected String latitude;
    protected String longitude;
    /**
     * Payment entries kept here are reordered by getDeliveryStatuses, so their order no longer
     * matches insertion order once that getter has run.
     */
    protected ArrayList<Payment> deliveryStatuses;

    public Product() {

        itemId = 0;
        ticketId = 0;
        summaryText = "";
        recipientName = "";
        recipientAddress = "";
        recipientCity = "";
        recipientState = "";
        recipientZip = "";
        recipientPhone = "";
        firmName = "";
        deliveryDate = null;
        userReference = "";
        saleId = "";
        ticketPosition = "";
        orderType = "";
        customerName = "";
        customerPhone = "";
        deliveryInstructions = "";
        specialInstructions = "";
        cardHolderName = "";
        ccCardType = "";
        ccStatus = "";
        ccAuthDate = null;
        ccAmount = "";
        checked = false;
        latitude = "";
        longitude = "";
        deliveryStatuses = new ArrayList<Payment>();
    }

    public String getCcAmount() {
        return ccAmount;
    }

    /**
     * The is prefix on this boolean getter lets JavaBeans-style readers see it as the property
     * checked.
     */
    public boolean isChecked() {
        return checked;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Sorting before each return means entries a caller appends are placed by installments on the
     * next call: installments 3, 1, 2 come back as 1, 2, 3. Collections.sort is stable, so two
     * entries with equal installments keep their relative order.
     */
    public ArrayList<Payment> getDeliveryStatuses() {
        // The null check keeps a list cleared by setDeliveryStatuses(null) from reaching
        // Collections.sort, which would throw NullPointerException.
        if (deliveryStatuses != null) {
            // The sort changes the stored list itself, not a copy, so a reference obtained earlier
            // also sees the new order.
            Collections.sort(deliveryStatuses, statusComparator);
        }
        return deliveryStatuses;
    }

    /**
     * Stores the reference without copying it; passing null makes getDeliveryStatuses return null.
     */
    public void setDeliveryStatuses(ArrayList<Payment> deliveryStatuses) {
        this.deliveryStatuses = deliveryStatuses;
    }

    /**
     * Accepts null, which returns the object to the constructor's state of having no delivery
     * date.
     */
    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCcAuthDate(Date ccAuthDate) {
        this.ccAuthDate = ccAuthDate;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    /**
     * itemId has a setter but no getter, so it can't be read back through this class.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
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

    public void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setTicketPosition(String ticketPosition) {
        this.ticketPosition = ticketPosition;
    }

    /**
     * Returns the stored Date object itself, so a caller changing it with setTime also changes
     * this Product's value.
     */
    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getUserReference() {
        return userReference;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSaleId() {
        return saleId;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getTicketPosition() {
        return ticketPosition;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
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

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setCcStatus(String ccStatus) {
        this.ccStatus = ccStatus;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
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

    // Orders delivery statuses by ascending installments, which hold the display sequence
    private Comparator<Payment> statusComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            // Delegates to comparePayments after casting, because the anonymous class implements
            // the raw Comparator and receives Object arguments.
            return comparePayments((Payment) obj1, (Payment) obj2);
        }

        // Compares with == and < rather than subtracting, so installments far apart, such as
        // Integer.MIN_VALUE and 1, still give the right sign; the sort reads only whether the
        // result is negative, zero or positive.
        private int comparePayments(Payment payment1, Payment payment2) {
            // result starts at 0, and exactly one branch below assigns it, because for two ints
            // one of ==, < or > always holds.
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
