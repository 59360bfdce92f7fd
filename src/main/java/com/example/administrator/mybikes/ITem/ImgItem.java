package com.example.administrator.mybikes.ITem;

/**
 * An activity banner: its id and picture url ("" for none).
 */
public class ImgItem {
    int actId;
    String img;

    public ImgItem(int actId, String img) {
        this.actId = actId;
        this.img = img;
    }

    public int getActId() {
        return actId;
    }

    public String getImg() {
        return img;
    }
}
