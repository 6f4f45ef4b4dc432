package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;

/**
 * The orders of one booking, at most one per service.
 */
public class OrderList extends PostedModelList<Order>
{
    @Override
    protected Order createItem(JsonElement json) { return new Order(json); }

    /**
     * A null order, as an unchecked ServiceItem gives, is ignored. An order for a service already
     * in the list replaces it.
     */
    public void setOrder(Order order)
    {
        if (order == null) return;
        for (int i = 0; i < mList.size(); i++)
        {
            if (mList.get(i).service.getId() == order.service.getId())
            {
                mList.set(i, order);
                return;
            }
        }
        mList.add(order);
    }

    /**
     * True when a main service (group 0) is ordered.
     */
    public boolean hasService()
    {
        for (int i = 0; i < mList.size(); i++)
        {
            if (mList.get(i).getServiceGroup() == 0) return true;
        }
        return false;
    }

    /**
     * Total in cents: each service's price times its count.
     */
    public int getPrice()
    {
        int price = 0;
        for (int i = 0; i < mList.size(); i++)
        {
            price += mList.get(i).service.getPrice() * mList.get(i).getCount();
        }
        return price;
    }

    /**
     * Returns null when no order is for that service.
     */
    public Order getOrderByServiceId(Long serviceId)
    {
        for (int i = 0; i < mList.size(); i++)
        {
            if (serviceId != null && mList.get(i).service.getId() == serviceId) return mList.get(i);
        }
        return null;
    }
}
