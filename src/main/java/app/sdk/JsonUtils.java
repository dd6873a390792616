package app.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON 工具类
 */
public class JsonUtils {

    private static Gson gson = new Gson();

    /**
     * 将JSON字符串转换为指定类型的List
     *
     * @param json JSON字符串
     * @param type List对应的类型（TypeToken的type）
     * @param <T> 泛型类型
     * @return 转换后的List对象，如果json为空或者解析失败返回null
     */
    public static <T> List<T> fromJsonList(String json, Type type) {
        // 检查传入的json是否为空
        if (TextUtils.isEmpty(json)) {
            // Null or empty input gives null, not an empty list, so callers must check for null.
            return null;
        }
        try {
            // 尝试将json转换为List对象
            return gson.fromJson(json, type);
        } catch (Exception e) {
            // 捕获异常并打印堆栈信息
            e.printStackTrace();
            // A parse failure also gives null, so callers can't tell bad JSON from empty input.
            return null;
        }
    }

    /**
     * 将指定对象转换为JSON格式的字符串
     *
     * @param object 要转换为JSON的对象
     * @return 转换后的JSON字符串
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
