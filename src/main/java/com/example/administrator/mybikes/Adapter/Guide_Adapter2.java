package com.example.administrator.mybikes.Adapter;

import android.content.Context;

import com.example.administrator.mybikes.ITem.Guide_item2;

import java.util.ArrayList;

/**
 * List adapter for article rows: one title per row, as Guide_Adapter1.
 */
public class Guide_Adapter2 extends Guide_Adapter1 {

    public Guide_Adapter2(Context context, ArrayList<Guide_item2> arrayList) {
        super(context, arrayList);
    }
}
