package com.enmeds.model;

import java.util.List;

/**
 * One page of products, the number of pages and the number of products on this page.
 */
public class InventoryPageVO {

    private List<InventoryVO> inventoryVOS;
    private int totalnumberOfPages;
    private int totalNumberOfItems;

    public List<InventoryVO> getInventoryVOS() { return inventoryVOS; }
    public void setInventoryVOS(List<InventoryVO> inventoryVOS) { this.inventoryVOS = inventoryVOS; }
    public int getTotalnumberOfPages() { return totalnumberOfPages; }
    public void setTotalnumberOfPages(int totalnumberOfPages) { this.totalnumberOfPages = totalnumberOfPages; }
    public int getTotalNumberOfItems() { return totalNumberOfItems; }
    public void setTotalNumberOfItems(int totalNumberOfItems) { this.totalNumberOfItems = totalNumberOfItems; }
}
