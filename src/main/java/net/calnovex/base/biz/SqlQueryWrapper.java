/*
 * Builds MariaDB SQL fragments; handleTime yields a STR_TO_DATE call whose single ? takes text in
 * the DATE_FORMAT pattern.
 */
package net.calnovex.base.biz;

/**
 * sql查询拼接，处理数据库相关的表达式（MariaDB）
 *
 */
public class SqlQueryWrapper {

    /**
     * 日期时间格式 yyyy-MM-dd HH:mm:ss
     */
    private static final String DATE_FORMAT = "'%Y-%m-%d %H:%i:%s'";

    /**
     * 将 yyyy-MM-dd HH:mm:ss 文本转为日期或时间字段值的sql表达式，含一个占位符
     *
     * @param type 字段类型 date 或 time
     * @return sql表达式
     */
    public String handleTime(String type) {
        return "STR_TO_DATE(?, " + DATE_FORMAT + ")";
    }
}
