/*
 * Describes a custom model as exported JSON: title, table name without prefix, field JSON and a
 * CREATE statement. Both imports store the whole bean back as modelJson.
 */
package net.calnovex.mdiy.bean;

/**
 * 自定义模型json，sql中的 {model} 代表 MDIY_FORM_ 或 MDIY_MODEL_ 前缀
 *
 */
public class ModelJsonBean {

    /**
     * 表名，不含前缀
     */
    private String tableName;

    /**
     * 建表sql
     */
    private String sql;

    /**
     * 模型名称
     */
    private String title;

    /**
     * 字段json
     */
    private String field;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * On import every {model} is replaced by the prefix; e.g. CREATE TABLE {model}news becomes
     * CREATE TABLE MDIY_FORM_news for a form.
     */
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
