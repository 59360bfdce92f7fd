/*
 * Shows a user's trip records in a ListView, one inflated my_trip row per Trip_item. getView
 * inflates a row only when the ListView offers no view to recycle. It stores the looked-up
 * TextViews in a Holder as the view's tag, and on later calls it reuses them and only rewrites
 * their text. Each row shows the start time, the bike number, a status label mapped from a status
 * code, a discount name or a "no discount" text, and the fare in yuan.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.Trip_item;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * listView列表  用户行程记录页面
 */

public class My_trip_Adapter extends BaseAdapter {
    Context context;
    ArrayList<Trip_item> arrayList;
    LayoutInflater inflater;

    public My_trip_Adapter(Context context, ArrayList<Trip_item> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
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
        Holder ts;
        // A null convertView means nothing can be recycled, so the layout is inflated and its
        // views are looked up once. Recycled rows get their Holder back from the tag instead.
        if (convertView==null){
            ts=new Holder();
            convertView=inflater.inflate(R.layout.my_trip,null,false);
            ts.stime= (TextView) convertView.findViewById(R.id.trip_stime);
            ts.bikeid= (TextView) convertView.findViewById(R.id.trip_bikeid);
            ts.status= (TextView) convertView.findViewById(R.id.trip_status);
            ts.etime= (TextView) convertView.findViewById(R.id.trip_etime);
            ts.total= (TextView) convertView.findViewById(R.id.trip_total);
            convertView.setTag(ts);
        }else {
            ts= (Holder) convertView.getTag();
        }

        ts.stime.setText(arrayList.get(position).getStime());  //开始时间
        ts.bikeid.setText("单车编号:"+arrayList.get(position).getBikeid());  //单车编号
        //判断行程状态
        if(arrayList.get(position).getStatus().equals("1")){
            ts.status.setText("使用中");
        }else if (arrayList.get(position).getStatus().equals("2")){
            ts.status.setText("去付款");
        }else if (arrayList.get(position).getStatus().equals("99")){
            ts.status.setText("已完成");
        }

        // The view named etime actually shows the discount. An empty discount string becomes the
        // "no discount" text, and a null one throws on equals.
        if(arrayList.get(position).getDiscount().equals("")){  //没有优惠券时  显示无优惠
            ts.etime.setText("无优惠");
        }else{
            ts.etime.setText(arrayList.get(position).getDiscount());  //优惠卷名称
        }
        // The total is joined with the yuan unit by string concatenation. For example, a total of
        // 3.5 shows as "3.5 元".
        ts.total.setText(arrayList.get(position).getTotal()+" 元");  //此次行程的费用
        return convertView;
    }

    public class Holder{
        TextView stime,bikeid,status,etime,total;
    }
}
