package net.jallarel.quavavel.android.jsapi;

import android.app.Activity;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.youmi.android.libs.b.a.b_2;
import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

/**
 * 跳转到另外的网址<br>
 * 需要传入参数：<br>
 * a(url):跳转的URL地址<br>
 * b:跳转时的参数传递方式,1是post,其他的是get<br>
 * c:跳转时所用的表单,例如:<br>
 * <form name='quavavel_form_uncache'
 * action='...'
 * method='POST' charset='GBK' ><input type='hidden' name='ver' value='1'
 * /><input type='hidden' name='act' value='nProDetail' /></form> <br>
 * d(contentType):跳转时的contentType,例如："application/x-www-form-urlencoded; charset= charset" <br>
 * e(connectTimeout):对于get方式传递的链接进行跳转的用GET打开URL时的超时时间(不推荐) <br>
 * f(charset):跳转所用的字符集，例如："UTF-8","GBK"<br>
 * g(redirectparam):在进行表单显示的时候的跳转参数 <br>
 * g.a(needrefreshcache):可能访问到的页面是否需要更新缓存,1需要,其他字符串不需要
 * g.b(ishistoryUrl):需要访问到的页面是否是历史信息中的URL地址,1是 <br>
 * <br>
 * resultCode:执行结果代码<br>
 */
public final class UrlPostHandler extends f {

    /**
     * 跳转到另外的网址接口
     */
    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webview,
            net.youmi.android.libs.webjs.e.a.b.a_2 context, JSONObject jsonobj) {
        JSONObject jsonobjResult = null;
        try {
            if (webview == null) {
                jsonobjResult = a(3);
                return jsonobjResult;
            }

            Activity activity = webview.getActivity();

            if (activity == null) {
                jsonobjResult = a(3);
                return jsonobjResult;
            }

            // 跳转的URL地址
            String url = b_2.a(jsonobj, "a", (String) null);

            // 跳转时的参数传递方式,1是post,其他的是get
            String method = b_2.a(jsonobj, "b", (String) null);

            if (url == null) {

                jsonobjResult = a(2);
                return jsonobjResult;

            } else {
                // 跳转时所用的表单
                String formcode = b_2.a(jsonobj, "c", (String) null);
                //跳转时的contentType
                String contenttype = b_2.a(jsonobj, "d", (String) null);
                //对于get方式传递的链接进行跳转的用GET打开URL时的超时时间
                int connetTimeOut = b_2.a(jsonobj, "e", 0);
                //跳转所用的字符集，例如："UTF-8","GBK"
                String charSet = b_2.a(jsonobj, "f", (String) null);
                // 在进行表单显示的时候的跳转参数
                JSONObject redirectParamObj = b_2.a(jsonobj, "g", (JSONObject) null);
                int ishistoryFlag = 1;
                int needrefreshFlag = 1;
                if (redirectParamObj != null) {
                    // 在进行表单显示的时候的跳转参数
                    needrefreshFlag = b_2.a(redirectParamObj, "a", 1);
                    ishistoryFlag = b_2.a(redirectParamObj, "b", 1);
                }

                QuavavelBrowser.postUrl(
                        activity, //activity
                        method, //跳转时的参数传递方式,1是post,其他的是get
                        url, //跳转的URL地址
                        charSet, //跳转所用的字符集，例如："UTF-8","GBK"
                        connetTimeOut, //对于get方式传递的链接进行跳转的用GET打开URL时的超时时间
                        formcode, //跳转时所用的表单
                        contenttype, //跳转时的contentType
                        0,
                        needrefreshFlag, //可能访问到的页面是否需要更新缓存
                        ishistoryFlag); //需要访问到的页面是否是历史信息中的URL地址

                jsonobjResult = a(0);
            }

        } catch (Throwable e) {

        }

        return jsonobjResult;
    }

}
