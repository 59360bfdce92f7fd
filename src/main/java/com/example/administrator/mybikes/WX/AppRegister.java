/*
 * Receives a broadcast and, whatever the intent holds, builds an IWXAPI for the receiving context
 * through WXAPIFactory and calls registerApp on it. The intent itself is never read.
 */
package com.example.administrator.mybikes.WX;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("");
	}

}
