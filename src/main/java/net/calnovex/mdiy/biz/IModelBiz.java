package net.calnovex.mdiy.biz;

import com.baomidou.mybatisplus.spring.service.IService;

import java.util.List;
import java.util.Map;

import net.calnovex.mdiy.bean.ModelJsonBean;
import net.calnovex.mdiy.entity.ModelEntity;

/**
 * 自定义模型业务，及模型表的sql操作（值均以 ? 参数传入）
 *
 */
public interface IModelBiz extends IService<ModelEntity> {

	/**
	 * 查询
	 * @param sql sql语句
	 * @param params 参数
	 */
	List<Map<String, Object>> queryForList(String sql, Object[] params);

	/**
	 * 插入一行
	 * @param table 表名
	 * @param fields 字段名和值
	 */
	void insert(String table, Map fields);

	/**
	 * 按条件更新
	 * @param table 表名
	 * @param fields 字段名和值
	 * @param where 条件字段名和值
	 */
	void update(String table, Map fields, Map where);

	/**
	 * 执行带参数的更新sql
	 * @param sql sql语句
	 * @param params 参数
	 */
	void update(String sql, Object[] params);

	/**
	 * 执行sql
	 * @param sql sql语句
	 */
	void execute(String sql);

	/**
	 * 删除模型及其表
	 * @param ids 模型编号
	 */
	void delete(List<String> ids);

	/**
	 * 导入模型，同名或同表的模型已存在时返回false
	 * @param customType 自定义类型
	 * @param modelJsonBean 模型json
	 * @param modelType 模型类型
	 */
	boolean importModel(String customType, ModelJsonBean modelJsonBean, String modelType);
}
