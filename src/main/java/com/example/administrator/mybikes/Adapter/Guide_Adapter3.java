package com.example.administrator.mybikes.Adapter;

import android.content.Context;

import com.example.administrator.mybikes.ITem.Guide_item3;

import java.util.ArrayList;

/**
 * List adapter for article rows: one title per row, as Guide_Adapter1.
 */
public class Guide_Adapter3 extends Guide_Adapter1 {

    public Guide_Adapter3(Context context, ArrayList<Guide_item3> arrayList) {
        super(context, arrayList);
    }
}
