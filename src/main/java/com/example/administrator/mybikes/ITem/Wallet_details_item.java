/*
 * Immutable record of one wallet entry. The amount and payment state are kept as text exactly as
 * passed to the constructor, so formatting and parsing happen in the code that uses it.
 */
package com.example.administrator.mybikes.ITem;

/**
 * One wallet record: title, time, amount and payment state.
 */
public class Wallet_details_item {
    String title;
    String time;
    String money;
    String payment;

    public Wallet_details_item(String title, String time, String money, String payment) {
        this.title = title;
        this.time = time;
        this.money = money;
        this.payment = payment;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getPayment() {
        return payment;
    }
}
