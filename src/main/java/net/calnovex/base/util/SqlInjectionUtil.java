/*
 * Checks table and column names before they are spliced into SQL text, refusing quotes,
 * semicolons, backslashes, comment markers and listed keywords. Keywords count only as whole words
 * and regardless of case.
 */
package net.calnovex.base.util;

import java.util.regex.Pattern;

import net.calnovex.base.exception.BusinessException;

/**
 * sql注入过滤工具，用于拼接进sql的表名和字段名
 *
 */
public class SqlInjectionUtil {

    /**
     * 注入用的字符和关键字（关键字按整词匹配）
     */
    private static final Pattern INJECTION = Pattern.compile(
            "['\";\\\\]|--|/\\*|\\*/|#|\\b(select|insert|update|delete|drop|truncate|alter|create|exec|execute|union|or|and|sleep|grant|into|from|where)\\b",
            Pattern.CASE_INSENSITIVE);

    /**
     * 检查内容，含有sql注入关键字或字符时抛出异常
     *
     * @param content 表名或字段名
     */
    public static void filterContent(String content) {
        // Null passes unchecked, and find() scans the whole text; "update_date" passes because _
        // is a word character, so \b finds no boundary around "update".
        if (content != null && INJECTION.matcher(content).find()) {
            throw new BusinessException("请注意，值可能存在SQL注入风险：" + content);
        }
    }
}
