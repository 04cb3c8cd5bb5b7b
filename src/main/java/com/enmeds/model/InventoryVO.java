/*
 * A bean with no logic. It points at its shop through businessId, and order lines (OrderDetailsVO)
 * point back at it through inventoryId.
 */
package com.enmeds.model;

import java.util.UUID;

/**
 * A product of a shop. Price and discount (a percentage) are whole numbers as strings.
 */
public class InventoryVO {

    /**
     * In the tests, this UUID as a string is the PRODUCTID extra carried between the address and
     * review screens.
     */
    private UUID inventoryId;
    private UUID businessId;
    private String productName;
    private String productLabel;
    /**
     * Price and discount are held as strings, so arithmetic needs parsing first, and an empty or
     * non-numeric value fails at parse time, not when it is set here.
     */
    private String productPrice;
    private String productDiscount;
    private String productDescription;
    /**
     * The image location is stored as plain text and nothing here checks its form.
     */
    private String productImageURL;

    public UUID getInventoryId() { return inventoryId; }
    public void setInventoryId(UUID inventoryId) { this.inventoryId = inventoryId; }
    public UUID getBusinessId() { return businessId; }
    public void setBusinessId(UUID businessId) { this.businessId = businessId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductLabel() { return productLabel; }
    public void setProductLabel(String productLabel) { this.productLabel = productLabel; }
    public String getProductPrice() { return productPrice; }
    public void setProductPrice(String productPrice) { this.productPrice = productPrice; }
    public String getProductDiscount() { return productDiscount; }
    public void setProductDiscount(String productDiscount) { this.productDiscount = productDiscount; }
    public String getProductDescription() { return productDescription; }
    public void setProductDescription(String productDescription) { this.productDescription = productDescription; }
    public String getProductImageURL() { return productImageURL; }
    public void setProductImageURL(String productImageURL) { this.productImageURL = productImageURL; }
}
