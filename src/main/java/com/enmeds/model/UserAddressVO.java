/*
 * A bean with no logic. In the tests, addressId is the value kept under CURRENT_ADDRESS in
 * preferences, and userId links the address to a UserVO.
 */
package com.enmeds.model;

import java.util.UUID;

/**
 * A postal address of a user (delivery address) or of a shop.
 */
public class UserAddressVO {

    private UUID addressId;
    private UUID userId;
    /**
     * buyerName is the first line of the address text that the tests check, followed by door
     * number and street.
     */
    private String buyerName;
    private String doorNumber;
    private String streetName;
    private String area;
    private String city;
    private String state;
    private String landmark;
    /**
     * pinCode is an int, so it is 0 when unset and cannot keep leading zeros. The tests save
     * six-digit values such as 400050.
     */
    private int pinCode;
    /**
     * The contact number is text, so any spacing or prefix is kept as given. The add-address form
     * pre-fills it with the user's mobile number.
     */
    private String contactNumber;

    public UUID getAddressId() { return addressId; }
    public void setAddressId(UUID addressId) { this.addressId = addressId; }
    public UUID getUserId() { return userId; }
    public void setUserId(UUID userId) { this.userId = userId; }
    public String getBuyerName() { return buyerName; }
    public void setBuyerName(String buyerName) { this.buyerName = buyerName; }
    public String getDoorNumber() { return doorNumber; }
    public void setDoorNumber(String doorNumber) { this.doorNumber = doorNumber; }
    public String getStreetName() { return streetName; }
    public void setStreetName(String streetName) { this.streetName = streetName; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getLandmark() { return landmark; }
    public void setLandmark(String landmark) { this.landmark = landmark; }
    public int getPinCode() { return pinCode; }
    public void setPinCode(int pinCode) { this.pinCode = pinCode; }
    public String getContactNumber() { return contactNumber; }
    public void setContactNumber(String contactNumber) { this.contactNumber = contactNumber; }
}
