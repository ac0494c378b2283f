/*
 * Stores back-office menu trees: importModel inserts a menu and its children recursively as new
 * rows and grants each one to a role, while delete removes menus together with every row whose
 * ancestor list names them.
 */
package net.calnovex.basic.biz.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import net.calnovex.basic.biz.IModelBiz;
import net.calnovex.basic.dao.IModelDao;
import net.calnovex.basic.entity.ModelEntity;

import org.springframework.stereotype.Service;

@Service("modelBizImpl")
public class ModelBizImpl extends ServiceImpl<IModelDao, ModelEntity> implements IModelBiz {

    /**
     * 作为新记录插入菜单，子菜单插入到其下，并授权给角色
     */
    @Override
    public void importModel(ModelEntity model, int roleId, String parentIds, Integer parentId) {
        // Clearing the id makes save insert a new row, and the generated id it reads back becomes
        // the parent of the children.
        model.setId(null);
        model.setModelId(parentId);
        model.setModelParentIds(parentIds);
        save(model);
        baseMapper.saveRoleModel(roleId, model.getId());
        if (model.getModelChildList() != null) {
            for (ModelEntity child : model.getModelChildList()) {
                // Example: parentIds "p" and a new id 12 give each child parentIds "p,12" and
                // parent 12; parseInt requires a numeric id.
                importModel(child, roleId, parentIds + "," + model.getId(), Integer.parseInt(model.getId()));
            }
        }
    }

    /**
     * 删除菜单，及父菜单集合中含有这些菜单的下级菜单
     */
    @Override
    public void delete(int[] ids) {
        for (int id : ids) {
            // FIND_IN_SET matches whole comma-separated items, so id 2 matches "1,2" but not
            // "1,12".
            remove(new LambdaQueryWrapper<ModelEntity>().eq(ModelEntity::getId, id)
                    .or().apply("FIND_IN_SET({0}, MODEL_PARENT_IDS)", id));
        }
    }
}
