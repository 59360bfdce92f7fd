/*
 * Shows the signed-in user's profile and lets the user change the avatar, phone number, nickname
 * and verification state. init posts the saved token to the profile endpoint, parses the msg
 * object into userInfo and fills the avatar, name, phone and verification label, then stops the
 * loading dialog opened by initView. onClick reads userInfo to pass current values to the edit
 * screens or to pick the verification screen, so those taps depend on a loaded profile. Avatar
 * changes start from a bottom popup and go through either the image picker or, after a camera
 * permission grant, the system camera. They end in onActivityResult, which uploads the file and
 * reloads the profile on success.
 */
package com.example.administrator.mybikes.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.mybikes.ITem.MyUser_info;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.CircleImageView;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class User_Sinxis extends AppCompatActivity implements View.OnClickListener{
    /**
     * Read once in onCreate from the app's shared preferences. It is null when no token is stored
     * and is sent as is with every request here.
     */
    private String token;
    private CircleImageView user_Images;
    private TextView user_Name;
    private TextView user_Mobile;
    private MyApplication myApplication;
    /**
     * Null until the first successful profile response; failed() uses that to decide whether to
     * close the screen.
     */
    private MyUser_info userInfo;
    private LinearLayout select_photo;
    private PopupWindow popu;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    protected static final int CHOOSE_PICTURE = 0;
    /**
     * Image to upload, set from the picker or camera result just before uploadPic runs.
     */
    File file;
    /**
     * Static, so it outlives this instance. It is set only when the camera is launched after a
     * permission grant, and it is read back for TAKE_PICTURE results.
     */
    protected static Uri tempUri;
    TextView User_Renz;
    /**
     * Same value as CHOOSE_PICTURE. onActivityResult first checks ImagePicker's result code, so
     * picker results are told apart by that code and not by this request code alone.
     */
    public static final int IMAGE_PICKER = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__sinxis);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.baseColor);
        myApplication = (MyApplication) getApplication();
        // Must be read before initView and init, because init sends it.
        token = myApplication.getSp().getString("token",null);
        initView();
        init();
    }
    public void initView(){
        // The loading dialog is stopped in init()'s response handler once the fields are filled,
        // or by failed().
        MyDegrees.show(this,"加载中...",false,null);
        user_Images = (CircleImageView) findViewById(R.id.user_images);
        user_Name = (TextView) findViewById(R.id.user_Name);
        user_Mobile = (TextView) findViewById(R.id.User_mobile);
        select_photo = (LinearLayout) findViewById(R.id.select_photo);
        FrameLayout User_dimss = (FrameLayout) findViewById(R.id.User_dimss);
        LinearLayout user_change = (LinearLayout) findViewById(R.id.user_change);
        LinearLayout Tz_mod = (LinearLayout) findViewById(R.id.Tz_mod);
        LinearLayout User_Linear = (LinearLayout) findViewById(R.id.User_Linear);
        User_Renz = (TextView) findViewById(R.id.User_Renz);
        User_Linear.setOnClickListener(this);
        User_dimss.setOnClickListener(this);
        user_change.setOnClickListener(this);
        select_photo.setOnClickListener(this);
        Tz_mod.setOnClickListener(this);
    }
    public void init(){
        // Called from onCreate and again from onResume, so the first start sends this request
        // twice. Each response overwrites userInfo and the views.
        PostRequest users = OkHttpUtils.post(BaseUrl.Url_user_info_get)
                .params("token",token);
        users.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                try {
                    JSONObject js = new JSONObject(result);
                    // If msg is not an object, such as a plain text message, this throws and the
                    // flow ends in failed().
                    JSONObject jo = js.getJSONObject("msg");
                    Gson g = new Gson();
                    userInfo = g.fromJson(jo.toString(),MyUser_info.class);
                    // An empty picture url shows the bundled default avatar. Otherwise that same
                    // default is used as the error image if the download fails.
                    if (userInfo.getPicurl().equals("")){
                        Picasso.with(User_Sinxis.this).load(R.mipmap.avatar_default_unlogin)
                                .placeholder(R.mipmap.map_refresh_btn_arrow)
                                .into(user_Images);
                    }else {
                        Picasso.with(User_Sinxis.this).load(userInfo.getPicurl())
                                .placeholder(R.mipmap.map_refresh_btn_arrow)
                                .error(R.mipmap.avatar_default_unlogin)
                                .into(user_Images);
                    }
                    // An empty username leaves whatever name the view already shows.
                    if (!userInfo.getUsername().equals("")){
                        user_Name.setText(userInfo.getUsername());
                    }
                    user_Mobile.setText(userInfo.getMobile());
                    // Only status 99 yields 已认证, because the inner status 1 check can only see 99.
                    // Example: status 1 shows 未认证 and status 99 shows 已认证.
                    if (userInfo.getStatus()!=99){
                        User_Renz.setText("未认证");
                    }else {
                        if (userInfo.getStatus()==1){
                            User_Renz.setText("未认证");
                        }else {
                            User_Renz.setText("已认证");
                        }
                    }
                    MyDegrees.stop();
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Network or server errors also end in failed().
                failed();
            }
        });

    }


    /**
     * A reply without the profile (e.g. status 99 with a text msg) or a failed request also ends
     * the loading dialog. With no profile loaded yet the screen closes, as its taps need one.
     */
    private void failed() {
        MyDegrees.stop();
        if (userInfo == null) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
         // The edit and verification cases read userInfo, which stays null until init has
         // succeeded once.
         int id = view.getId();
         switch (id){
           case R.id.User_dimss:
               finish();
               break;
             case R.id.select_photo:
               getPop();
                 break;
             case R.id.user_change:
                 Intent intent = new Intent(User_Sinxis.this, Change_phone_number.class);
                 // Passes the current value so the edit screen can show it; onResume reloads the
                 // profile when that screen returns.
                 intent.putExtra("phone",userInfo.getMobile());
                 startActivity(intent);
                 break;
             case R.id.Tz_mod:
                 Intent intent1 = new Intent(User_Sinxis.this, Modify_nickname.class);
                 intent1.putExtra("username",userInfo.getUsername());
                 startActivity(intent1);
                 break;
             case R.id.User_Linear:
                 // Decided by the label text that init set. When unverified, status 1 opens
                 // Deposit_charge and any other status opens Ren_z; for example, status 0 goes to
                 // Ren_z.
                 if (User_Renz.getText().equals("未认证")){
                     if (userInfo.getStatus()==1){
                         Intent intent2 = new Intent(User_Sinxis.this, Deposit_charge.class);
                         startActivity(intent2);
                     }else {
                         Intent intent2 = new Intent(User_Sinxis.this, Ren_z.class);
                         startActivity(intent2);
                     }
                 }else {
                     ToastUtil.s(User_Sinxis.this,"已认证");
                 }
                 break;
         }
    }

    public void getPop(){
              View view = LayoutInflater.from(this).inflate(R.layout.user_photo, null, false);
        // Built anew on each tap; popu always refers to the latest popup, which its buttons
        // dismiss.
        popu = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
           popu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popu.setOutsideTouchable(true);
        popu.setFocusable(true);
        popu.setAnimationStyle(R.style.popwin_anim_style);
        // Dims the whole window to half opacity while the popup is open. The dismiss listener
        // restores 1.0 however the popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha=0.5f;
        getWindow().setAttributes(lp);
        popu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = User_Sinxis.this.getWindow().getAttributes();
                lp.alpha=1.0f;
                User_Sinxis.this.getWindow().setAttributes(lp);
            }
        });
       TextView photo_photo = (TextView) view.findViewById(R.id.photo_photo);
        TextView photo_album = (TextView) view.findViewById(R.id.photo_album);
        TextView photo_dimss = (TextView) view.findViewById(R.id.photo_dimss);
           photo_photo.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // If the camera permission is already held, the picker opens with the TAKE
                   // extra set. Otherwise a permission request starts and the popup stays open.
                   if (checkPer()){
                       Intent intent = new Intent(User_Sinxis.this, ImageGridActivity.class);
                       intent.putExtra("TAKE",true);
                       startActivityForResult(intent, IMAGE_PICKER);
                       popu.dismiss();
                   }
               }
           });
        photo_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(User_Sinxis.this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
                popu.dismiss();
            }
        });
        photo_dimss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 popu.dismiss();
            }
        });
              // Anchored to the layout root with bottom gravity and a y offset of 10.
              popu.showAtLocation((View) findViewById(R.id.activity_user__sinxis),Gravity.BOTTOM,0,10);
         }
    private boolean checkPer() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1002 is matched in onRequestPermissionsResult; the caller gets false
            // and does nothing more for now.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1002);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 1002:
                // After a grant, the system camera opens directly and writes to bikeimage.jpg on
                // external storage, instead of the picker used when permission was already held. A
                // denial, or an empty result when the request is interrupted, opens cameraDialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    tempUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "bikeimage.jpg"));
                    // 将拍照所得的相片保存到SD卡根目录
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                }else {
                    cameraDialog();
                }
                break;
        }
    }
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // The picker's result code with data for IMAGE_PICKER, or a camera photo written to
          // tempUri for TAKE_PICTURE, is shown at 200x200, then uploaded.
          if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
              // Only the first picked image is displayed and uploaded.
              if (data != null && requestCode == IMAGE_PICKER) {
                  ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                  myApplication.getImagePicker().getImageLoader()
                          .displayImage(this, images.get(0).path, user_Images, 200, 200);
                  file =new  File(images.get(0).path);
                  uploadPic();
              }
          } else if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
              myApplication.getImagePicker().getImageLoader()
                      .displayImage(this, tempUri.getPath(), user_Images, 200, 200);
              file = new File(tempUri.getPath());
              uploadPic();
          }
      }

    private void uploadPic() {
        if (file!=null) {
            PostRequest ts = OkHttpUtils.post(BaseUrl.Url_user_info_update)
                    .params("token",token)
                    .params("file",file);
            ts.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                    Log.i("test","修改头像  "+result);
                    try {
                        JSONObject js = new JSONObject(result);
                        // Status 1 means success, and init then reloads the profile so the
                        // server's avatar url replaces the local preview. Any other status shows
                        // the server's msg.
                        int suc = js.getInt("status");
                        String msg = js.getString("msg");
                        if (suc==1){
                            ToastUtil.s(User_Sinxis.this,"修改成功");
                            init();
                        }else {
                            ToastUtil.s(User_Sinxis.this,msg);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the local preview stays as it is.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void cameraDialog(){
        // Shown before its content is set, because the dialog window's content view is replaced
        // once the dialog is showing.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.location_dialog1);
        // Closed only through its buttons. go_set1 opens this app's system settings page but
        // leaves the dialog open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().findViewById(R.id.exit1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.go_set1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the profile after returning from the edit, verification, picker or camera
        // screens.
        init();
    }
}
