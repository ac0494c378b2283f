/*
 * Back-office menu row of table MODEL. A row is linked to its parent through modelId and to all of
 * its ancestors through modelParentIds. modelChildList is not a column; it carries child menus
 * only in memory, and ModelBizImpl.importModel walks it to insert a whole tree.
 */
package net.calnovex.basic.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.List;

import net.calnovex.base.entity.BaseEntity;

/**
 * 后台菜单
 *
 */
@TableName("MODEL")
public class ModelEntity extends BaseEntity {

    /**
     * 菜单标题
     */
    private String modelTitle;

    /**
     * 父菜单编号
     */
    private Integer modelId;

    /**
     * 链接地址或权限标识
     */
    private String modelUrl;

    /**
     * 是否是菜单 1是 0否（按钮权限）
     */
    private Integer modelIsMenu;

    /**
     * 父菜单编号集合，逗号分隔
     */
    private String modelParentIds;

    /**
     * 站点编号
     */
    private String appId;

    /**
     * 子菜单
     */
    @TableField(exist = false)
    private List<ModelEntity> modelChildList;

    public String getModelTitle() {
        return modelTitle;
    }

    public void setModelTitle(String modelTitle) {
        this.modelTitle = modelTitle;
    }

    /**
     * This is the parent's id, not the row's own id, which comes from getId.
     */
    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    public Integer getModelIsMenu() {
        return modelIsMenu;
    }

    public void setModelIsMenu(Integer modelIsMenu) {
        this.modelIsMenu = modelIsMenu;
    }

    /**
     * Comma-separated ancestor ids, in order from the caller's starting value down to the direct
     * parent, as importModel builds them; delete matches single items in this list with
     * FIND_IN_SET.
     */
    public String getModelParentIds() {
        return modelParentIds;
    }

    public void setModelParentIds(String modelParentIds) {
        this.modelParentIds = modelParentIds;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Null when there are no children; importModel skips a null list.
     */
    public List<ModelEntity> getModelChildList() {
        return modelChildList;
    }

    public void setModelChildList(List<ModelEntity> modelChildList) {
        this.modelChildList = modelChildList;
    }
}
