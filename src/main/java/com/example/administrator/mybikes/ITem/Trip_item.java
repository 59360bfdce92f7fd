/*
 * Immutable record of one ride order. All seven values are kept as strings, including times,
 * status and amounts, so any arithmetic or date handling is left to the code that reads them.
 */
package com.example.administrator.mybikes.ITem;

import java.io.Serializable;

/**
 * One ride order. Serializable because it travels as the "item" extra.
 */
public class Trip_item implements Serializable {
    /**
     * Every field is a String, itself Serializable, so the item serialises whole. No
     * serialVersionUID is declared, so the default one is computed from the class shape.
     */
    String orderid;
    String bikeid;
    String stime;
    String etime;
    String status;
    String total;
    String discount;

    public Trip_item(String orderid, String bikeid, String stime, String etime, String status, String total, String discount) {
        this.orderid = orderid;
        this.bikeid = bikeid;
        this.stime = stime;
        this.etime = etime;
        this.status = status;
        this.total = total;
        this.discount = discount;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getBikeid() {
        return bikeid;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public String getDiscount() {
        return discount;
    }
}
