package net.calnovex.basic.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import net.calnovex.basic.entity.ModelEntity;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;

/**
 * 菜单持久层
 *
 */
public interface IModelDao extends BaseMapper<ModelEntity> {

    /**
     * 给角色授权菜单
     *
     * @param roleId  角色编号
     * @param modelId 菜单编号
     */
    @Insert("INSERT INTO ROLE_MODEL (ROLE_ID, MODEL_ID) VALUES (#{roleId}, #{modelId})")
    void saveRoleModel(@Param("roleId") int roleId, @Param("modelId") String modelId);
}
