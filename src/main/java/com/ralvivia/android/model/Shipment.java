/*
 * Holds a route's driver, employee user id, route name, numeric route id and an ordered list of
 * Parcels; sortParcels reorders that list in place by ascending stop number. Strings start as "",
 * routeId at 0 and the parcel list empty, and because addParcel appends, insertion order holds
 * until sortParcels runs.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * routeId is stored on its own and is never derived from parcels. addParcel does not update
 * it, so the two can disagree.
 */
public class Shipment {

    protected String driverName;
    protected String employeeUserId;
    protected String routeName;
    protected int routeId;
    protected ArrayList<Parcel> parcels;

    public Shipment() {
        routeId = 0;
        employeeUserId = "";
        routeName = "";
        parcels = new ArrayList<Parcel>();
        driverName = "";
    }

    public String getDriverName() {
        return driverName;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void addParcel(Parcel parcel) {
        parcels.add(parcel);
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * Keeps the caller's own list reference, so later changes made by either side are seen by
     * both; passing null makes addParcel and sortParcels throw NullPointerException.
     */
    public void setParcels(ArrayList<Parcel> parcels) {
        this.parcels = parcels;
    }

    public String getEmployeeUserId() {
        return employeeUserId;
    }

    public void setEmployeeUserId(String employeeUserId) {
        this.employeeUserId = employeeUserId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public ArrayList<Parcel> getParcels() {
        return parcels;
    }

    public int getRouteId() {
        return routeId;
    }

    // Orders parcels by ascending stop number
    private Comparator<Parcel> parcelComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareParcels((Parcel) obj1, (Parcel) obj2);
        }

        // Compares with == and < rather than subtracting, so stop numbers at the ends of the int
        // range still yield the right sign.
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
     * The sort is stable: parcels with stops 4, 0, 4 end as 0, 4, 4, and the two stop-4 parcels
     * keep their previous order.
     */
    public void sortParcels() {
        Collections.sort(this.parcels, this.parcelComparator);
    }
}
