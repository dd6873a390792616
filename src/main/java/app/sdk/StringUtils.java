package app.sdk;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 移除字符串中的字符串
     *
     * @param str 字符串
     * @param removeStr 要移除的所有匹配的子字符串
     * @return 新的字符串
     */
    public static String remove(String str, String removeStr) {
        // A null str or removeStr throws NullPointerException. For example, remove("a-b-c", "-")
        // returns "abc".
        if (str.contains(removeStr)) {
            return str.replace(removeStr, "");
        }
        return str;
    }
}
