/*
 * Opens another URL in QuavavelBrowser for JavaScript, either by POSTing a supplied HTML form or
 * by a plain GET. execute reads the parameters described below from the request and passes them to
 * QuavavelBrowser.postUrl together with the hosting activity. It returns code 2 when the url is
 * missing and code 0 after the call.
 */
package net.jallarel.quavavel.android.jsapi;

import android.app.Activity;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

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
public final class UrlPostHandler extends WebJsAction {

    /**
     * 跳转到另外的网址接口
     */
    @Override
    protected JSONObject execute(WebView webview,
            WebJsActionMessage context, JSONObject jsonobj) {
        // Stays null unless a branch sets it, which decides what the catch path at the end
        // returns.
        JSONObject jsonobjResult = null;
        try {
            if (webview == null) {
                jsonobjResult = createResult(3);
                return jsonobjResult;
            }

            Activity activity = webview.getActivity();

            // postUrl needs an activity to open the new page from, so a web view with no activity
            // gives code 3.
            if (activity == null) {
                jsonobjResult = createResult(3);
                return jsonobjResult;
            }

            // 跳转的URL地址
            String url = JsonUtils.getValue(jsonobj, "a", (String) null);

            // 跳转时的参数传递方式,1是post,其他的是get
            String method = JsonUtils.getValue(jsonobj, "b", (String) null);

            // A missing url returns code 2 before any other key is read.
            if (url == null) {

                jsonobjResult = createResult(2);
                return jsonobjResult;

            } else {
                // 跳转时所用的表单
                String formcode = JsonUtils.getValue(jsonobj, "c", (String) null);
                //跳转时的contentType
                String contenttype = JsonUtils.getValue(jsonobj, "d", (String) null);
                //对于get方式传递的链接进行跳转的用GET打开URL时的超时时间
                int connetTimeOut = JsonUtils.getValue(jsonobj, "e", 0);
                //跳转所用的字符集，例如："UTF-8","GBK"
                String charSet = JsonUtils.getValue(jsonobj, "f", (String) null);
                // 在进行表单显示的时候的跳转参数
                JSONObject redirectParamObj = JsonUtils.getValue(jsonobj, "g", (JSONObject) null);
                // Both flags default to 1 when "g" is absent. Each one also falls back to 1 when
                // its own key is missing inside "g". For example, {"g":{"a":0}} gives needrefresh
                // 0 and ishistory 1.
                int ishistoryFlag = 1;
                int needrefreshFlag = 1;
                if (redirectParamObj != null) {
                    // 在进行表单显示的时候的跳转参数
                    needrefreshFlag = JsonUtils.getValue(redirectParamObj, "a", 1);
                    ishistoryFlag = JsonUtils.getValue(redirectParamObj, "b", 1);
                }

                // The form is only passed when method is exactly "1". For example, b="1" with a
                // form in "c" submits that form by POST, while b="2", a missing b or b=1 as a
                // number passes null and the URL is opened by GET. The title and extra post data
                // are always null, and the eighth argument is always 0.
                QuavavelBrowser.postUrl(
                        activity, //activity
                        null, //标题：使用网页标题
                        url, //跳转的URL地址
                        null, //没有另外的post数据，post时提交表单
                        connetTimeOut, //对于get方式传递的链接进行跳转的用GET打开URL时的超时时间
                        "1".equals(method) ? formcode : null, //跳转时所用的表单，1是post，其他的是get
                        contenttype, //跳转时的contentType
                        0,
                        needrefreshFlag, //可能访问到的页面是否需要更新缓存
                        ishistoryFlag); //需要访问到的页面是否是历史信息中的URL地址

                // Only reached if postUrl returns without throwing.
                jsonobjResult = createResult(0);
            }

        } catch (Throwable e) {

        }

        // Any Throwable is swallowed, so a failure inside postUrl or while reading params returns
        // null instead of a result code.
        return jsonobjResult;
    }

}
