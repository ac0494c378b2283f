/*
 * Imports a tag model. It first looks for an existing tag model with the same name, then saves an
 * MDIY_MODEL row, then an MDIY_CONFIG row that points at that model's id. configData is left
 * unset.
 */
package net.calnovex.mdiy.biz.impl;

import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import net.calnovex.mdiy.bean.ModelJsonBean;
import net.calnovex.mdiy.biz.IConfigBiz;
import net.calnovex.mdiy.biz.IModelBiz;
import net.calnovex.mdiy.constant.e.ModelCustomTypeEnum;
import net.calnovex.mdiy.dao.IConfigDao;
import net.calnovex.mdiy.entity.ConfigEntity;
import net.calnovex.mdiy.entity.ModelEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("configBizImpl")
public class ConfigBizImpl extends ServiceImpl<IConfigDao, ConfigEntity> implements IConfigBiz {

    @Autowired
    private IModelBiz modelBiz;

    /**
     * 保存标签模型及其配置，配置数据由导入填充
     */
    @Override
    public boolean importConfig(String customType, ModelJsonBean modelJsonBean) {
        // Existing models are checked among tag models by name alone; importing the same title a
        // second time returns false and writes nothing.
        if (modelBiz.count(new LambdaQueryWrapper<ModelEntity>().eq(ModelEntity::getModelCustomType, ModelCustomTypeEnum.TAG.getLabel())
                .eq(ModelEntity::getModelName, modelJsonBean.getTitle())) > 0) {
            return false;
        }
        ModelEntity model = new ModelEntity();
        model.setModelName(modelJsonBean.getTitle());
        model.setModelJson(JSONUtil.toJsonStr(modelJsonBean));
        model.setModelField(modelJsonBean.getField());
        model.setModelCustomType(customType);
        // save sets the generated id on model, and the config row below needs that id, so this
        // save has to come first.
        modelBiz.save(model);
        ConfigEntity config = new ConfigEntity();
        config.setModelId(model.getId());
        config.setConfigName(modelJsonBean.getTitle());
        config.setConfigType(customType);
        // The result reflects only the config save; the model row above has already been written
        // by this point.
        return save(config);
    }
}
