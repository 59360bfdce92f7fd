/*
 * Lists the user's messages in a ListView. Each pllayout row shows a title, an image and the
 * message text for one PLITem. Rows are recycled through a Holder kept in the view tag, so
 * findViewById runs only when a row is first inflated. The image is loaded with Picasso, either
 * from the item's picture string or, when that string is empty, from the bundled loginbg mipmap.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.PLITem;
import com.example.administrator.mybikes.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

/**
 * Listview列表   我的消息页面
 */

public class PerAdapter extends BaseAdapter {
     Context context;
     ArrayList<PLITem> arrayList;
     LayoutInflater inflater;

    public PerAdapter(Context context, ArrayList<PLITem> arrayList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;
        // This is the first use of a row view. Inflate it and cache its three child views in the
        // tag so recycled rows can skip the lookups.
        if (convertView==null){
            h=new Holder();
            convertView=inflater.inflate(R.layout.pllayout,null,false);
            h.title=(TextView)convertView.findViewById(R.id.pe_title);  //消息主题
            h.image=(ImageView)convertView.findViewById(R.id.pe_image); //消息图片
            h.content=(TextView)convertView.findViewById(R.id.pe_txt);  //消息内容
            convertView.setTag(h);
        }else {
            h=(Holder) convertView.getTag();
        }

        h.title.setText(arrayList.get(position).getTitle());
        // An empty picture string selects the local loginbg image. Every recycled ImageView gets a
        // new load, so no row keeps the picture from its previous item. A null picture throws on
        // equals.
        if(arrayList.get(position).getPicture().equals("")){
            Picasso.with(context).load(R.mipmap.loginbg).into(h.image);
        }else {
            Picasso.with(context).load(arrayList.get(position).getPicture()).into(h.image);
        }
        h.content.setText(arrayList.get(position).getContent());
        return convertView;
    }
    public class Holder{
        TextView title,content;               //消息主题    消息内容
        ImageView image;                     //图片
    }
}
