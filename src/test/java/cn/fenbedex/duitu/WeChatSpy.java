package cn.fenbedex.duitu;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import unnamed.ThirdPartyAuth;

/**
 * Stands for WeChat's app behind the SDK in tests: records the requests that the app sends.
 */
public final class WeChatSpy {

    public final List<BaseReq> sent = new ArrayList<>();

    public static WeChatSpy install() throws Exception {
        final WeChatSpy spy = new WeChatSpy();
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        spy.sent.add((BaseReq) args[0]);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        Field field = ThirdPartyAuth.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(ThirdPartyAuth.getInstance(), api);
        return spy;
    }
}
