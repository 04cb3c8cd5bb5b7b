/*
 * A bean with no logic that ties an order to other records only by UUID: businessId to a
 * BusinessVO, buyerId to a UserVO, addressId to a UserAddressVO. Type and status are free strings,
 * so nothing here limits them to known values.
 */
package com.enmeds.model;

import java.util.Date;
import java.util.UUID;

/**
 * An order: who placed it at which shop for which address, its type (INVENTORY or PRESCRIPTION),
 * status, note, image, bill and delivery details.
 */
public class OrderVO {

    private UUID orderId;
    private String orderNumber;
    private UUID businessId;
    private UUID buyerId;
    private UUID addressId;
    /**
     * deliveryAssociateId stays null until a setter is called, like every other reference field
     * here.
     */
    private UUID deliveryAssociateId;
    /**
     * orderType and status are plain strings, so compare them with equals; a misspelled value is
     * stored without complaint.
     */
    private String orderType;
    private String status;
    private String message;
    private String messageType;
    private String additionalinstruction;
    private String cancelReason;
    private String imageURL;
    /**
     * billedAmount is a boxed Double, so it is null until a bill is set, and unboxing it into a
     * double then throws NullPointerException.
     */
    private Double billedAmount;
    /**
     * The Date fields hold the caller's object: the setters store the reference and the getters
     * hand it out, so changing that Date later changes the order too.
     */
    private Date createdDate;
    private Date updateDate;
    private Date delivaryTime;
    /**
     * createdBy and updateBy are strings, unlike the UUID links above.
     */
    private String createdBy;
    private String updateBy;

    public UUID getOrderId() { return orderId; }
    public void setOrderId(UUID orderId) { this.orderId = orderId; }
    public String getOrderNumber() { return orderNumber; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
    public UUID getBusinessId() { return businessId; }
    public void setBusinessId(UUID businessId) { this.businessId = businessId; }
    public UUID getBuyerId() { return buyerId; }
    public void setBuyerId(UUID buyerId) { this.buyerId = buyerId; }
    public UUID getAddressId() { return addressId; }
    public void setAddressId(UUID addressId) { this.addressId = addressId; }
    public UUID getDeliveryAssociateId() { return deliveryAssociateId; }
    public void setDeliveryAssociateId(UUID deliveryAssociateId) { this.deliveryAssociateId = deliveryAssociateId; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getMessageType() { return messageType; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public String getAdditionalinstruction() { return additionalinstruction; }
    public void setAdditionalinstruction(String additionalinstruction) { this.additionalinstruction = additionalinstruction; }
    public String getCancelReason() { return cancelReason; }
    public void setCancelReason(String cancelReason) { this.cancelReason = cancelReason; }
    public String getImageURL() { return imageURL; }
    public void setImageURL(String imageURL) { this.imageURL = imageURL; }
    public Double getBilledAmount() { return billedAmount; }
    public void setBilledAmount(Double billedAmount) { this.billedAmount = billedAmount; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public Date getUpdateDate() { return updateDate; }
    public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
    public Date getDelivaryTime() { return delivaryTime; }
    public void setDelivaryTime(Date delivaryTime) { this.delivaryTime = delivaryTime; }
    public String getCreatedBy() { return createdBy; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public String getUpdateBy() { return updateBy; }
    public void setUpdateBy(String updateBy) { this.updateBy = updateBy; }
}
