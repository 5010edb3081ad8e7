package com.ralvivia.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * parcelCount is stored on its own and is never derived from parcels. addParcel does not update
 * it, so the two can disagree.
 */
public class Shipment {

    protected String carrier;
    protected String trackingNumber;
    protected String destination;
    protected int parcelCount;
    protected ArrayList<Parcel> parcels;

    public Shipment() {
        parcelCount = 0;
        trackingNumber = "";
        destination = "";
        parcels = new ArrayList<Parcel>();
        carrier = "";
    }

    public String getCarrier() {
        return carrier;
    }

    public void setParcelCount(int parcelCount) {
        this.parcelCount = parcelCount;
    }

    public void addParcel(Parcel parcel) {
        parcels.add(parcel);
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * Replaces the list reference without copying it, so later changes the caller makes to that
     * list show up here. Passing null makes addParcel and sortParcels throw.
     */
    public void setParcels(ArrayList<Parcel> parcels) {
        this.parcels = parcels;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public ArrayList<Parcel> getParcels() {
        return parcels;
    }

    public int getParcelCount() {
        return parcelCount;
    }

    // Orders parcels by ascending stop number
    private Comparator<Parcel> parcelComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareParcels((Parcel) obj1, (Parcel) obj2);
        }

        private int compareParcels(Parcel parcel1, Parcel parcel2) {
            int result = 0;
            int parcel1StopNumber = parcel1.getStopNumber();
            int parcel2StopNumber = parcel2.getStopNumber();

            if (parcel1StopNumber == parcel2StopNumber) {
                result = 0;
            } else if (parcel1StopNumber < parcel2StopNumber) {
                result = -10;
            } else if (parcel1StopNumber > parcel2StopNumber) {
                result = 10;
            }
            return result;
        }
    };

    /**
     * Sorts in place and throws if the list is null or holds a null element.
     */
    public void sortParcels() {
        Collections.sort(this.parcels, this.parcelComparator);
    }
}
