package com.evdazo.f3.android.module.ecc.bean;

/**
 * Reply of getOrder: one order, with the same fields as a row of the order list.
 */
public class OrderDetailBean extends BaseResponseBean {
    public Order data;

    public static class Order extends OrderInfoBean.Order {
    }
}
