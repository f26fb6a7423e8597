package com.hl.faceart.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.solteza.universal.util.SpUtils;
import com.solteza.universal.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to the PayReq of WeChatHelper; success does what PayActivity does for Alipay's.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.showToast(getApplicationContext(), "会员开通成功");
            SpUtils.setVipLevel(getApplicationContext(), 1);
            MobclickAgent.onEvent(getApplicationContext(), "event_vip_sub_success");
            EventBus.getDefault().post("pay_success");
        } else {
            ToastUtils.showToast(getApplicationContext(), "会员开通失败");
        }
    }
}
