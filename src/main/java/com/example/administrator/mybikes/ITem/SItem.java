package com.example.administrator.mybikes.ITem;

/**
 * A place row: the place name (kept as city) and its address.
 */
public class SItem {
    String city;
    String address;

    public SItem(String city, String address) {
        this.city = city;
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
