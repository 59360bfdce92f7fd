/*
 * Shows up to two saved addresses in two fixed rows and reloads them from the server on every
 * onResume. The two address ids from the last response are the state shared between the fetch
 * callback and the row click handlers. A row with an id opens ComAdress in edit mode (NameType 1
 * plus ssid). A row without an id opens ComAdress in add mode (NameType 0). Because onResume
 * refetches, returning from ComAdress shows the updated list.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.ComadreItem;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends AppCompatActivity {

    TextView mList_Address;
    TextView mList_Address1;
    TextView mList_Address2;
    TextView mList_Address21;
    ImageView mList_Images;
    ImageView mList_Images1;

    /**
     * Server ids of the addresses shown in rows one and two. Null means the row is empty, and a
     * tap on an empty row adds an address instead of editing one.
     */
    String addressid;
    String addressid1;
    MyApplication myApplication;
    /**
     * Set to the number of items in the last successful response, for example 2 when both rows are
     * filled.
     */
    int type;//0无地址1有地址


    ArrayList<ComadreItem> arrayList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);

        initView();
    }
    public void initView()
    {
        myApplication= (MyApplication) getApplication();
        FrameLayout listBack= (FrameLayout) findViewById(R.id.listBack);
        mList_Images= (ImageView) findViewById(R.id.mList_Images);
        mList_Address=(TextView)findViewById(R.id.mList_Address);
        mList_Address2=(TextView)findViewById(R.id.mList_Address2);
        mList_Images1= (ImageView) findViewById(R.id.mList_Images1);
        mList_Address1=(TextView)findViewById(R.id.mList_Address1);
        mList_Address21=(TextView)findViewById(R.id.mList_Address21);
        LinearLayout mCydzOne= (LinearLayout) findViewById(R.id.mCydzOne);
        LinearLayout mCydzTwo= (LinearLayout) findViewById(R.id.mCydzTwo);
       // The list is fetched here and again in onResume, which follows onCreate, so the first open
       // sends two requests.
       user_address_list();
        mCydzOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row adds when it holds no address and updates its own address otherwise.
                if(addressid==null)
                {
                    Intent intent =new Intent(AddressList.this,ComAdress.class);
                    intent.putExtra("NameType",0);
                    startActivity(intent);
                }else
                {
                    Intent intent = new Intent(AddressList.this, ComAdress.class);
                    intent.putExtra("NameType",1);
                    intent.putExtra("ssid",addressid);
                    startActivity(intent);
                }
            }
        });
        // Same rule as row one, keyed on addressid1.
        mCydzTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addressid1==null)
                {
                    Intent intent =new Intent(AddressList.this,ComAdress.class);
                    intent.putExtra("NameType",0);
                    startActivity(intent);
                }else
                {
                    Intent intent =new Intent(AddressList.this,ComAdress.class);
                    intent.putExtra("NameType",1);
                    intent.putExtra("ssid",addressid1);
                    startActivity(intent);
                }
            }
        });

        listBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressList.this.finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        user_address_list();
    }
    public void  user_address_list()
    {
        // The token comes from shared preferences and is null when none is stored. The request is
        // sent either way.
        String token=myApplication.getSp().getString("token",null);
        PostRequest postRequest= OkHttpUtils.post(BaseUrl.user_address_list)
                .params("token",token);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test","用户常用地址列表: "+s);
                try {
                    JSONObject js=new JSONObject(s);
                    // Only status 1 touches the rows. Any other status, or a body that fails to
                    // parse, leaves the previous rows and ids as they were.
                    int status=js.getInt("status");
                    if(status==1)
                    {
                       JSONArray items=js.getJSONArray("items");
                        // With one item, type is 1, row two is reset, and row one is filled from
                        // items[0]. With three or more items, only the first two are shown.
                        type=items.length();
                        // A row the list no longer fills goes back to its empty state, so an
                        // address deleted since leaves neither its text nor its id behind.
                        if(type<2)
                        {
                            addressid1=null;
                            mList_Address1.setText("设置常用地址");
                            mList_Address21.setText("");
                            mList_Images1.setBackgroundResource(R.mipmap.address_star_normal);
                        }
                        if(type==0)
                        {
                            addressid=null;
                            mList_Address.setText("设置常用地址");
                            mList_Address2.setText("");
                            mList_Images.setBackgroundResource(R.mipmap.address_star_normal);
                        }
                        if(type!=0)
                        {
                            // A missing addressid, area or address key throws JSONException, and
                            // processing stops at that point for this response.
                            JSONObject ji=items.getJSONObject(0);
                            addressid=ji.getString("addressid");
                            String area=ji.getString("area");
                            String address=ji.getString("address");
                            mList_Address.setText(address);
                            mList_Address2.setText(area);
                            if(items.length()==0)
                            {
                                type=1;
                            }
                            // The selected star marks a filled row. The reset branches above put
                            // back the normal star.
                            mList_Images.setBackgroundResource(R.mipmap.address_star_select);

                            // Row two is filled only when there is a second item.
                            if(items.length()>1)
                            {
                                JSONObject ji1=items.getJSONObject(1);
                                addressid1=ji1.getString("addressid");
                                String area1=ji1.getString("area");
                                String address1=ji1.getString("address");
                                mList_Address1.setText(address1);
                                mList_Address21.setText(area1);
                                if(items.length()==1)
                                {
                                    type=1;
                                }
                                mList_Images1.setBackgroundResource(R.mipmap.address_star_select);
                            }
                          }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
