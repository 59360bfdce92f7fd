/*
 * Runs the settings screen: a server-loaded list of help links, a change-address entry, a version
 * check and a logout dialog. onCreate takes the shared preferences and their editor from the
 * application, then initView loads the help list and init fetches the global config. The config
 * response fills the static version and notes fields and the application's download URL, which the
 * version check and update dialog rely on. The update path either starts DownloadService at once
 * or shows a dialog, depending on a stored wifi switch and a stored skipped-version key. Logout
 * clears every stored preference and moves to Person.
 */
package com.example.administrator.mybikes.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.mybikes.Adapter.Guide_Adapter3;
import com.example.administrator.mybikes.Add_verend.DownloadService;
import com.example.administrator.mybikes.Add_verend.NetworkTypeUtils;
import com.example.administrator.mybikes.Add_verend.SPUtils;
import com.example.administrator.mybikes.Add_verend.VersionUtils;
import com.example.administrator.mybikes.ITem.Guide_item3;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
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

public class Set_up extends AppCompatActivity implements View.OnClickListener {
    private ListView set_listview;
    private ArrayList<Guide_item3> arrayList = new ArrayList<>();
    /**
     * Decides whether closing the update dialog records apk_version, the key that suppresses the
     * dialog for that server version.
     */
    private Boolean isCheck = false;
    private Guide_Adapter3 guide_adapter;
    private FrameLayout setups;
    /**
     * Static, so the values are shared by all instances and outlive a finished screen; both stay
     * null until the first config response is parsed.
     */
    private static String appand_ver, appand_notes;  //版本号1 备注
    private MyApplication myApplication;
    private Button edit_login;
    /**
     * Created once in onCreate from the application's preferences; the logout dialog uses it to
     * wipe them.
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    /**
     * Holds the same getApplication() object as myApplication; init uses this one to store the
     * download URL.
     */
    MyApplication mapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        StatusBarUtils.setWindowStatusBarColor(Set_up.this, R.color.baseColor);
        mapp = (MyApplication) getApplication();
        sp = mapp.getSp();
        edit = sp.edit();
        // sp and edit are set before initView so the logout handler has an editor. initView and
        // init then start two independent requests whose responses can arrive in either order.
        initView();
        init();
    }

    public void initView() {
        myApplication = (MyApplication) getApplication();
        set_listview = (ListView) findViewById(R.id.set_listview);
        edit_login = (Button) findViewById(R.id.edit_login);
        setups = (FrameLayout) findViewById(R.id.setups);
        LinearLayout set_app_Version = (LinearLayout) findViewById(R.id.set_app_Version);
        //通过Adapter加载先关联的数据
        guide_adapter = new Guide_Adapter3(Set_up.this, arrayList);
        set_listview.setAdapter(guide_adapter);
        //修改地址相关

        LinearLayout mComAddress = (LinearLayout) findViewById(R.id.mComAddress);
        mComAddress.setOnClickListener(this);
        edit_login.setOnClickListener(this);
        setups.setOnClickListener(this);
        set_app_Version.setOnClickListener(this);
        article_ucenter_list();
        set_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Set_up.this, UserHelp_Activity.class);
                // Passes antype 4 together with the row's title and link, both read from arrayList
                // at the tapped position.
                intent.putExtra("antype", 4);
                intent.putExtra("Name", arrayList.get(position).getTitle());
                intent.putExtra("url", arrayList.get(position).getLinkurl());
                startActivity(intent);
            }
        });
    }

    public void init() {
        // Sent with no token, unlike the list request; the response is handled the same way
        // whether or not it came from cache.
        OkHttpUtils.post(BaseUrl.Url_config_get).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "全局变量 " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject configs = jsonObject.getJSONObject("configs");
                    appand_notes = configs.getString("appand_notes");
                    appand_ver = configs.getString("appand_ver");
                    // Stores the download URL on the application object rather than in this
                    // activity.
                    mapp.setDownUrl(configs.getString("appand_url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.setups:
                finish();
                break;

            case R.id.mComAddress:
                Intent intent = new Intent(Set_up.this, AddressList.class);
                startActivity(intent);
                break;

            case R.id.set_app_Version:
                try {
                    // Compares versionName with the server value. Before config arrives,
                    // appand_ver is null, equals returns false, and progressVersion runs. Any
                    // exception is caught and logged, so the tap shows nothing.
                    if (!getVersionName().equals(appand_ver)) {
                        progressVersion();
                    } else {
                        ToastUtil.s(Set_up.this, "未发现新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.edit_login:
                edit_login();
                break;
        }
    }

    /**
     * 获取当前版本号
     *
     * @throws Exception
     */
    public String getVersionName() throws Exception {
        // Reads versionName for this app's own package; NameNotFoundException propagates to the
        // caller's catch block.
        PackageManager pack = getPackageManager();
        PackageInfo packinfo = pack.getPackageInfo(getPackageName(), 0);
        return packinfo.versionName;
    }

    /**
     * 检查升级版本
     */
    private void progressVersion() {
        // Converts the numeric versionCode to a string and compares it with the server's
        // appand_ver; only a result of -1 goes on, and any other result ends the check with no
        // message.
        int versionCompare = VersionUtils.compareVersion(String.valueOf(VersionUtils.getVersionCode(Set_up.this)), appand_ver);
        if (versionCompare == -1) {
            Intent intent = new Intent();
            // Names the package and the class string "Set_up". The update branch runs only when
            // the package manager resolves that component; otherwise the method returns with
            // nothing shown.
            intent.setClassName("com.example.administrator.mybikes", "Set_up");
            if (intent.resolveActivity(getPackageManager()) != null) {
                // When the stored wifi switch is on (default false) and the network type is
                // "wifi", the download service starts at once, with no dialog and no write to
                // apk_version.
                if ((Boolean) SPUtils.get(Set_up.this, "wifi_download_switch", false) && NetworkTypeUtils.getCurrentNetType(Set_up.this).equals("wifi")) {
                    Intent intentService = new Intent(Set_up.this, DownloadService.class);
                    startService(intentService);
                } else {
                    // apk_version defaults to "". When it equals the server version, that version
                    // was recorded from an earlier dialog, so no dialog is shown.
                    String spVersion = (String) SPUtils.get(Set_up.this, "apk_version", "");
                    if (!spVersion.equals(appand_ver)) {

                        View view = View.inflate(Set_up.this, R.layout.download_layout, null);
                        final Dialog dialog = new AlertDialog.Builder(Set_up.this).create();
                        // show() comes before setContentView so the inflated view replaces the
                        // content the AlertDialog puts in place when shown.
                        dialog.show();
                        dialog.setContentView(view);

                        //备注内容
                        TextView content = (TextView) view.findViewById(R.id.tv_content);
                        // appand_notes comes from the static config field, so it holds the notes
                        // of the last parsed config response.
                        content.setText(appand_notes);

                        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isCheck) {
                                    // Records the server version only when isCheck is true;
                                    // otherwise cancelling leaves the dialog free to appear on the
                                    // next check.
                                    SPUtils.put(Set_up.this, "apk_version", appand_ver);
                                }
                                dialog.dismiss();
                            }
                        });
                        TextView Sure = (TextView) view.findViewById(R.id.btn_ok);
                        Sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //下载自定义更新
                                Intent intentService = new Intent(Set_up.this, DownloadService.class);
                                // The service is started before the optional apk_version write and
                                // before the dismiss.
                                startService(intentService);
                                if (isCheck) {
                                    SPUtils.put(Set_up.this, "apk_version", appand_ver);
                                }
                                dialog.dismiss();
                            }
                        });

                    }
                }
            }
        }
    }

    public void edit_login() {
        // Confirms logout. Content and animation are set on the window after show(), and both
        // buttons are looked up from that window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.edit_login);
        dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);
        dialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every key in the application's preferences, token included. commit
                // writes synchronously before Person is started.
                edit.clear();
                edit.commit();
                Intent intent = new Intent(Set_up.this, Person.class);
                startActivity(intent);
                // Finishes this screen after starting Person; the toast is created with this
                // activity as its context.
                finish();
                Toast.makeText(Set_up.this, "退出成功", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Follows the same request-and-append pattern as the service list, but with Guide_item3 rows
     * and the ucenter endpoint.
     */
    public void article_ucenter_list() {
        String token = myApplication.getSp().getString("token", null);
        PostRequest post = OkHttpUtils.post(BaseUrl.article_ucenter_list).params("token", token);
        post.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject result = new JSONObject(s);
                    JSONArray items = result.getJSONArray("items");
                    // Appends to the existing list without clearing it.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject ji = items.getJSONObject(i);
                        String title = ji.getString("title");
                        String linkurl = ji.getString("linkurl");
                        Guide_item3 guide_item = new Guide_item3(title, linkurl);
                        arrayList.add(guide_item);
                    }
                    // Skipped when any row fails to parse, leaving already-appended rows
                    // unannounced to the adapter.
                    guide_adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
