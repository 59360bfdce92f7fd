/*
 * Backs a list with place rows: each SItem in the caller's list becomes one row inflated from
 * sitem, with its city value shown as the name and its address beside it, while recycled rows
 * reuse the TextViews held in a Holder set as the view's tag.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.SItem;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * List adapter for place rows: the place name and its address.
 */
public class SAdapter extends BaseAdapter {
     Context context;
     ArrayList<SItem> arrayList;
     LayoutInflater inflater;

    public SAdapter(Context context, ArrayList<SItem> arrayList) {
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
            convertView=inflater.inflate(R.layout.sitem,null,false);
            h.name=(TextView)convertView.findViewById(R.id.sitem_name);
            h.address=(TextView)convertView.findViewById(R.id.sitem_address);
            // The tag must be set before the row is returned, because the else branch casts a
            // recycled row's tag straight to Holder.
            convertView.setTag(h);
        }else {
            h=(Holder) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never keeps an earlier place's name
        // or address.
        h.name.setText(arrayList.get(position).getCity());   //地点名
        h.address.setText(arrayList.get(position).getAddress());    //地址
        return convertView;
    }
    public class Holder{
        TextView name,address;
    }
}
