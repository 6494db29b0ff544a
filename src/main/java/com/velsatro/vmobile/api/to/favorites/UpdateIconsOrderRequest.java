package com.velsatro.vmobile.api.to.favorites;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

/**
 * The new order of the favorite report icons, carried as JSON to the task that sends it.
 */
public class UpdateIconsOrderRequest extends To {
    private List<ReportPrefOrder> NewOrders;

    public List<ReportPrefOrder> getNewOrders() {
        return NewOrders;
    }

    public void setNewOrders(List<ReportPrefOrder> newOrders) {
        NewOrders = newOrders;
    }
}
