package net.calnovex.basic.biz;

import com.baomidou.mybatisplus.spring.service.IService;

import net.calnovex.basic.entity.ModelEntity;

/**
 * 菜单业务
 *
 */
public interface IModelBiz extends IService<ModelEntity> {

	/**
	 * 导入菜单及其子菜单，并授权给角色
	 *
	 * @param model     菜单
	 * @param roleId    角色编号
	 * @param parentIds 父菜单编号集合，含父菜单
	 * @param parentId  父菜单编号
	 */
	void importModel(ModelEntity model, int roleId, String parentIds, Integer parentId);

	/**
	 * 删除菜单及其下级菜单
	 *
	 * @param ids 菜单编号
	 */
	void delete(int[] ids);
}
