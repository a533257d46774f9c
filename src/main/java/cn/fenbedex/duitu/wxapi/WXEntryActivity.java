/*
 * Receives the result of a login through the WeChat open SDK: onCreate passes the launching intent
 * to the shared ThirdPartyAuth with this activity as event handler, then closes itself. A response
 * reaching onResp is logged, its auth code is forwarded to ThirdPartyAuth, and a toast chosen from
 * the result code is shown.
 */
package cn.fenbedex.duitu.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.fenbedex.lib.utils.Log2;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.ThirdPartyAuth;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  @Override protected void onCreate( @Nullable Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    ThirdPartyAuth.getInstance().handleIntent(getIntent(), this );

    finish();
  }

  @Override public void onReq( BaseReq req ) {
    Log2.log( "dev", req.toString() );
  }

  @Override public void onResp( BaseResp resp ) {
    Log2.log( "dev", resp.toString() );

    // The response is cast to a login response and its code is forwarded before errCode is looked
    // at, so it is passed on whatever the result.
    String code = ((SendAuth.Resp) resp).code;
    ThirdPartyAuth.getInstance().onAuthCode( code );

    String msg;
    switch ( resp.errCode ) {
      case BaseResp.ErrCode.ERR_OK:
        msg = "\u5fae\u4fe1\u767b\u5f55\u6210\u529f";
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        msg = "\u5fae\u4fe1\u767b\u5f55\u53d6\u6d88";
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        msg = "\u5fae\u4fe1\u767b\u5f55\u88ab\u62d2\u7edd";
        break;
      case BaseResp.ErrCode.ERR_UNSUPPORT:
        msg = "\u4e0d\u652f\u6301\u9519\u8bef";
        break;
      // Any result code not listed above gets the generic message.
      default:
        msg = "\u5fae\u4fe1\u767b\u5f55";
        break;
    }

    Toast.makeText( this, msg, Toast.LENGTH_SHORT ).show();

    finish();
  }
}
