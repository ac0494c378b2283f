package net.calnovex.basic.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import net.calnovex.basic.entity.AppEntity;

/**
 * 站点持久层
 *
 */
public interface IAppDao extends BaseMapper<AppEntity> {
}
