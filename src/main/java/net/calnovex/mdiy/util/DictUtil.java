/*
 * Looks up dictionary entries by type through the IDictDao bean of the running Spring context, so
 * it works only after the context has started. An unknown type gives an empty list.
 */
package net.calnovex.mdiy.util;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.List;

import net.calnovex.basic.util.SpringUtil;
import net.calnovex.mdiy.dao.IDictDao;
import net.calnovex.mdiy.entity.DictEntity;

/**
 * 数据字典工具
 *
 */
public class DictUtil {

    /**
     * 查询字典类型下的字典数据
     *
     * @param dictType 字典类型
     * @return 字典数据
     */
    public static List<DictEntity> list(String dictType) {
        return SpringUtil.getBean(IDictDao.class).selectList(new LambdaQueryWrapper<DictEntity>().eq(DictEntity::getDictType, dictType));
    }
}
