/*
 * Turns a list of ComadreItem entries into the rows of a ListView of common addresses. Each row
 * has a star image and up to two address lines. An entry whose type is 0 shows the plain star, a
 * fixed prompt asking the user to set a common address, and no second line. Any other type shows
 * the selected star, with the address on the first line and the area on the second. getView
 * inflates a new row on every call and does not store the Holder as a view tag.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.ComadreItem;
import com.example.administrator.mybikes.R;

import java.util.ArrayList;

/**
 * ListView列表  地址适配器页面
 */

public class ComAddress_Adapter2 extends BaseAdapter {
   Context context;
    ArrayList<ComadreItem> arrayList;
    LayoutInflater inflater;

    /**
     * Stores the caller's list reference, not a copy, so getCount and getView always read the
     * list's current contents.
     */
    public ComAddress_Adapter2(Context context, ArrayList<ComadreItem> arrayList) {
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
        // Row ids are just positions, so an id follows the slot, not the entry, if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder=new Holder();
        // Each row is freshly inflated. The second line that a type-0 row hides with GONE
        // therefore cannot stay hidden on a row bound later.
        convertView=inflater.inflate(R.layout.address,null,false);
        holder.image= (ImageView) convertView.findViewById(R.id.mList_Images);                 //地址列表旁的图片
        holder.address1= (TextView) convertView.findViewById(R.id.mList_Address);             //第一行地址
        holder.address2= (TextView) convertView.findViewById(R.id.mList_Address2);           //第二行地址
        // Only type 0 takes the placeholder branch. Every other value, not just 1, is treated as a
        // saved address.
        if(arrayList.get(position).getType()==0){    //判断地址的类型
            holder.image.setBackgroundResource(R.mipmap.address_star_normal);  //图片
            holder.address1.setText("设置常用地址");    //地址
            holder.address2.setVisibility(View.GONE);
        }else {
            holder.image.setBackgroundResource(R.mipmap.address_star_select);
            holder.address2.setText(arrayList.get(position).getArea());  //地址
            holder.address1.setText(arrayList.get(position).getAddress()); //地址
        }
        return convertView;
    }

    public class Holder{
        ImageView image;
        TextView address1,address2;
    }
}
