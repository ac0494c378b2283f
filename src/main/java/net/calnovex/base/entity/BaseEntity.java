/*
 * Shared base for the entities: one String id that MyBatis-Plus maps as the auto-increment key and
 * fills in after insert.
 */
package net.calnovex.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

/**
 * 实体基类，所有实体共用的主键
 *
 */
public abstract class BaseEntity {

    /**
     * 编号
     */
    @TableId(type = IdType.AUTO)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
