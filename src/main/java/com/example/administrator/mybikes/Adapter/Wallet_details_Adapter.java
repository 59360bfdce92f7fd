/*
 * Lists wallet transactions in a ListView, one wallet_details_item row per Wallet_details_item.
 * Each row shows a title, an amount, a time and a payment status. getView inflates a row and
 * caches its four TextViews in a Holder stored as the view tag only when no recycled view is
 * given. On every call it rewrites all four texts from the item at that position.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.Wallet_details_item;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * Reads the caller's list directly, and uses positions as row ids.
 */
public class Wallet_details_Adapter extends BaseAdapter {
     Context context;
     ArrayList<Wallet_details_item> arrayList;
     LayoutInflater inflater;

    public Wallet_details_Adapter(Context context, ArrayList<Wallet_details_item> arrayList) {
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
        // Inflate and look up views only on the first use of a row. After that, the Holder comes
        // back from the view's tag.
        if (convertView==null){
            h=new Holder();
            convertView=inflater.inflate(R.layout.wallet_details_item,null,false);
            h.title=(TextView)convertView.findViewById(R.id.wal_title);
            h.money=(TextView)convertView.findViewById(R.id.wal_money);
            h.time=(TextView)convertView.findViewById(R.id.wal_time);
            h.payment=(TextView)convertView.findViewById(R.id.wal_payment);
            convertView.setTag(h);
        }else {
            h=(Holder) convertView.getTag();
        }
        // All four texts are reassigned on each bind, so recycled rows never show values left over
        // from an earlier transaction.
        h.title.setText(arrayList.get(position).getTitle());   //主题
        h.money.setText(arrayList.get(position).getMoney());    //金额
        h.time.setText(arrayList.get(position).getTime());    //时间
        h.payment.setText(arrayList.get(position).getPayment());  //支付状态
        return convertView;
    }
    public class Holder{
        TextView title,money,time,payment;
    }
}
