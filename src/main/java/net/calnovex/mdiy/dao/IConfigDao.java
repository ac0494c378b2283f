package net.calnovex.mdiy.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import net.calnovex.mdiy.entity.ConfigEntity;

/**
 * 自定义配置持久层
 *
 */
public interface IConfigDao extends BaseMapper<ConfigEntity> {
}
