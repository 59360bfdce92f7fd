/*
 * The screen shown once verification is done. Its button returns to MainActivity's map so the user
 * can scan a bike, and its back button simply closes it. Both paths finish this activity, so it
 * does not remain behind the map.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.administrator.mybikes.MainActivity;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.xutils.StatusBarUtils;

//认证完成: 可以用车了, 回到首页地图扫码
public class Start_Car extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_car);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        findViewById(R.id.start_back).setOnClickListener(this);
        findViewById(R.id.start_go).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_back:
                finish();
                break;
            case R.id.start_go:
                Intent intent = new Intent(Start_Car.this, MainActivity.class);
                // CLEAR_TOP finishes any activities stacked above an existing MainActivity, so the
                // user returns to it instead of stacking a second map on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
