package com.example.administrator.mybikes.ITem;

/**
 * A help card: title, picture url (getPicture) and text (getLast).
 */
public class PLITem {
    String title;
    String picture;
    String last;

    public PLITem(String title, String picture, String last) {
        this.title = title;
        this.picture = picture;
        this.last = last;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getLast() {
        return last;
    }
}
