/*
 * Carries a keyword and adress string together with a lati and lon pair of doubles. The
 * constructor sets all of them, and each can be read or replaced through its own accessor pair.
 * Nothing checks the range of either double.
 */
package com.example.administrator.mybikes.ITem;

public class SGItem {
    String keyword;
    String adress;
    double lati;
    double  lon;

    /**
     * lati comes before lon in the argument list, so passing them the other way round stores them
     * swapped without any error.
     */
    public SGItem(String keyword, String adress, double lati, double lon) {
        this.keyword = keyword;
        this.adress = adress;
        this.lati = lati;
        this.lon = lon;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public double getLati() {
        return lati;
    }

    public void setLati(double lati) {
        this.lati = lati;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }



}
