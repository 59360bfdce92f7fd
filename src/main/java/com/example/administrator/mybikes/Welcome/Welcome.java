/*
 * The splash screen starts four entry animations in initView and then asks for coarse location.
 * Two things can open MainActivity: a granted permission result, or the end of the tima animation
 * through LeadOnListener. A refusal swaps that listener for ShowListener, so the animation no
 * longer leads anywhere. It then shows a dialog whose dismissal closes the screen. The animators
 * are kept in fields so that the refusal path and onDestroy can reach them.
 */
package com.example.administrator.mybikes.Welcome;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.administrator.mybikes.MainActivity;
import com.example.administrator.mybikes.R;

/**
 * Splash screen that plays the entry animations and asks for coarse location. It opens
 * MainActivity when the permission is granted or when the tima animation ends, unless the screen
 * is already closing or location was refused.
 */
public class Welcome extends AppCompatActivity {
    /**
     * This animator is the hand-off point to MainActivity. Its listener set decides whether the
     * end of the animation opens the next screen.
     */
    private ObjectAnimator timaAnimator;
    private ObjectAnimator mimaAnimator;
    private ImageView lima;
    private ImageView rima;
    private ImageView mima;
    private ImageView tima;
    /**
     * Baseline translations read from the layout in initView. The slide-in animations end at fixed
     * offsets from these values, not at the values themselves.
     */
    private float twofX1;
    private float onefX1;
    private float twofY1;
    private float onefY1;
    private float threeY;
    /**
     * Kept as fields only so that onDestroy can cancel them.
     */
    private AnimatorSet animSetr;
    private AnimatorSet animSetl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        initView();
        // initView runs first, so timaAnimator exists before any permission result can reach
        // onRequestPermissionsResult. checkPer's return value is dropped. When the permission is
        // already granted, nothing happens here, and MainActivity opens when the tima animation
        // ends.
        checkPer();
    }
    public void initView(){
        rima= (ImageView) findViewById(R.id.rima);
        lima= (ImageView) findViewById(R.id.lima);
        mima= (ImageView) findViewById(R.id.mima);
        tima= (ImageView) findViewById(R.id.tima);

        onefX1 = rima.getTranslationX();
        onefY1 = rima.getTranslationY();

        twofX1 =lima.getTranslationX();
        twofY1 =lima.getTranslationY();

        threeY=tima.getTranslationY();

        animL(rima,onefX1,onefY1);
        animR(lima,twofX1,twofY1);
        // Fades mima from transparent to opaque over 3000 ms, after a 200 ms delay.
        mimaAnimator = ObjectAnimator.ofFloat(mima, "alpha", 0, 1);
        mimaAnimator.setDuration(3000);
        mimaAnimator.setStartDelay(200);
        mimaAnimator.start();
        mimaAnimator.addListener(new ShowListener(mima));
        // tima rises from 210 px below its baseline to the baseline over 2500 ms. For example,
        // with threeY 0 it runs from 210 to 0.
        timaAnimator = ObjectAnimator.ofFloat(tima, "translationY", threeY+210, threeY);
        timaAnimator.setDuration(2500);
        timaAnimator.setStartDelay(200);
        timaAnimator.start();
        timaAnimator.addListener(new LeadOnListener(tima));
    }


    /**
     * Shown only after location is refused. Pressing exit, or any other way of dismissing the
     * dialog, finishes this screen. go_set opens the app's system settings page and leaves the
     * dialog open.
     */
    public void locationDialog(){
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.show();
        // The content is set after show(), so the dialog's own layout, installed on first show,
        // does not replace it.
        ad.getWindow().setContentView(R.layout.location_dialog);
        ad.setCanceledOnTouchOutside(false);
        Window switchDialog=ad.getWindow();
        View exit=switchDialog.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Welcome.this.finish();
            }
        });
        // Back also dismisses the dialog and so ends the splash. Touching outside does nothing,
        // because of the line above.
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Welcome.this.finish();
            }
        });
        View gotoset=switchDialog.findViewById(R.id.go_set);
        gotoset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // For example, the package name com.example.app gives package:com.example.app,
                // which is the data form the app details settings screen reads.
                Uri uri = Uri.parse("package:" + Welcome.this.getPackageName());
                intent.setData(uri);
                Welcome.this.startActivity(intent);
            }
        });



    }
    /**
     * 检查是否开启位置权限
     * @return 是否开启
     */
    private boolean checkPer(){
        // Returns true only if the permission is already granted. Otherwise it requests it under
        // code 1003 and returns false, and the answer arrives later in onRequestPermissionsResult.
        boolean per=false;
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION},1003);
        }else
        {  per=true; }
        return per;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1003:
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a refusal.
                if(grantResults.length>0&& grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startActivity(new Intent(Welcome.this, MainActivity.class));
                    this.finish();
                }else
                {
                    // The end of the tima animation no longer leads on; tima still shows when it starts.
                    timaAnimator.removeAllListeners();
                    timaAnimator.addListener(new ShowListener(tima));
                    locationDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the first back event finishes the screen. Held-down repeats and every other key return
     * false without calling the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return false;
    }

    /**
     * Only the start is handled, so the view stays visible after its animation ends or is
     * cancelled.
     */
    public class ShowListener extends AnimatorListenerAdapter {
        ImageView image ;
        public ShowListener(ImageView image)
        {
            this.image=image;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            image.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Animator.cancel() also calls onAnimationEnd, so onDestroy drops timaAnimator's listeners before
     * cancelling it.
     */
    public class LeadOnListener extends AnimatorListenerAdapter{
        ImageView image ;
        public LeadOnListener(ImageView image)
        {
            this.image=image;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            image.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // If the permission path has already finished this screen, this check stops a second
            // launch of MainActivity.
            if (Welcome.this.isFinishing()) {
                return;
            }
            startActivity(new Intent(Welcome.this, MainActivity.class));
            Welcome.this.finish();
        }
    }
    /**
     * 将图片从左上方平移到目标位置
     */
    public  void animL(ImageView image,float x,float y){
        // With x 0 and y 0, the view slides from (-500, -200) to (90, -30) over 1000 ms after a
        // 200 ms delay.
        ObjectAnimator mvfxl = ObjectAnimator.ofFloat(image, "translationX", -500,x + 90);
        ObjectAnimator mvfyl = ObjectAnimator.ofFloat(image, "translationY", y - 200, y-30);
        animSetl =new AnimatorSet();
        animSetl.play(mvfxl).with(mvfyl);
         animSetl.setDuration(1000);
        animSetl.setStartDelay(200);
        animSetl.start();
        // The listener sits on the x animator alone. The x and y animators start together, so one
        // start event is enough to show the view.
        mvfxl.addListener(new ShowListener(image));
    }
  public void animR(ImageView image,float x,float y)
    {
        // The same motion as animL, mirrored from the lower right. With x 0 and y 0 it runs from
        // (500, 200) to (-105, 55).
        ObjectAnimator mvfxl=ObjectAnimator.ofFloat(image,"translationX",x+500, x-105);
        ObjectAnimator mvfyl=ObjectAnimator.ofFloat(image,"translationY",y + 200, y+55);
        animSetr= new AnimatorSet();
        animSetr.play(mvfxl).with(mvfyl);
        animSetr.setDuration(1000);
        animSetr.setStartDelay(200);
        animSetr.start();
        mvfxl.addListener(new ShowListener(image));
        }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four animators are cancelled, so none keeps updating views of the destroyed screen.
        mimaAnimator.cancel();
        timaAnimator.removeAllListeners();
        timaAnimator.cancel();
        animSetl.cancel();
        animSetr.cancel();
    }

}
