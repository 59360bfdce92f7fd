/*
 * Immutable: all three values are fixed in the constructor and only read afterwards.
 */
package com.example.administrator.mybikes.ITem;

/**
 * A help card: title, picture url (getPicture) and text (getContent).
 */
public class PLITem {
    String title;
    String picture;
    String content;

    public PLITem(String title, String picture, String content) {
        this.title = title;
        this.picture = picture;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The picture address is returned exactly as given; nothing here checks or loads it.
     */
    public String getPicture() {
        return picture;
    }

    public String getContent() {
        return content;
    }
}
