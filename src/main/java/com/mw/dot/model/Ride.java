/*
 * Holds one ride or delivery request as a mutable JSON-mapped record: the biker and rider, an
 * optional package receiver, start and end coordinates and addresses, and three sets of distance
 * and fare figures (estimate, local calculation, Google calculation) plus a preferred pair. It
 * also holds a free-text status, the driver's name and rating, and timestamps. Jackson reads and
 * writes it through the no-arg constructor and the accessors, and rides sort with the newest start
 * time first.
 */
package com.mw.dot.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Unknown JSON fields are skipped instead of raising an error, so extra keys in a payload do not
 * break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ride implements Comparable{
    /**
     * Fields are package-private with no modifier, so other classes in com.mw.dot.model can read
     * and write them directly without the accessors.
     */
    String bikerId;
    String riderId;
    String riderPhoneNumber;
    String packageReceiverName;
    String packageReceiverPhoneNumber;
    String riderEmail;
    String type;
    double startLat;
    double startLang;
    double endLat;
    double endLang;
    String startAddress;
    String endAddress;

    //Estimates
    String destination;
    /**
     * Values given before the trip; isDestinationKnown tells whether an end point was supplied at
     * all.
     */
    double distanceEstimate;
    double fareEstimate;
    boolean isDestinationKnown;

    /**
     * Distance and fare computed within this program, kept apart from the Google-derived pair
     * below.
     */
    double distanceCalculatedLocally;
    double fareCalculatedLocally;

    double distanceCalculatedByGoogle;
    double fareCalculatedByGoogle;

    /**
     * The pair callers treat as final; nothing in this class decides which source fills it.
     */
    double distancePreferred;
    double farePreferred;

    //Status details
    boolean isPaymentReceived;
    /**
     * Status is a plain String with no set of allowed values enforced here.
     */
    String status;
    String driverName;
    /**
     * Stored as a double, though the full constructor takes an int and widens it, so a rating of 4
     * is stored as 4.0.
     */
    double driverRating;

    /**
     * Boxed Long, so a time can be null when not yet known; compareTo depends on that null case.
     */
    Long startTime;
    Long endTime;
    String startTimeString;
    String endTimeString;
    Long createdAt;
    Long updatedAt;
    String rejectedBy;
    String comment;

    /**
     * Jackson uses this no-argument constructor, then fills fields through the setters.
     */
    public Ride() {
    }

    /**
     * Covers only the booking-time fields; every other field keeps its default: null for objects,
     * 0.0 for doubles, false for booleans.
     */
    public Ride(String bikerId, String riderPhoneNumber, String type, double startLat, double startLang, boolean isPaymentReceived, String status, String driverName, Long startTime, String startTimeString, Long createdAt, Long updatedAt) {
        this.bikerId = bikerId;
        this.riderPhoneNumber = riderPhoneNumber;
        this.type = type;
        this.startLat = startLat;
        this.startLang = startLang;
        this.isPaymentReceived = isPaymentReceived;
        this.status = status;
        this.driverName = driverName;
        this.startTime = startTime;
        this.startTimeString = startTimeString;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * The parameter order differs from the field declarations: type comes before the receiver name
     * and phone. A caller passing positional arguments must follow this signature, not the field
     * order.
     */
    public Ride(String bikerId, String riderId, String riderPhoneNumber, String riderEmail, String type, String packageReceiverName, String packageReceiverPhoneNumber, double startLat, double startLang, double endLat, double endLang, String destination, double distanceEstimate, double fareEstimate, boolean isDestinationKnown, double distanceCalculatedLocally, double fareCalculatedLocally, double distanceCalculatedByGoogle, double fareCalculatedByGoogle, double distancePreferred, double farePreferred, boolean isPaymentReceived, String status, String driverName, int driverRating, Long startTime, Long endTime, String startTimeString, String endTimeString, Long createdAt, Long updatedAt, String rejectedBy, String comment) {
        this.bikerId = bikerId;
        this.riderId = riderId;
        this.riderPhoneNumber = riderPhoneNumber;
        this.riderEmail = riderEmail;
        this.type = type;
        this.packageReceiverName = packageReceiverName;
        this.packageReceiverPhoneNumber = packageReceiverPhoneNumber;
        this.startLat = startLat;
        this.startLang = startLang;
        this.endLat = endLat;
        this.endLang = endLang;
        this.destination = destination;
        this.distanceEstimate = distanceEstimate;
        this.fareEstimate = fareEstimate;
        this.isDestinationKnown = isDestinationKnown;
        this.distanceCalculatedLocally = distanceCalculatedLocally;
        this.fareCalculatedLocally = fareCalculatedLocally;
        this.distanceCalculatedByGoogle = distanceCalculatedByGoogle;
        this.fareCalculatedByGoogle = fareCalculatedByGoogle;
        this.distancePreferred = distancePreferred;
        this.farePreferred = farePreferred;
        this.isPaymentReceived = isPaymentReceived;
        this.status = status;
        this.driverName = driverName;
        this.driverRating = driverRating;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeString = startTimeString;
        this.endTimeString = endTimeString;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.rejectedBy = rejectedBy;
        this.comment = comment;
    }

    /**
     * Sets both receiver fields together; passing nulls clears both.
     */
    public void setReceiverDetails(String name, String phoneNumber){
        packageReceiverName = name;
        packageReceiverPhoneNumber = phoneNumber;
    }

    public String getBikerId() {
        return bikerId;
    }

    public void setBikerId(String bikerId) {
        this.bikerId = bikerId;
    }

    public String getRiderId() {
        return riderId;
    }

    public void setRiderId(String riderId) {
        this.riderId = riderId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLang() {
        return startLang;
    }

    public void setStartLang(double startLang) {
        this.startLang = startLang;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public double getEndLang() {
        return endLang;
    }

    public void setEndLang(double endLang) {
        this.endLang = endLang;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getDistanceEstimate() {
        return distanceEstimate;
    }

    public void setDistanceEstimate(double distanceEstimate) {
        this.distanceEstimate = distanceEstimate;
    }

    public double getFareEstimate() {
        return fareEstimate;
    }

    public void setFareEstimate(double fareEstimate) {
        this.fareEstimate = fareEstimate;
    }

    /**
     * Keeps the JSON name "isDestinationKnown" so the getter and setIsDestinationKnown map to one
     * property instead of splitting into "destinationKnown" and "isDestinationKnown".
     */
    @JsonProperty("isDestinationKnown")
    public boolean isDestinationKnown() {
        return isDestinationKnown;
    }

    public void setIsDestinationKnown(boolean isDestinationKnown) {
        this.isDestinationKnown = isDestinationKnown;
    }

    public double getDistanceCalculatedByGoogle() {
        return distanceCalculatedByGoogle;
    }

    public void setDistanceCalculatedByGoogle(double distanceCalculatedByGoogle) {
        this.distanceCalculatedByGoogle = distanceCalculatedByGoogle;
    }

    public double getFareCalculatedByGoogle() {
        return fareCalculatedByGoogle;
    }

    public void setFareCalculatedByGoogle(double fareCalculatedByGoogle) {
        this.fareCalculatedByGoogle = fareCalculatedByGoogle;
    }

    /**
     * Same naming reason as isDestinationKnown, for "isPaymentReceived".
     */
    @JsonProperty("isPaymentReceived")
    public boolean isPaymentReceived() {
        return isPaymentReceived;
    }

    public void setIsPaymentReceived(boolean isPaymentReceived) {
        this.isPaymentReceived = isPaymentReceived;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored double, which is 0.0 when no rating has been set.
     */
    public double getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    /**
     * May return null, since startTime is boxed and is set only by a constructor or this setter.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public double getDistanceCalculatedLocally() {
        return distanceCalculatedLocally;
    }

    public void setDistanceCalculatedLocally(double distanceCalculatedLocally) {
        this.distanceCalculatedLocally = distanceCalculatedLocally;
    }

    public double getFareCalculatedLocally() {
        return fareCalculatedLocally;
    }

    public void setFareCalculatedLocally(double fareCalculatedLocally) {
        this.fareCalculatedLocally = fareCalculatedLocally;
    }

    public double getDistancePreferred() {
        return distancePreferred;
    }

    public void setDistancePreferred(double distancePreferred) {
        this.distancePreferred = distancePreferred;
    }

    public double getFarePreferred() {
        return farePreferred;
    }

    public void setFarePreferred(double farePreferred) {
        this.farePreferred = farePreferred;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * The phone getter and setter are not next to each other; setRiderPhoneNumber appears below
     * setPackageReceiverName.
     */
    public String getRiderPhoneNumber() {
        return riderPhoneNumber;
    }

    public String getPackageReceiverName() {
        return packageReceiverName;
    }

    public void setPackageReceiverName(String packageReceiverName) {
        this.packageReceiverName = packageReceiverName;
    }

    public void setRiderPhoneNumber(String riderPhoneNumber) {
        this.riderPhoneNumber = riderPhoneNumber;
    }

    public String getPackageReceiverPhoneNumber() {
        return packageReceiverPhoneNumber;
    }

    public void setPackageReceiverPhoneNumber(String packageReceiverPhoneNumber) {
        this.packageReceiverPhoneNumber = packageReceiverPhoneNumber;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getRiderEmail() {
        return riderEmail;
    }

    public void setRiderEmail(String riderEmail) {
        this.riderEmail = riderEmail;
    }

    /**
     * Free-text field; this class does not check its content against bikerId or anything else.
     */
    public String getRejectedBy() {
        return rejectedBy;
    }

    public void setRejectedBy(String rejectedBy) {
        this.rejectedBy = rejectedBy;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    // Newest start time first
    @Override
    public int compareTo(Object r) {

        // The cast throws ClassCastException for anything that is not a Ride, and a null argument
        // causes a NullPointerException on the next line.
        Ride ride = (Ride)r;
        // Because && binds tighter than ||, this reads "this is null, or both are set and this is
        // earlier". Worked cases: this 100, other 200 gives 1, so the later ride sorts first; this
        // null, other 5 gives 1, so nulls sort last; this 5, other null gives -1; both null gives
        // 0.
        return Objects.equals(startTime, ride.startTime) ? 0 :
                startTime == null || ride.startTime != null && startTime < ride.startTime ? 1 : -1;
    }
}
