/*
 * Wraps the android-query AbstractAQuery request API with blocking and callback-based GET and POST
 * helpers, plus file download and chaining overrides. The two synchronous helpers build an
 * AjaxCallback, start the request through the library and then block in sync until it finishes, so
 * they must run off the main thread. The async helpers instead hand the result to a method named
 * by a string on a weakly held handler object. Every POST goes through the five-argument post,
 * which loads the callback with URL, result type, POST method, Content-Type header and body entity
 * before calling ajax.
 */
package com.lorvidor.crazybean.frame.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.Transformer;
import com.androidquery.util.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 封装androidQuery的ajax普通请求 回调 和 同步请求
 */
public class DhcQuery extends AbstractAQuery {

    /**
     * 同步get请求（非主线程，否则会产生网络资源访问错误）
     * 
     * @param url
     *            请求路径
     * @param params
     *            参数
     * @param returnType
     *            返回类型
     * @return 返回指定类型的结果
     */
    public Object ajaxGetSync(String url, Map<String, Object> params, @SuppressWarnings("rawtypes") Class returnType) {
        AjaxCallback cb = new AjaxCallback();
        // The callback is passed empty; the library fills in URL, parameters and result type from
        // the other arguments.
        super.ajax(url, params, returnType, cb);
        // sync blocks the calling thread until the callback holds the finished request, so
        // getResult below reads a completed result.
        super.sync(cb);
        return cb.getResult();
    }

    /**
     * 异步get请求
     * 
     * @param url
     *            请求路径
     * @param params
     *            参数
     * @param weak
     *            弱引用
     * @param callback
     *            回调函数
     * @param returnType
     *            返回类型
     */
    public void ajaxGetAsync(String url, Map<String, Object> params, Object weak, String callback, @SuppressWarnings("rawtypes") Class returnType) {
        if (params == null) {
            // A null map is replaced by an empty one so the library always receives a non-null
            // parameter map.
            params = new HashMap<String, Object>();
        }
        super.ajax(url, params, returnType, weak, callback);
    }
    
    @Override
    public DhcQuery recycle(View root) {
        return (DhcQuery) super.recycle(root);
    }

    /**
     * 异步post请求
     * 
     * @param url
     *            请求路径
     * @param param
     *            JSON参数
     * @param weak
     *            弱引用
     * @param callback
     *            回调函数
     * @param returnType
     *            返回类型
     * @return 当前查询对象
     */
    public DhcQuery ajaxPostAsync(String url, JSONObject param, Object weak, String callback, @SuppressWarnings("rawtypes") Class returnType) {
        AjaxCallback<Object> cb = new AjaxCallback<Object>();
        // weakHandler routes the response to the method named by callback on the weak object, so
        // the pending request does not keep that object alive; post sets the type again.
        cb.type(returnType).weakHandler(weak, callback);
        return post(url, param, returnType, cb);
    }

    /**
     * 同步post请求（非主线程） * 需要转换结果
     * 
     * @param url
     *            请求路径
     * @param param
     *            JSON参数
     * @param returnType
     *            返回类型
     * @return 请求结果
     */
    public Object ajaxPostSync(String url, JSONObject param, @SuppressWarnings("rawtypes") Class returnType) {
        AjaxCallback callback = new AjaxCallback();
        // Sends the JSESSIONID cookie with the value FileUtils.getPreference gives for that key,
        // so this request joins the stored server session; the async POST sends no such cookie.
        callback.cookie("JSESSIONID", FileUtils.getPreference("JSESSIONID"));
        post(url, param, returnType, callback);
        super.sync(callback);
        return callback.getResult();
    }
    
    /**
     * 以JSON为请求体的post请求
     */
    @SuppressWarnings("rawtypes")
    public DhcQuery post(String url, JSONObject params, Class type, AjaxCallback cb) {
        // The JSON object is serialized with toString and encoded as UTF-8, so {"id":1} is sent as
        // the raw body with Content-Type application/json.
        return post(url, "application/json", new StringEntity(params.toString(), "UTF-8"), type, cb);
    }

    /**
     * 以给定实体为请求体的post请求
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public DhcQuery post(String url, String contentType, HttpEntity entity, Class type, AjaxCallback cb) {
        // Everything the request needs is put on the callback here, because ajax(cb) takes no
        // other input.
        cb.url(url);
        cb.type(type);
        cb.method(Constants.METHOD_POST);
        cb.header("Content-Type", contentType);
        cb.param(Constants.POST_ENTITY, entity);
        return (DhcQuery) ajax(cb);
    }

    /**
     * Downloads url into file and reports through the given callback; the cast only narrows the
     * library's return type so calls can be chained.
     */
    public DhcQuery downloadFile(String url, File file, AjaxCallback callback) {
        return (DhcQuery) super.download(url, file, callback);
    }
    
    /**
     * Same download, but the result goes to the method named by callback on the weakly held
     * object, as in ajaxGetAsync.
     */
    public DhcQuery downloadFile(String url, File file, Object weak, String callback) {
        return (DhcQuery) super.download(url, file, weak, callback);
    }
    
    @Override
    public DhcQuery transformer(Transformer transformer) {
        return (DhcQuery) super.transformer(transformer);
    }


    /**
     * Each constructor forwards its activity, view or context unchanged to the matching
     * AbstractAQuery constructor.
     */
    public DhcQuery(Activity act) {
        super(act);
    }

    public DhcQuery(View root) {
        super(root);
    }

    public DhcQuery(Activity act, View root) {
        super(act, root);
    }

    public DhcQuery(Context context) {
        super(context);
    }

}
