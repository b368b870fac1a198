package com.evdazo.f3.android.module.ecc.bean;

/**
 * Reply of saveOrderSeatMeal. data carries the code of the saved order.
 */
public class SaveOrderMealBean extends BaseResponseBean {
    public Data data;

    public static class Data {
        public String orderCode;
    }
}
