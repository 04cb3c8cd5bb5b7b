package com.enmeds.model;

import java.util.List;

/**
 * One page of shops with their addresses (same order), the number of pages and the number of
 * shops on this page.
 */
public class BusinessPageVO {

    private List<BusinessVO> businessVOs;
    private List<UserAddressVO> addressVOs;
    private int totalnumberOfPages;
    private int totalNumberOfItems;

    public List<BusinessVO> getBusinessVOs() { return businessVOs; }
    public void setBusinessVOs(List<BusinessVO> businessVOs) { this.businessVOs = businessVOs; }
    public List<UserAddressVO> getAddressVOs() { return addressVOs; }
    public void setAddressVOs(List<UserAddressVO> addressVOs) { this.addressVOs = addressVOs; }
    public int getTotalnumberOfPages() { return totalnumberOfPages; }
    public void setTotalnumberOfPages(int totalnumberOfPages) { this.totalnumberOfPages = totalnumberOfPages; }
    public int getTotalNumberOfItems() { return totalNumberOfItems; }
    public void setTotalNumberOfItems(int totalNumberOfItems) { this.totalNumberOfItems = totalNumberOfItems; }
}
