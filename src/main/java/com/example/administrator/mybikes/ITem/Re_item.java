/*
 * Holds one row's values: three strings and an int. The constructor sets all four, and each has
 * its own getter and setter pair.
 */
package com.example.administrator.mybikes.ITem;

public class Re_item {
    String money;
    String sem;
    String jf;

    public String getJf() {
        return jf;
    }

    public void setJf(String jf) {
        this.jf = jf;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSem() {
        return sem;
    }

    public void setSem(String sem) {
        this.sem = sem;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    int bg;

    /**
     * Arguments come in the order money, sem, jf, bg. Mixing up the three string arguments
     * compiles without error and silently swaps fields.
     */
    public Re_item(String money, String sem, String jf,int bg) {
        this.money = money;
        this.sem = sem;
        this.bg = bg;
        this.jf = jf;
    }
}
