/*
 * Builds the user-center screen as ListView rows from User_iTem entries, each row inflated from
 * user_item. A row shows the wallet balance, the point balance, a dot for unread notices and six
 * label texts. Its tappable strips each start an activity for points, the mall, trips, messages,
 * invitations, the guide, settings and the wallet. Only the first inflation attaches the strips
 * that need no row data. The wallet strip is wired again on each bind because it sends the deposit
 * of the item at that position. Holder caches the label TextViews, while the balance, points, dot
 * and wallet views are looked up again on every call.
 */
package com.example.administrator.mybikes.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.User_iTem;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.activity.AfficheActivity;
import com.example.administrator.mybikes.activity.Invite_friends;
import com.example.administrator.mybikes.activity.My_Jifen;
import com.example.administrator.mybikes.activity.My_news;
import com.example.administrator.mybikes.activity.My_trip;
import com.example.administrator.mybikes.activity.My_wallet;
import com.example.administrator.mybikes.activity.Set_up;
import com.example.administrator.mybikes.activity.User_guide;

import java.util.ArrayList;

/**
 * listView列表   用户页面
 */

public class User_Adapter extends BaseAdapter {
    Context context;
    ArrayList<User_iTem> arrayList;
    LayoutInflater inflater;
    /**
     * Holds the dot of the most recently bound row only.
     */
    ImageView mBjsInfo;   //小圆点

    /**
     * Stores the caller's list reference, so each bind and each wallet click reads whatever the
     * list holds at that moment.
     */
    public User_Adapter(Context context, ArrayList<User_iTem> arrayList) {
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
    public View getView(final int i, View convertView, ViewGroup parent) {
        Holder u;
        if (convertView == null) {
            u = new Holder();
            convertView = inflater.inflate(R.layout.user_item, null, false);
            u.user_c = (TextView) convertView.findViewById(R.id.user_c);    //上传头像
            u.user_d = (TextView) convertView.findViewById(R.id.user_d);   //绑定手机
            u.user_e = (TextView) convertView.findViewById(R.id.user_e);  //绑定微信
            u.user_f = (TextView) convertView.findViewById(R.id.user_f);  //绑定支付宝
            u.user_g = (TextView) convertView.findViewById(R.id.user_g);   //实名认证
            u.user_h = (TextView) convertView.findViewById(R.id.user_h);   //领券
            u.user_as = (TextView) convertView.findViewById(R.id.user_as);
            u.user_sc = (TextView) convertView.findViewById(R.id.user_sc);

            // The listeners attached here use only the context and not the position. They
            // therefore stay correct when the row is recycled for another position.
            LinearLayout My_corue = (LinearLayout) convertView.findViewById(R.id.My_corue);        //我的积分的条纹
            My_corue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, My_Jifen.class); //点击进入我的积分页面
                    context.startActivity(intent);
                }
            });

            LinearLayout my_shangc = (LinearLayout) convertView.findViewById(R.id.my_shangc);     //商城的条纹
            my_shangc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mall strip opens AfficheActivity with the integer extra "type" set to 2.
                    Intent intent = new Intent(context, AfficheActivity.class);
                    intent.putExtra("type", 2);
                    context.startActivity(intent);             //点击进入我的积分商城
                }
            });

            LinearLayout my_trip = (LinearLayout) convertView.findViewById(R.id.My_trip);   //我的行程的条纹
            my_trip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, My_trip.class);
                    context.startActivity(intent);           //点击进入我的行程页面
                }
            });

            LinearLayout my_news = (LinearLayout) convertView.findViewById(R.id.my_news);   //我的消息的条纹
            my_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, My_news.class);
                    context.startActivity(intent);     //点击进入我的消息页面
                }
            });

            LinearLayout invite_friends = (LinearLayout) convertView.findViewById(R.id.invite_friends);   //邀请好友的条纹
            invite_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Invite_friends.class);
                    context.startActivity(intent);         //点击进入邀请好友页面
                }
            });

            LinearLayout user_guide = (LinearLayout) convertView.findViewById(R.id.user_guide);  //使用指南的条纹
            user_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, User_guide.class);
                    context.startActivity(intent);               //点击进入使用指南页面
                }
            });

            LinearLayout setup = (LinearLayout) convertView.findViewById(R.id.set_up);   //设置的条纹
            setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Set_up.class);
                    context.startActivity(intent);      //点击进入设置页面
                }
            });
            // The Holder goes into the tag only after the lookups, so any recycled row handed back
            // already has every label field filled.
            convertView.setTag(u);
        } else {
            u = (Holder) convertView.getTag();
        }
        // The six label texts, balance, points, message dot and wallet click are rebound on every
        // call; the other click handlers keep what was set at inflate time.
        TextView user_money = (TextView) convertView.findViewById(R.id.user_money);   //我的钱包的余额
        // The balance is turned into text by concatenation with trailing spaces and the yuan unit.
        // For example, a balance of 10 shows as "10  元     ".
        user_money.setText(arrayList.get(i).getMyUser_info().getMoney() + "  元     "); //我的钱包的余额处设置金额值

        TextView user_coure = (TextView) convertView.findViewById(R.id.user_coure);   //我的积分的余额
        user_coure.setText(arrayList.get(i).getMyUser_info().getPoint() + "     "); //设置积分值

        mBjsInfo = (ImageView) convertView.findViewById(R.id.mBjsInfo);        //我的消息的小圆点
        // A notice value of 1 shows the dot, and any other value hides it. Both branches must set
        // visibility, or a recycled row could keep the dot state of the row shown there before.
        if (arrayList.get(i).getMyUser_info().getIs_notice() == 1) {         //当用户有消息的时候  显示小圆点
            mBjsInfo.setVisibility(View.VISIBLE);
        } else {
            mBjsInfo.setVisibility(View.GONE);            //当用户无消息的时候  隐藏
        }

        LinearLayout my_wallet = (LinearLayout) convertView.findViewById(R.id.my_wallet);    //我的钱包的条纹
        // setOnClickListener replaces the listener from the previous bind, so a click always acts
        // on position i of the row currently shown.
        my_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, My_wallet.class);
                // The deposit is read when the user clicks, not when the row is bound. It
                // therefore reflects the list element at i at the moment of the tap.
                intent.putExtra("deposit", arrayList.get(i).getMyUser_info().getDeposit());      //点击进入我的钱包页面   并传递用户押金数
                context.startActivity(intent);
            }
        });
        // The labels map in order, with names 2 through 7 going to user_c through user_h.
        u.user_c.setText(arrayList.get(i).getName_2());        //主题设置   如  上传头像
        u.user_d.setText(arrayList.get(i).getName_3());
        u.user_e.setText(arrayList.get(i).getName_4());
        u.user_f.setText(arrayList.get(i).getName_5());
        u.user_g.setText(arrayList.get(i).getName_6());
        u.user_h.setText(arrayList.get(i).getName_7());

        return convertView;
    }

    public class Holder {
        TextView user_c, user_d, user_e, user_f, user_g, user_h, user_as, user_sc;  //主题   如头像
    }
}
