package net.calnovex.basic.biz;

import com.baomidou.mybatisplus.spring.service.IService;

import net.calnovex.basic.entity.AppEntity;

/**
 * 站点业务
 *
 */
public interface IAppBiz extends IService<AppEntity> {

	/**
	 * 重新按站点地址的域名缓存所有站点
	 */
	void updateCache();
}
