/*
 * Backs a list with article rows: each Guide_item1 in the caller's list becomes one row inflated
 * from guide_item that shows only its title, and a recycled row reuses the TextView held in a
 * Holder stored as its tag.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.Guide_item1;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * List adapter for article rows: one title per row.
 */
public class Guide_Adapter1 extends BaseAdapter {
     Context context;
     /**
      * The wildcard lets subclasses pass lists of Guide_item2 or Guide_item3; the adapter only
      * reads through it, and it keeps the caller's list itself.
      */
     ArrayList<? extends Guide_item1> arrayList;
     LayoutInflater inflater;

    public Guide_Adapter1(Context context, ArrayList<? extends Guide_item1> arrayList) {
        this.context = context;
        this.arrayList=arrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView==null){
            h=new Holder();
            convertView=inflater.inflate(R.layout.guide_item,null,false);
            h.title=(TextView)convertView.findViewById(R.id.guide_title);
            convertView.setTag(h);
        }else {
            // A recycled row already carries the Holder set in the branch above, so the lookup is
            // not repeated and the title is simply rebound.
            h=(Holder) convertView.getTag();
        }
        h.title.setText(arrayList.get(position).getTitle());   //标题
        return convertView;
    }
    public class Holder{
        TextView title;
    }
}
