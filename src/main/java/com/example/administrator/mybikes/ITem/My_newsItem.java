/*
 * Holds one notice for display; is_read is the only value that can change after construction.
 */
package com.example.administrator.mybikes.ITem;

/**
 * One notice: id, read flag (1 = read), title, time and content.
 */
public class My_newsItem {
    int notice_id;
    int is_read;
    String title;
    String time;
    String content;

    public My_newsItem(int notice_id, int is_read, String title, String time, String content) {
        this.notice_id = notice_id;
        this.is_read = is_read;
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public int getNotice_id() {
        return notice_id;
    }

    public int getIs_read() {
        return is_read;
    }

    /**
     * Lets a list mark a notice as read in place by setting 1, without rebuilding the item or its
     * other fields.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
