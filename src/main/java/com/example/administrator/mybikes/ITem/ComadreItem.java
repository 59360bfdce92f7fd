package com.example.administrator.mybikes.ITem;

/**
 * A saved address slot: type 0 is unset, otherwise address and area are shown.
 */
public class ComadreItem {
    int type;
    String address;
    String area;

    public ComadreItem(int type, String address, String area) {
        this.type = type;
        this.address = address;
        this.area = area;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }
}
