/*
 * Fills MapCacheUtil with every APP row, keyed by the host of its appUrl, so that BasicUtil.getApp
 * can find the current site by domain.
 */
package net.calnovex.basic.biz.impl;

import cn.hutool.core.util.URLUtil;

import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import net.calnovex.basic.biz.IAppBiz;
import net.calnovex.basic.dao.IAppDao;
import net.calnovex.basic.entity.AppEntity;
import net.calnovex.basic.util.MapCacheUtil;

import org.springframework.stereotype.Service;

@Service("appBizImpl")
public class AppBizImpl extends ServiceImpl<IAppDao, AppEntity> implements IAppBiz {

    /**
     * 以站点地址的域名为键缓存每个站点
     */
    @Override
    public void updateCache() {
        // Entries are only added or overwritten here; two sites with the same host leave whichever
        // is listed last.
        for (AppEntity app : list()) {
            MapCacheUtil.put(URLUtil.url(app.getAppUrl()).getHost(), app);
        }
    }
}
