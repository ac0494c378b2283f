/*
 * Runs imports against the configured database. A first form import creates and records its table,
 * a second import with the same title or the same table is refused, and a repeated tag import is
 * refused by name.
 */
package net.calnovex.mdiy.biz.impl;

import static org.assertj.core.api.Assertions.assertThat;

import net.calnovex.MSApplication;
import net.calnovex.mdiy.bean.ModelJsonBean;
import net.calnovex.mdiy.biz.IConfigBiz;
import net.calnovex.mdiy.biz.IModelBiz;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = MSApplication.class)
class ModelBizImplTest {

    @Autowired
    private IModelBiz modelBiz;

    @Autowired
    private IConfigBiz configBiz;

    private ModelJsonBean bean(String title, String tableName) {
        ModelJsonBean bean = new ModelJsonBean();
        bean.setTitle(title);
        bean.setTableName(tableName);
        // {model} is left in the sql for importModel to replace with the type's prefix.
        bean.setSql("CREATE TABLE {model}" + tableName + " (ID BIGINT PRIMARY KEY)");
        return bean;
    }

    @Test
    void importRefusesAnExistingNameOrTable() {
        // The table and the rows are removed first, so a rerun is not refused by leftovers from an
        // earlier run.
        modelBiz.execute("DROP TABLE IF EXISTS MDIY_FORM_refusal");
        modelBiz.update("DELETE FROM MDIY_MODEL WHERE MODEL_NAME IN (?, ?)", new Object[]{"重名测试", "重名标签"});
        assertThat(modelBiz.importModel("form", bean("重名测试", "refusal"), "")).isTrue();
        assertThat(modelBiz.queryForList("SELECT * FROM MDIY_FORM_refusal", new Object[]{})).isEmpty();
        // Same title with a new table is refused by the name check; the next line uses a new title
        // with the existing MDIY_FORM_refusal table.
        assertThat(modelBiz.importModel("form", bean("重名测试", "refusal_other"), "")).isFalse();
        assertThat(modelBiz.importModel("form", bean("另一个名称", "refusal"), "")).isFalse();
        // A tag import needs no table name, because importConfig's duplicate check uses only the
        // title.
        assertThat(configBiz.importConfig("tag", bean("重名标签", null))).isTrue();
        assertThat(configBiz.importConfig("tag", bean("重名标签", null))).isFalse();
    }
}
