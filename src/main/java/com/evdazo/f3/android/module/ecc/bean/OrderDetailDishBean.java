/*
 * Holds one page of an order's dishes as parsed from the reply; data carries the paging numbers
 * and the dishes of that page.
 */
package com.evdazo.f3.android.module.ecc.bean;

import java.util.List;

/**
 * One page of the dishes of an order.
 */
public class OrderDetailDishBean extends BaseResponseBean {
    public Data data;

    public static class Data {
        public int curPage;
        public int totalPage;
        public List<Dish> dataList;
    }

    public static class Dish {
        public String dishesName;
        public String dishesPrice;
        public int dishesCount;
    }
}
