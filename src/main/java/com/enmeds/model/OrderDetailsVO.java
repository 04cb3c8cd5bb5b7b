package com.enmeds.model;

import java.util.UUID;

/**
 * One line of an order (or of the cart): the product, the quantity, its discount percentage and
 * the line total, whole numbers as strings.
 */
public class OrderDetailsVO {

    private UUID inventoryId;
    private String quantity;
    private String discount;
    private String totalAmount;

    public UUID getInventoryId() { return inventoryId; }
    public void setInventoryId(UUID inventoryId) { this.inventoryId = inventoryId; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getTotalAmount() { return totalAmount; }
    public void setTotalAmount(String totalAmount) { this.totalAmount = totalAmount; }
}
