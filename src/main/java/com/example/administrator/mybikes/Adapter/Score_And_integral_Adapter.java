/*
 * Shows the user's points history in a ListView. Each score_item row shows a title, a point value
 * and a time from one Score_and_integral_item. getView inflates and looks up a row's TextViews
 * only when no recycled view is offered. It keeps them in a Holder stored as the view tag, and on
 * every call it rewrites all three texts from the item at that position.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.Score_and_integral_item;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * Listview列表    用户积分记录
 */

public class Score_And_integral_Adapter extends BaseAdapter {
     Context context;
     ArrayList<Score_and_integral_item> arrayList;
     LayoutInflater inflater;

    public Score_And_integral_Adapter(Context context, ArrayList<Score_and_integral_item> arrayList) {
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
        // Inflation and the findViewById lookups happen only here. Later calls for a recycled view
        // take the Holder from its tag.
        if (convertView==null){
            h=new Holder();
            convertView=inflater.inflate(R.layout.score_item,null,false);
            h.title=(TextView)convertView.findViewById(R.id.title);    //积分记录的主题
            h.point=(TextView)convertView.findViewById(R.id.point);   //分值
            h.time=(TextView)convertView.findViewById(R.id.time);   //时间
            convertView.setTag(h);
        }else {
            h=(Holder) convertView.getTag();
        }
        // All three fields are set on every bind, so a recycled row never keeps text from the
        // entry it showed before.
        h.title.setText(arrayList.get(position).getTitle());   //主题
        h.point.setText(arrayList.get(position).getPoint());
        h.time.setText(arrayList.get(position).getTime()); //时间
        return convertView;
    }
    public class Holder{
        TextView title,point,time;
    }
}
