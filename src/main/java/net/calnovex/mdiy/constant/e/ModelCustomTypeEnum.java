/*
 * Custom model kinds and the lowercase labels stored in modelCustomType; FORM's label selects the
 * MDIY_FORM_ table prefix.
 */
package net.calnovex.mdiy.constant.e;

/**
 * 自定义模型类型
 *
 */
public enum ModelCustomTypeEnum {

    /**
     * 自定义表单
     */
    FORM("form"),

    /**
     * 自定义模型
     */
    MODEL("model"),

    /**
     * 自定义标签
     */
    TAG("tag");

    private final String label;

    ModelCustomTypeEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
