package com.example.administrator.mybikes.ITem;

/**
 * One points or credit record: title, time and the change shown as text.
 */
public class Score_and_integral_item {
    String title;
    String time;
    String point;

    public Score_and_integral_item(String title, String time, String point) {
        this.title = title;
        this.time = time;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getPoint() {
        return point;
    }
}
