/*
 * Back-office manager: the inherited id plus a role number. MSApplication.login puts one into the
 * session.
 */
package net.calnovex.basic.entity;

import net.calnovex.base.entity.BaseEntity;

/**
 * 管理员
 *
 */
public class ManagerEntity extends BaseEntity {

    /**
     * 角色编号
     */
    private int roleId;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
