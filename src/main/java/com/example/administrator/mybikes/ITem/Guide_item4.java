package com.example.administrator.mybikes.ITem;

/**
 * One article row: its title and the page it links to.
 */
public class Guide_item4 {
    String title;
    String linkurl;

    public Guide_item4(String title, String linkurl) {
        this.title = title;
        this.linkurl = linkurl;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
