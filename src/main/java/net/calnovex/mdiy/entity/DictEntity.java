/*
 * Dictionary entry of MDIY_DICT. Entries that share a dictType form one list of label and value
 * pairs, and DictUtil.list returns that list by type.
 */
package net.calnovex.mdiy.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import net.calnovex.base.entity.BaseEntity;

/**
 * 数据字典
 *
 */
@TableName("MDIY_DICT")
public class DictEntity extends BaseEntity {

    /**
     * 字典类型
     */
    private String dictType;

    /**
     * 字典标签
     */
    private String dictLabel;

    /**
     * 字典值
     */
    private String dictValue;

    /**
     * The grouping key that DictUtil matches with plain equality, so a lookup has to use the type
     * exactly as it is stored.
     */
    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictLabel() {
        return dictLabel;
    }

    public void setDictLabel(String dictLabel) {
        this.dictLabel = dictLabel;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}
