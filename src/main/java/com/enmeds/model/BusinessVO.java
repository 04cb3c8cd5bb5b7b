/*
 * A bean with no logic. Its UUID is the value that InventoryVO and OrderVO carry as businessId to
 * point at a shop.
 */
package com.enmeds.model;

import java.util.UUID;

/**
 * A shop: its id, name and contact number.
 */
public class BusinessVO {

    private UUID businessId;
    private String businessName;
    private String contactMobile;

    public UUID getBusinessId() { return businessId; }
    public void setBusinessId(UUID businessId) { this.businessId = businessId; }
    public String getBusinessName() { return businessName; }
    public void setBusinessName(String businessName) { this.businessName = businessName; }
    public String getContactMobile() { return contactMobile; }
    public void setContactMobile(String contactMobile) { this.contactMobile = contactMobile; }
}
