/*
 * Receives the outcome of a WeChat payment. The SDK handle built in onCreate parses the launching
 * intent, or a later one passed to onNewIntent, and calls back onResp. On success the screen
 * closes; for pay type 1 or 2, read from the application object, a success toast is shown, and
 * type 2 also opens Ren_z.
 */
package com.example.administrator.mybikes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.activity.Ren_z;
import com.example.administrator.mybikes.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    private SharedPreferences.Editor edit;
    private MyApplication myApplication;
    private SharedPreferences sp;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	setContentView(R.layout.pay_result);
    myApplication= (MyApplication) getApplication();
    	api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
        sp = myApplication.getSp();
}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls return this newest delivery
		// rather than the original launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses that are not payment results fall through untouched, leaving the screen open.
		if (resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX ) {
			
			if (resp.errCode==BaseResp.ErrCode.ERR_OK) {
			finish();
			int type = myApplication.getPayType();
			if (type==1) {
				ToastUtil.s(this, "支付成功");
			finish();
		}else if (type==2) {
			ToastUtil.s(this, "支付成功");
			startActivity(new Intent(this, Ren_z.class));
			finish();
		}
			}else {
				// Unlike success, this path never calls finish, so the result layout stays
				// visible.
				ToastUtil.s(this, "支付失败");
			}
			
		}
	}
}
