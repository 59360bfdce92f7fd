package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.Re_item;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * Grid adapter for top-up presets: amount, bonus money and bonus points on a tile whose
 * background (rebg / rebg1) marks the selected one.
 */
public class Re_adapter extends BaseAdapter {
     Context context;
     ArrayList<Re_item> arrayList;
     LayoutInflater inflater;

    /**
     * The adapter keeps the caller's list, so tiles follow its current contents.
     */
    public Re_adapter(Context context, ArrayList<Re_item> arrayList) {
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
            convertView=inflater.inflate(R.layout.regrid_item,null,false);
            h.money=(TextView)convertView.findViewById(R.id.re_money);
            h.sem=(TextView)convertView.findViewById(R.id.re_sem);
            h.jf=(TextView)convertView.findViewById(R.id.re_jf);
            convertView.setTag(h);
        }else {
            h=(Holder) convertView.getTag();
        }
        Re_item item = arrayList.get(position);
        convertView.setBackgroundResource(item.getBg());   //选中状态
        h.money.setText(item.getMoney() + "元");    //充值金额
        h.sem.setText("送" + item.getSem() + "元");    //赠送金额
        h.jf.setText("送" + item.getJf() + "积分");    //赠送积分
        return convertView;
    }
    /**
     * Holder cached in the tile's tag so each view is looked up once per inflated tile.
     */
    public class Holder{
        TextView money,sem,jf;
    }
}
