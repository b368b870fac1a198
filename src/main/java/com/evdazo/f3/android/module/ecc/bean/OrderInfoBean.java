/*
 * Holds one page of the user's orders as parsed from the reply. Each Order carries its codes,
 * times, booking type, price and status numbers, and isUsed and isPayed turn those numbers into
 * flags.
 */
package com.evdazo.f3.android.module.ecc.bean;

import java.util.List;

/**
 * One page of the user's orders.
 */
public class OrderInfoBean extends BaseResponseBean {
    public Data data;

    public static class Data {
        public int curPage;
        public int totalPage;
        public List<Order> dataList;
    }

    /**
     * bespeakType 0 books a seat, 1 orders dishes. orderStatus 1 is unused, 2 used; payStatus 1 is
     * paid.
     */
    public static class Order {
        public String id;
        public String orderCode;
        public String shopName;
        public String createdOn;
        public String bespeakTime;
        public int bespeakType;
        public String bespeakTypeName;
        public String bespeakPersonCount;
        public String tableTypeName;
        public String orderPrice;
        public int orderStatus;
        public int payStatus;
        public String payStatusName;

        /**
         * True only for 2; 1 and any other value give false.
         */
        public boolean isUsed() {
            return orderStatus == 2;
        }

        public boolean isPayed() {
            return payStatus == 1;
        }
    }
}
