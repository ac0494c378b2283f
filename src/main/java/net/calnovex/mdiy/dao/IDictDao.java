package net.calnovex.mdiy.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import net.calnovex.mdiy.entity.DictEntity;

/**
 * 数据字典持久层
 *
 */
public interface IDictDao extends BaseMapper<DictEntity> {
}
