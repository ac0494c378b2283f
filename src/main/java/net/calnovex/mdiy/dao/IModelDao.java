package net.calnovex.mdiy.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import net.calnovex.mdiy.entity.ModelEntity;

/**
 * 自定义模型持久层
 *
 */
public interface IModelDao extends BaseMapper<ModelEntity> {
}
