package com.example.administrator.mybikes.ITem;

/**
 * One article row: its title and the page it links to, as Guide_item1.
 */
public class Guide_item3 extends Guide_item1 {

    public Guide_item3(String title, String linkurl) {
        super(title, linkurl);
    }
}
