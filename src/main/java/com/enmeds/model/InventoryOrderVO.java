/*
 * Pairs one OrderVO with its OrderDetailsVO lines. No checks are done, so the lines' inventory ids
 * and totals are whatever the caller sets.
 */
package com.enmeds.model;

import java.util.List;

/**
 * A new order with its lines, as sent to create-with-inventory.
 */
public class InventoryOrderVO {

    private OrderVO orderVO;
    private List<OrderDetailsVO> orderDetailsVOs;

    public OrderVO getOrderVO() { return orderVO; }
    public void setOrderVO(OrderVO orderVO) { this.orderVO = orderVO; }
    public List<OrderDetailsVO> getOrderDetailsVOs() { return orderDetailsVOs; }
    public void setOrderDetailsVOs(List<OrderDetailsVO> orderDetailsVOs) { this.orderDetailsVOs = orderDetailsVOs; }
}
