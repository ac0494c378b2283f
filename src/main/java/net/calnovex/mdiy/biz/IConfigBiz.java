package net.calnovex.mdiy.biz;

import com.baomidou.mybatisplus.spring.service.IService;

import net.calnovex.mdiy.bean.ModelJsonBean;
import net.calnovex.mdiy.entity.ConfigEntity;

/**
 * 自定义配置业务
 *
 */
public interface IConfigBiz extends IService<ConfigEntity> {

	/**
	 * 导入自定义标签模型及其配置，同名标签模型已存在时返回false
	 * @param customType 自定义类型
	 * @param modelJsonBean 模型json
	 */
	boolean importConfig(String customType, ModelJsonBean modelJsonBean);
}
