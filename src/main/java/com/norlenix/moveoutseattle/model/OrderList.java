package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders of one booking, at most one per service.
 */
public class OrderList extends BasePostedModel
{
    private List<Order> mOrderList = new ArrayList<Order>();

    /**
     * A null order, as an unchecked ServiceItem gives, is ignored. An order for a service already
     * in the list replaces it.
     */
    public void setOrder(Order order)
    {
        if (order == null) return;
        for (int i = 0; i < mOrderList.size(); i++)
        {
            if (mOrderList.get(i).service.getId() == order.service.getId())
            {
                mOrderList.set(i, order);
                return;
            }
        }
        mOrderList.add(order);
    }

    /**
     * True when a main service (group 0) is ordered.
     */
    public boolean hasService()
    {
        for (int i = 0; i < mOrderList.size(); i++)
        {
            if (mOrderList.get(i).getServiceGroup() == 0) return true;
        }
        return false;
    }

    public int size() { return mOrderList.size(); }

    public Order get(int i) { return mOrderList.get(i); }

    /**
     * Total in cents: each service's price times its count.
     */
    public int getPrice()
    {
        int price = 0;
        for (int i = 0; i < mOrderList.size(); i++)
        {
            price += mOrderList.get(i).service.getPrice() * mOrderList.get(i).getCount();
        }
        return price;
    }

    /**
     * Returns null when no order is for that service.
     */
    public Order getOrderByServiceId(Long serviceId)
    {
        for (int i = 0; i < mOrderList.size(); i++)
        {
            if (serviceId != null && mOrderList.get(i).service.getId() == serviceId) return mOrderList.get(i);
        }
        return null;
    }

    @Override
    public void clear() { mOrderList.clear(); }

    @Override
    public JsonArray getJsonShort()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mOrderList.size(); i++) jsonArray.add(mOrderList.get(i).getJsonShort());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonNormal()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mOrderList.size(); i++) jsonArray.add(mOrderList.get(i).getJsonNormal());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonFull()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mOrderList.size(); i++) jsonArray.add(mOrderList.get(i).getJsonFull());
        return jsonArray;
    }

    /**
     * Replaces the content with the orders of the array.
     */
    @Override
    public void setDataFromJson(JsonElement je)
    {
        clear();
        JsonArray jsonArray = (JsonArray) je;
        for (int i = 0; i < jsonArray.size(); i++) mOrderList.add(new Order(jsonArray.get(i)));
    }
}
