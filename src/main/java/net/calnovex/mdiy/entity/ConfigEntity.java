/*
 * Row of MDIY_CONFIG that names a config and links through modelId to the MDIY_MODEL row
 * describing its fields. configType holds a custom type label such as tag, and configData holds
 * the config's data.
 */
package net.calnovex.mdiy.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import net.calnovex.base.entity.BaseEntity;

/**
 * 自定义配置
 *
 */
@TableName("MDIY_CONFIG")
public class ConfigEntity extends BaseEntity {

    /**
     * 模型编号
     */
    private String modelId;

    /**
     * 配置名称
     */
    private String configName;

    /**
     * 配置数据
     */
    private String configData;

    /**
     * 配置类型
     */
    private String configType;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * ConfigBizImpl.importConfig does not set this, so a newly imported row has no data until
     * something fills it.
     */
    public String getConfigData() {
        return configData;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }
}
