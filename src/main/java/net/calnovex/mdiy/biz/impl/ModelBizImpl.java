/*
 * Runs SQL against custom model tables through JdbcTemplate and manages their MDIY_MODEL rows. In
 * insert, update and delete, table and column names are spliced into the SQL text, so each one
 * goes through SqlInjectionUtil first, while values travel only as ? parameters. importModel
 * creates a table from an imported CREATE statement and records it. delete drops the tables before
 * it removes their rows.
 */
package net.calnovex.mdiy.biz.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calnovex.base.util.SqlInjectionUtil;
import net.calnovex.mdiy.bean.ModelJsonBean;
import net.calnovex.mdiy.biz.IModelBiz;
import net.calnovex.mdiy.constant.e.ModelCustomTypeEnum;
import net.calnovex.mdiy.dao.IModelDao;
import net.calnovex.mdiy.entity.ModelEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service("mdiyModelBizImpl")
public class ModelBizImpl extends ServiceImpl<IModelDao, ModelEntity> implements IModelBiz {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<Map<String, Object>> queryForList(String sql, Object[] params) {
        return jdbcTemplate.queryForList(sql, params);
    }

    @Override
    public void insert(String table, Map fields) {
        // Example: table NEWS with fields {title=a, hits=3} gives INSERT INTO NEWS (title, hits)
        // VALUES (?, ?) with parameters a and 3. Keys and values are read from the same map, so
        // their orders match.
        SqlInjectionUtil.filterContent(table);
        String sql = StrUtil.format("INSERT INTO {} ({}) VALUES ({})", table, columns(fields, ", "),
                StrUtil.repeatAndJoin("?", fields.size(), ", "));
        jdbcTemplate.update(sql, fields.values().toArray());
    }

    @Override
    public void update(String table, Map fields, Map where) {
        SqlInjectionUtil.filterContent(table);
        List<Object> params = new ArrayList<>(fields.values());
        // All SET values come first, then all WHERE values, which is the order in which their
        // placeholders appear.
        params.addAll(where.values());
        // The separators supply the inner placeholders and the template supplies the last " = ?"
        // of each list; fields {a, b} with where {id} give UPDATE T SET a = ?, b = ? WHERE id = ?.
        String sql = StrUtil.format("UPDATE {} SET {} = ? WHERE {} = ?", table, columns(fields, " = ?, "),
                columns(where, " = ? AND "));
        jdbcTemplate.update(sql, params.toArray());
    }

    @Override
    public void update(String sql, Object[] params) {
        jdbcTemplate.update(sql, params);
    }

    @Override
    public void execute(String sql) {
        jdbcTemplate.execute(sql);
    }

    /**
     * 删除模型，并删除模型表
     */
    @Override
    public void delete(List<String> ids) {
        // A null or empty id list returns here, before listByIds runs.
        if (CollUtil.isEmpty(ids)) {
            return;
        }
        // Table names are read from the rows, so tables are dropped before the rows are removed. A
        // row with a blank table name, such as a tag model, only loses its row.
        for (ModelEntity model : listByIds(ids)) {
            if (StrUtil.isNotBlank(model.getModelTableName())) {
                SqlInjectionUtil.filterContent(model.getModelTableName());
                jdbcTemplate.execute("DROP TABLE IF EXISTS " + model.getModelTableName());
            }
        }
        removeByIds(ids);
    }

    /**
     * 按类型的表前缀建表并保存模型
     */
    @Override
    public boolean importModel(String customType, ModelJsonBean modelJsonBean, String modelType) {
        // Only form gets MDIY_FORM_; every other type, including model and tag, gets MDIY_MODEL_.
        String prefix = ModelCustomTypeEnum.FORM.getLabel().equals(customType) ? "MDIY_FORM_" : "MDIY_MODEL_";
        String tableName = prefix + modelJsonBean.getTableName();
        // A match on either the title or the prefixed table name refuses the import before any SQL
        // runs; e.g. form "refusal" is checked against MDIY_FORM_refusal.
        if (count(new LambdaQueryWrapper<ModelEntity>().eq(ModelEntity::getModelName, modelJsonBean.getTitle())
                .or().eq(ModelEntity::getModelTableName, tableName)) > 0) {
            return false;
        }
        // The CREATE runs before the row is saved. It must create the table named by prefix plus
        // getTableName, or the recorded name and the real table will differ.
        jdbcTemplate.execute(modelJsonBean.getSql().replace("{model}", prefix));
        ModelEntity model = new ModelEntity();
        model.setModelName(modelJsonBean.getTitle());
        model.setModelTableName(tableName);
        model.setModelJson(JSONUtil.toJsonStr(modelJsonBean));
        model.setModelField(modelJsonBean.getField());
        model.setModelCustomType(customType);
        model.setModelType(modelType);
        return save(model);
    }

    /**
     * 拼接检查后的字段名
     */
    private String columns(Map fields, String separator) {
        // Each key is checked before it is joined, so one refused key throws BusinessException and
        // no SQL is built.
        List<String> columns = new ArrayList<>();
        for (Object key : fields.keySet()) {
            SqlInjectionUtil.filterContent(key.toString());
            columns.add(key.toString());
        }
        return String.join(separator, columns);
    }
}
