/*
 * Row of MDIY_MODEL describing a custom form, model or tag: its name, its data table, the imported
 * JSON and a field list. getFieldMap parses the field list into a lookup by key. ModelBizImpl uses
 * modelTableName to drop tables, and both imports use the name and the table to refuse duplicates.
 */
package net.calnovex.mdiy.entity;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calnovex.base.entity.BaseEntity;

/**
 * 自定义模型
 *
 */
@TableName("MDIY_MODEL")
public class ModelEntity extends BaseEntity {

    /**
     * 模型名称
     */
    private String modelName;

    /**
     * 模型表名
     */
    private String modelTableName;

    /**
     * 模型json
     */
    private String modelJson;

    /**
     * 字段json，{key, type, ...} 的列表
     */
    private String modelField;

    /**
     * 自定义类型 form、model、tag
     */
    private String modelCustomType;

    /**
     * 模型类型
     */
    private String modelType;

    /**
     * 按字段key取字段
     */
    public Map<String, Map> getFieldMap() {
        // A new map is built on every call, and a blank modelField gives an empty map rather than
        // null.
        Map<String, Map> fieldMap = new HashMap<>();
        if (StrUtil.isNotBlank(modelField)) {
            // Example: [{"key":"title","type":"input"}] gives title mapped to that field. A
            // repeated key keeps the last field, and a field without a key is stored under "null".
            List<Map> fields = JSONUtil.toList(modelField, Map.class);
            fields.forEach(field -> fieldMap.put(String.valueOf(field.get("key")), field));
        }
        return fieldMap;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Includes the MDIY_FORM_ or MDIY_MODEL_ prefix, and is blank for tag models.
     */
    public String getModelTableName() {
        return modelTableName;
    }

    public void setModelTableName(String modelTableName) {
        this.modelTableName = modelTableName;
    }

    public String getModelJson() {
        return modelJson;
    }

    public void setModelJson(String modelJson) {
        this.modelJson = modelJson;
    }

    public String getModelField() {
        return modelField;
    }

    public void setModelField(String modelField) {
        this.modelField = modelField;
    }

    public String getModelCustomType() {
        return modelCustomType;
    }

    public void setModelCustomType(String modelCustomType) {
        this.modelCustomType = modelCustomType;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
