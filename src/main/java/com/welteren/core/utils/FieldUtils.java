/*
 * Turns objects into JSON or maps by reflection over the fields declared directly on the object's
 * class, leaving out inherited ones, and builds objects back from JSON or maps with Gson.
 * convertJsonsByBean and convertMapsByBean go one level deep. Simple values, as defined by
 * isGenericType, are copied. Set and List fields become arrays or collections, and their
 * non-simple elements, like any other object field, are flattened by convertJsonByBean or
 * convertMapFieldByBean. Most methods log a failure and return whatever was built before it.
 */
package com.welteren.core.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.evsatro.common.tools.data.DataType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldUtils {
    private static final String TAG = "FieldUtils";

    /**
     * 功能描述: List类型转换成JSONArray类型
     * 
     */
    public static JSONArray convertJsonsByList(Object object) {
        JSONArray beansJsonArray = new JSONArray();
        // A non-List argument, or one that DataType.isEmpty rejects, yields an empty array. Each
        // element becomes one JSONObject through convertJsonsByBean, so its collection fields are
        // expanded one level.
        if (object instanceof List) {
            List<?> beanList = (List<?>) object;
            if (!DataType.isEmpty(object) && !beanList.isEmpty()) {
                for (Object bean : beanList) {
                    beansJsonArray.put(convertJsonsByBean(bean));
                }
            }
        }
        return beansJsonArray;
    }

    public static String convertObject(Object obj) {
        String json = null;
        try {
            Gson gson = new Gson();
            // A fresh Gson is used per call; on an exception the error is logged and null is
            // returned.
            json = gson.toJson(obj);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return json;
    }

    /**
     * 功能描述: object类型转换成JSONObject类型(Set/List字段转换成JSONArray)
     * 
     */
    public static JSONObject convertJsonsByBean(Object object) {
        JSONObject resultJsons = new JSONObject();
        if (DataType.isEmpty(object))
            return resultJsons;
        Class<?> objCls = object.getClass();
        try {
            Field[] fields = objCls.getDeclaredFields();
            for (Field field : fields) {
                if ("serialVersionUID".equalsIgnoreCase(field.getName()))
                    continue;
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                // The previous accessibility flag is restored straight after the read, so the
                // Field is left as it was found.
                boolean isAccess = field.isAccessible();
                field.setAccessible(true);
                Object vObject = field.get(object);
                field.setAccessible(isAccess);
                // Values that DataType.isEmpty rejects are written as an empty string, so their
                // keys are still present in the output.
                if (DataType.isEmpty(vObject)) {
                    // Declared field names are unique within one class, so accumulate never finds
                    // an existing key here and acts like put.
                    resultJsons.accumulate(field.getName(), "");
                } else if (isGenericType(vObject)) {
                    resultJsons.accumulate(field.getName(), vObject);
                } else {
                    // Array order follows the set's iteration order. A non-simple element is
                    // reduced by convertJsonByBean to its own simple fields, so nesting stops at
                    // this depth.
                    if (vObject instanceof Set<?>) {
                        JSONArray setArray = new JSONArray();
                        Set<Object> objects = (Set<Object>) vObject;
                        for (Object object2 : objects) {
                            if (isGenericType(object2)) {
                                setArray.put(object2);
                            } else {
                                setArray.put(convertJsonByBean(object2));
                            }
                        }
                        resultJsons.put(field.getName(), setArray);
                    } else if (vObject instanceof List<?>) {
                        JSONArray listArray = new JSONArray();
                        List<Object> objects = (List<Object>) vObject;
                        for (Object object2 : objects) {
                            if (isGenericType(object2)) {
                                listArray.put(object2);
                            } else {
                                listArray.put(convertJsonByBean(object2));
                            }
                        }
                        resultJsons.put(field.getName(), listArray);
                    } else {
                        // Any other object becomes a JSONObject of its own simple fields. An
                        // array's class declares no fields, so an array becomes an empty object.
                        resultJsons.accumulate(field.getName(), convertJsonByBean(vObject));
                    }
                }
            }
            return resultJsons;
        } catch (Exception e) {
            // A failure on any field ends the loop, and the object is returned with only the
            // fields handled before it.
            Log.e(TAG, "object field convert searchBean[] failure");
        }
        return resultJsons;
    }

    /**
     * 功能描述: object类型转换成Json类型
     * 
     */
    public static JSONObject convertJsonByBean(Object object) {
        JSONObject resultJsons = new JSONObject();
        if (DataType.isEmpty(object))
            return resultJsons;
        Class<?> objCls = object.getClass();
        try {
            Field[] fields = objCls.getDeclaredFields();
            for (Field field : fields) {
                if ("serialVersionUID".equalsIgnoreCase(field.getName()))
                    continue;
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                boolean isAccess = field.isAccessible();
                field.setAccessible(true);
                Object vObject = field.get(object);
                field.setAccessible(isAccess);
                // This walk matches convertJsonsByBean, but it keeps only empty and simple fields;
                // collection and object fields are left out entirely.
                if (DataType.isEmpty(vObject)) {
                    resultJsons.accumulate(field.getName(), "");
                } else if (isGenericType(vObject)) {
                    resultJsons.accumulate(field.getName(), vObject);
                }
            }
            return resultJsons;
        } catch (Exception e) {
            Log.e(TAG, "object field convert searchBean[] failure");
        }
        return resultJsons;
    }

    public static Map<String, Object> convertMapsByBean(Object object) {
        // TreeMap keeps keys sorted by field name, unlike the HashMap used by
        // convertMapFieldByBean.
        Map<String, Object> resultMap = new TreeMap<String, Object>();
        if (DataType.isEmpty(object))
            return resultMap;
        Class<?> objCls = object.getClass();
        try {
            Field[] fields = objCls.getDeclaredFields();
            for (Field field : fields) {
                if ("serialVersionUID".equalsIgnoreCase(field.getName()))
                    continue;
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                boolean isAccess = field.isAccessible();
                field.setAccessible(true);
                Object vObject = field.get(object);
                // Empty values are left out of the map, whereas the JSON variants write them as an
                // empty string.
                if (DataType.isEmpty(vObject)) {

                } else if (isGenericType(vObject)) {
                    // equals(-1) compares against an Integer, so a field holding Integer -1 is
                    // omitted, while -1L or -1.0 are kept because Long and Double equality needs
                    // the same type.
                    if (vObject.equals(-1))
                        continue;
                    resultMap.put(field.getName(), vObject);
                } else {
                    if (vObject instanceof Set<?>) {
                        Set<Object> setArray = new HashSet<Object>();
                        Set<Object> objects = (Set<Object>) vObject;
                        for (Object object2 : objects) {
                            if (isGenericType(object2)) {
                                setArray.add(object2);
                            } else {
                                // Non-simple elements become flat HashMaps through
                                // convertMapFieldByBean. Because they go into a HashSet, two
                                // elements whose maps are equal collapse into one entry.
                                setArray.add(convertMapFieldByBean(object2));
                            }
                        }
                        resultMap.put(field.getName(), setArray);
                    } else if (vObject instanceof List<?>) {
                        List<Object> listArray = new ArrayList<Object>();
                        List<Object> objects = (List<Object>) vObject;
                        for (Object object2 : objects) {
                            if (isGenericType(object2)) {
                                listArray.add(object2);
                            } else {
                                listArray.add(convertMapFieldByBean(object2));
                            }
                        }
                        resultMap.put(field.getName(), listArray);
                    } else {
                        resultMap.put(field.getName(), convertMapFieldByBean(vObject));
                    }
                }
                field.setAccessible(isAccess);
            }
            return resultMap;
        } catch (Exception e) {
            Log.e(TAG, "object field convert map failure, " + e.getMessage());
        }
        return resultMap;
    }

    public static Map<String, Object> convertMapFieldByBean(Object object) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (DataType.isEmpty(object))
            return resultMap;
        Class<?> objCls = object.getClass();
        try {
            Field[] fields = objCls.getDeclaredFields();
            for (Field field : fields) {
                if ("serialVersionUID".equalsIgnoreCase(field.getName()))
                    continue;
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                boolean isAccess = field.isAccessible();
                field.setAccessible(true);
                // Unlike convertMapsByBean, there is no isGenericType check here: every non-empty
                // value, collections and nested objects included, is stored as it is. Only an
                // Integer -1 is dropped.
                Object vObject = field.get(object);
                if (DataType.isEmpty(vObject)) {

                } else if (vObject.equals(-1)) {
                    continue;
                } else {
                    resultMap.put(field.getName(), vObject);
                }
                field.setAccessible(isAccess);
            }
            return resultMap;
        } catch (Exception e) {
            Log.e(TAG, "object field convert searchBean[] failure");
        }
        return resultMap;
    }

    public static Map<String, Object> convertMapFieldsByBean(Object object) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (DataType.isEmpty(object))
            return result;
        Class<?> objCls = object.getClass();
        // Copies every declared field, including static fields and empty values, and skips only
        // serialVersionUID. A field that cannot be read is logged and left out, and the loop goes
        // on to the next field.
        Field[] fields = objCls.getDeclaredFields();
        for (Field field : fields) {
            String name = field.getName();
            if ("serialVersionUID".equalsIgnoreCase(name)) {
                continue;
            }
            try {
                boolean isAccess = field.isAccessible();
                field.setAccessible(true);
                Object value = field.get(object);
                field.setAccessible(isAccess);
                result.put(name, value);
            } catch (Exception e) {
                Log.e(TAG, "object field convert Map(key/value) failure");
            }
        }
        return result;
    }

    public static Object convertObjectByJson(Class<?> cls, String content) {
        Object object = null;
        try {
            for (Field f : cls.getDeclaredFields()) {
                boolean isAccess = f.isAccessible();
                f.setAccessible(true);
                Type fType = f.getGenericType();
                System.out.println(fType.toString());
                f.setAccessible(isAccess);
            }
            object = Class.forName(cls.getCanonicalName()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static Object convertBeanByJson(Class<?> cls, String content) {
        Object object = null;
        try {
            // Null is returned both for an empty class or content and after a logged parse
            // failure.
            if (DataType.isEmpty(cls) || DataType.isEmpty(content)) {
                return null;
            }
            Gson gson = new Gson();
            object = gson.fromJson(content.toString(), cls);
        } catch (Exception e) {
            Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
        }
        return object;
    }

    public static List<?> convertBeanByJsonArr(Class<?> cls, String content) {
        List<Object> list = new ArrayList<Object>();
        try {
            if (DataType.isEmpty(content))
                return list;
            // content must be a JSON array of objects. getJSONObject throws on any element that is
            // not an object, which ends the loop and returns only the elements converted before
            // it.
            JSONArray jsArr = new JSONArray(content);
            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject js = jsArr.getJSONObject(i);
                Gson gson = new Gson();
                Object object = gson.fromJson(js.toString(), cls);
                list.add(object);
            }
        } catch (Exception e) {
            Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
        }
        return list;
    }

    public static Object convertBeanByMap(Class<?> cls, Map<String, Object> map) {
        // With an empty map, or when conversion fails, null is returned, as convertBeanByJson does.
        Object object = null;
        try {
            if (DataType.isEmpty(map))
                return object;
            // The map is turned into a JSONObject and back into text so that Gson can bind its
            // entries by field name; for example, {"id":3} fills a field named id.
            JSONObject js = new JSONObject(map);
            Gson gson = new Gson();
            object = gson.fromJson(js.toString(), cls);
        } catch (Exception e) {
            Log.e(TAG, "methd:convertMapBean  map convert Bean object failure");
        }
        return object;
    }

    public static List<String> convertBeanKey(Object object) {
        List<String> result = new ArrayList<String>();
        try {
            if (DataType.isEmpty(object))
                return result;
            // Returns names in the order getDeclaredFields gives them, including static fields,
            // and skips only serialVersionUID.
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if ("serialVersionUID".equalsIgnoreCase(name))
                    continue;
                result.add(name);
            }
        } catch (Exception e) {
            Log.e(TAG, "object field convert Map(key/value) failure");
        }
        return result;
    }

    /**
     * Only these types count as simple values; primitive arrays fall
     * through to bean conversion.
     */
    private static Boolean isGenericType(Object obj) {
        // instanceof is false for null, so null never counts as simple. BigDecimal, enums and
        // collections also fail every test here and take the collection or bean paths.
        if (obj instanceof Integer) {
            return true;
        }
        if (obj instanceof String) {
            return true;
        }
        if (obj instanceof Double) {
            return true;
        }
        if (obj instanceof Float) {
            return true;
        }
        if (obj instanceof Byte) {
            return true;
        }
        if (obj instanceof Boolean) {
            return true;
        }
        if (obj instanceof Long) {
            return true;
        }
        if (obj instanceof Short) {
            return true;
        }
        if (obj instanceof Character) {
            return true;
        }
        if (obj instanceof Date) {
            return true;
        }
        return false;
    }
}
