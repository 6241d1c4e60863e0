/*
 * Static helpers that send a request through OkHttpUtil and turn the JSON text it returns into a
 * result model of the caller's class. Every reply is parsed twice: first as RuishiBaseResult to
 * read its code, then into the requested class. A code of 0 keeps the whole body. Any other code
 * yields a copy with its data field cleared, and any exception yields ANALYZE_ERROR parsed into
 * that class.
 */
package com.bradelin.hdwificambrazil.http;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;

import java.util.ArrayList;

/**
 * 数据请求基类
 */

public class BaseService {


    /**
     * 解析出错返回的结果
     */
    public static final String ANALYZE_ERROR = "{\"code\":" + HttpConstants.PARAMTER_ERROR + ",error:\"无法解析返回结果\"}";


    /**
     * Sends a GET and maps the body into cls. OkHttpUtil.doGet turns non-2xx statuses into a JSON
     * body whose code is the status, so a 404 reaches the code check as code 404 and takes the
     * else branch.
     */
    public static <T extends BaseResultModel> T getUrl(String url, Class<T> cls) {
        try {
            {
                //返回字符串
                String result = OkHttpUtil.doGet(url);
                LogUtil.e("getResult:" + result);
                RuishiBaseResult resultModel = GsonUtil.jsonToObj(result, RuishiBaseResult.class);
                if (resultModel.getCode() == 0)
                    return GsonUtil.jsonToObj(result, cls);
                else {
                    // Clearing data and re-serializing the model means that, for a non-zero code,
                    // the object of cls is built from the code and error fields only, without the
                    // server's data payload.
                    resultModel.setData(null);
                    return GsonUtil.jsonToObj(GsonUtil.objToString(resultModel), cls);
                }
            }

        } catch (Exception e) {
            // Any exception ends here, such as an IOException from doGet or a failure while
            // parsing. The caller still gets an object of cls built from ANALYZE_ERROR, with code
            // -99 (PARAMTER_ERROR).
            e.printStackTrace();
            LogUtil.e("json解析失败，请查参数类");
            return GsonUtil.jsonToObj(ANALYZE_ERROR, cls);
        }

    }

    /**
     * Same flow as getUrl, but posts postParam through OkHttpUtil.doPost, which also sets an
     * explicit Content-Type header. Transport failures come back as error JSON rather than as
     * exceptions.
     */
    public static <T extends BaseResultModel> T postUrlNotEncypt(String url, String postParam, Class<T> cls) {
        try {
            {
                //返回字符串
                String result = OkHttpUtil.doPost(url, postParam);
                LogUtil.e("postResult:" + result);
                RuishiBaseResult resultModel = GsonUtil.jsonToObj(result, RuishiBaseResult.class);
                if (resultModel.getCode() == 0)
                    return GsonUtil.jsonToObj(result, cls);
                else {
                    resultModel.setData(null);
                    return GsonUtil.jsonToObj(GsonUtil.objToString(resultModel), cls);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("json解析失败，请查参数类");
            return GsonUtil.jsonToObj(ANALYZE_ERROR, cls);
        }

    }

    /**
     * Same flow, posting through OkHttpUtil.doPostAndEncypt; HdWifiCamSource sends its POST
     * requests here.
     */
    public static <T extends BaseResultModel> T postUrl(String url, String postParam, Class<T> cls) {
        try {
            {
                //返回字符串
                String result = OkHttpUtil.doPostAndEncypt(url, postParam);
                LogUtil.e("postResult:" + result);
                RuishiBaseResult resultModel = GsonUtil.jsonToObj(result, RuishiBaseResult.class);
                if (resultModel.getCode() == 0)
                    return GsonUtil.jsonToObj(result, cls);
                else {
                    resultModel.setData(null);
                    return GsonUtil.jsonToObj(GsonUtil.objToString(resultModel), cls);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("json解析失败，请查参数类");
            return GsonUtil.jsonToObj(ANALYZE_ERROR, cls);
        }

    }

    /**
     * Forwards to the three-argument postUrl with a null postParam.
     */
    public static <T extends BaseResultModel> T postUrl(String url, Class<T> cls) {

        return postUrl(url, null, cls);

    }


    public static <T extends BaseResultModel> T postImg(String url, ArrayList<String> files, Class<T> cls) {
        return null;

    }
}
