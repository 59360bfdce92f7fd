package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.SGItem;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * Grid adapter for hot-search keywords: one tile per keyword.
 */
public class GridAdapter extends BaseAdapter {
     Context context;
     ArrayList<SGItem> arrayList;
     LayoutInflater inflater;

    /**
     * The adapter keeps the caller's list, so tiles follow its current contents.
     */
    public GridAdapter(Context context, ArrayList<SGItem> arrayList) {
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
            convertView=inflater.inflate(R.layout.grid_item,null,false);
            h.keyword=(TextView)convertView.findViewById(R.id.grid_keyword);
            convertView.setTag(h);
        }else {
            h=(Holder) convertView.getTag();
        }
        h.keyword.setText(arrayList.get(position).getKeyword());   //热搜关键字
        return convertView;
    }
    /**
     * Holder cached in the tile's tag so each view is looked up once per inflated tile.
     */
    public class Holder{
        TextView keyword;
    }
}
