/*
 * Reads and updates single keys in Java properties files through static helpers. Each call loads
 * its source into a new Properties object, so calls share no state. I/O failures come out
 * unchecked through sneakyThrow, which lets callers receive the original IOException without
 * declaring it.
 */
package com.evsatro.common.tools.Properties;

import com.evsatro.common.tools.data.DataType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    private PropertiesUtil() {

    }

    /**
     * 根据键值获取属性值
     *
     * @param key      键值
     * @param property 属性文件地址
     * @return 返回属性值
     */
    public static String getValByKey(String key, String property) {
        // A null or blank key or path yields null, the same result as a key that is absent from
        // the file.
        if (DataType.isEmpty(key) || DataType.isEmpty(property)) {
            return null;
        }

        Properties properties = new Properties();
        File file = new File(property);
        try (FileInputStream input = new FileInputStream(file)) {
            properties.load(input);
            return properties.getProperty(key);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 写入属性值
     * @param key  键值
     * @param value 写入的值
     * @param property 属性文件地址
     */
    public static void writerVal(String key, String value, String property){
        if (DataType.isEmpty(key) || DataType.isEmpty(property)) {
            return;
        }
        Properties properties = new Properties();
        // Here the path is a classpath resource resolved against this class, not a file path as in
        // getValByKey.
        try (InputStream input = PropertiesUtil.class.getResourceAsStream(property)) {
            properties.load(input);

            //TODO 写入事件
            properties.setProperty(key,value);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
