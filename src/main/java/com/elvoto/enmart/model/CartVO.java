/*
 * Pairs an inventory item with its order details as one cart entry, with value equality so that
 * entries compare and hash by content.
 */
package com.elvoto.enmart.model;

import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;

import java.util.Objects;

public class CartVO {

    private InventoryVO inventoryVO;
    private OrderDetailsVO orderDetailsVO;

    /**
     * Setters change fields that hashCode uses, so an entry changed while in a HashSet or used as
     * a HashMap key can no longer be found.
     */
    public void setInventoryVO(InventoryVO inventoryVO) {
        this.inventoryVO = inventoryVO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CartVO)) return false;
        CartVO cartVO = (CartVO) o;
        // Equal when both parts are equal by their own equals, with two nulls counting as equal;
        // hashCode uses the same two fields.
        return Objects.equals(getInventoryVO(), cartVO.getInventoryVO()) && Objects.equals(getOrderDetailsVO(), cartVO.getOrderDetailsVO());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getInventoryVO(), getOrderDetailsVO());
    }

    @Override
    public String toString() {
        return "CartVO{" +
                "inventoryVO=" + inventoryVO +
                ", orderDetailsVO=" + orderDetailsVO +
                '}';
    }

    public InventoryVO getInventoryVO() {
        return inventoryVO;
    }

    public void setOrderDetailsVO(OrderDetailsVO orderDetailsVO) {
        this.orderDetailsVO = orderDetailsVO;
    }

    public OrderDetailsVO getOrderDetailsVO() {
        return orderDetailsVO;
    }

    public CartVO(InventoryVO inventoryVO, OrderDetailsVO orderDetailsVO) {
        this.inventoryVO = inventoryVO;
        this.orderDetailsVO = orderDetailsVO;
    }
}
