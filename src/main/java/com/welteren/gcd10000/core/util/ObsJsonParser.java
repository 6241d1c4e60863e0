/*
 * Parses JSON replies of the object-storage service into OBS_AUTH and OBS_FILE objects, and
 * converts file lists to RecordListVO. Each reply needs a "code" equal to "200" and a "data"
 * field. optString returns a nested object or array as JSON text, which is then parsed again. Any
 * other code gives null. On a JSONException, parseAuth returns null, while the list and file
 * parsers return whatever they had built so far.
 */
package com.welteren.gcd10000.core.util;

import com.welteren.gcd10000.core.entity.OBS_AUTH;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsJsonParser {

    /**
     * 解析登录成功返回的URL鉴权
     */
    public static OBS_AUTH parseAuth(String result){
        try {
            OBS_AUTH obs=new OBS_AUTH();
            JSONObject json=new JSONObject(result);
            // optString turns a numeric 200 into "200", so both a number and a string code pass
            // the check.
            String code=json.optString("code");
            if("200".equals(code)){
                String data=json.optString("data");
                JSONObject vo=new JSONObject(data);
                obs.endpoint=vo.optString("endpoint");
                obs.bucket=vo.optString("bucket");
                obs.accesskey=vo.optString("accesskey");
                obs.secretkey=vo.optString("secretkey");

            }else{
                return null;
            }
            return obs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing numeric fields default to 0, except type, which defaults to 1. Every element of
     * entries must be a JSON object, since optJSONObject returns null for any other element and
     * the next line would then throw NullPointerException.
     */
    public static List<OBS_FILE> parseFileList(String result){
        List<OBS_FILE> fileList=new ArrayList<OBS_FILE>();
        try {
            JSONObject json=new JSONObject(result);
            String code=json.optString("code");
            if("200".equals(code)){
                String data=json.optString("data");
                JSONObject vo=new JSONObject(data);
                // entries is read as text and parsed again. A missing key gives an empty string,
                // which makes JSONArray throw, so the method returns an empty list.
                JSONArray array=new JSONArray(vo.optString("entries"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    OBS_FILE file = new OBS_FILE();
                    file.duration = object.optInt("duration",0);
                    file.size = object.optLong("size", 0);
                    file.indexes = object.optString("indexes");
                    file.endtime = object.optLong("endtime");
                    file.fileUrl = object.optString("fileUrl");
                    file.beginTime = object.optLong("beginTime");
                    file.dueTime = object.optString("dueTime");
                    file.type = object.optInt("type", 1);
                    file.pos = object.optLong("pos", 0);
                    file.i = object.optLong("i");
                    file.time = object.optLong("time");
                    fileList.add(file);
                }

            }else{
                return null;
            }
        } catch (JSONException e) {
            // Entries parsed before a failure stay in the returned list.
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Collects only each entry's time field, as text; an entry without one adds an empty string.
     */
    public static List<String> parseTimeList(String result) {
        List<String> fileList = new ArrayList<String>();
        try {
            JSONObject json=new JSONObject(result);
            String code=json.optString("code");
            if("200".equals(code)){
                String data = json.optString("data");
                JSONObject vo = new JSONObject(data);
                JSONArray array = new JSONArray(vo.optString("entries"));
                for (int i = 0; i < array.length(); i++) {
                    fileList.add(array.optJSONObject(i).optString("time"));
                }
            }else{
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * On a JSONException after the code check, the partly filled object is still returned, so a
     * non-null result does not prove the fields were present.
     */
    public static OBS_FILE parseFile(String result){
        OBS_FILE vo = new OBS_FILE();
        try {
            JSONObject json=new JSONObject(result);
            String code=json.optString("code");
            if("200".equals(code)){
                String data=json.optString("data");
                JSONObject object=new JSONObject(data);
                vo.duration = object.optInt("duration",0);
                vo.size = object.optLong("size",0);
                vo.indexes = object.optString("indexes");
                vo.endtime = object.optLong("endtime");
                vo.fileUrl = object.optString("fileUrl");
                vo.beginTime = object.optLong("beginTime");
                vo.dueTime = object.optString("dueTime");
                vo.type = object.optInt("type", 1);
                vo.pos = object.optLong("pos", 0);
                vo.i = object.optLong("i");
                vo.time = object.optLong("time");
            }else{
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vo;

    }

    /**
     * Copies type, beginTime and endtime as decimal strings, plus the file URL, and always leaves
     * the first field empty. Example: a beginTime of 1234 becomes "1234". A null or empty input
     * gives an empty list, never null.
     */
    public static List<RecordListVO> toRecordList(List<OBS_FILE> fileList){
        List<RecordListVO> recordList = new ArrayList<RecordListVO>();
        if (fileList != null &&fileList.size()>0) {
            for (int i = 0; i < fileList.size(); i++) {
                OBS_FILE obsFile = fileList.get(i);
                RecordListVO record = new RecordListVO("",obsFile.type+"",obsFile.beginTime+"",obsFile.endtime+"",obsFile.fileUrl);
                recordList.add(record);
            }
        }
        return recordList;
    }
}
