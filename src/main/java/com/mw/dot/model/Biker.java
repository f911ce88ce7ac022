/*
 * Holds one biker's identity, bike details, phone, position and availability flags as a mutable
 * JSON-mapped record. Jackson fills and writes it through the getters and setters, and two
 * instances count as the same biker when their ids match regardless of letter case.
 */
package com.mw.dot.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

/**
 * Fields in incoming JSON that have no matching property are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Biker {
    private String bikerId;
    private boolean isOnline;
    private double currentLat;
    /**
     * Paired with currentLat as the second coordinate of the biker's position; both default to 0.0
     * when never set.
     */
    private double currentLang;
    private String keyBike;
    private String bikeName;
    private String bikeNumber;
    private String bikeCode;
    private String displayName;
    private String phoneNumber;
    private boolean isAvailable;

    public String getBikerId() {
        return bikerId;
    }

    public void setBikerId(String bikerId) {
        this.bikerId = bikerId;
    }

    public String getKeyBike() {
        return keyBike;
    }

    public void setKeyBike(String keyBike) {
        this.keyBike = keyBike;
    }

    public String getBikeName() {
        return bikeName;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public String getBikeCode() {
        return bikeCode;
    }

    public void setBikeCode(String bikeCode) {
        this.bikeCode = bikeCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Without this, Jackson would name the property "available" from the getter, while the setter
     * setIsAvailable maps to "isAvailable"; the annotation makes both sides use "isAvailable".
     */
    @JsonProperty("isAvailable")
    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Same reason as isAvailable: keeps the written name "isOnline" matching the setIsOnline
     * setter.
     */
    @JsonProperty("isOnline")
    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public double getCurrentLat() {
        return currentLat;
    }

    public void setCurrentLat(double currentLat) {
        this.currentLat = currentLat;
    }

    public double getCurrentLang() {
        return currentLang;
    }

    public void setCurrentLang(double currentLang) {
        this.currentLang = currentLang;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity rests on bikerId alone, compared ignoring case, so "AB12" equals "ab12"; two
        // bikers with null ids are equal, and a null id never equals a non-null one.
        return obj instanceof Biker && (bikerId == null ? ((Biker) obj).getBikerId() == null : bikerId.equalsIgnoreCase(((Biker) obj).getBikerId()));
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT gives ids that differ only in case the same hash, as equals
        // requires, whatever the default locale; a null id hashes to 0.
        return bikerId == null ? 0 : bikerId.toLowerCase(Locale.ROOT).hashCode();
    }
}
