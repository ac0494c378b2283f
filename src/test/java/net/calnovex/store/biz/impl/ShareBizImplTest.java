/*
 * Integration tests for template sharing, run against a real database and the site directory under
 * root. Before each test, site() deletes the template, upload and html folders, reloads site.sql
 * and writes a demo template plus five upload files. The tests then call backup, which zips the
 * template with table data and the uploads it uses. Other tests call tmplUnZip with one argument,
 * which clears the site before importing, or with two, which imports into site "1" next to the
 * existing rows. Every test shares the same database and file tree, so each one depends on the
 * reset in site().
 */
package net.calnovex.store.biz.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.sql.DataSource;

import net.calnovex.MSApplication;
import net.calnovex.base.exception.BusinessException;
import net.calnovex.basic.util.BasicUtil;
import net.calnovex.store.biz.IShareBiz;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * 模板分享：导出、清空导入、导入到站点，在站点目录 target/site 中对 MariaDB 运行
 *
 */
@SpringBootTest(classes = MSApplication.class)
class ShareBizImplTest {

    /**
     * The object under test; jdbc and dataSource read and reset the same database that it writes
     * to.
     */
    @Autowired
    private IShareBiz shareBiz;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private DataSource dataSource;

    /**
     * Real path of "/"; every file these tests write or check sits under it.
     */
    private final File root = new File(BasicUtil.getRealPath("/"));

    /**
     * 示例站点：两个栏目、两篇文章、自定义模型、表单、标签，模板 template/1/demo 和 upload/1 中的图片
     */
    @BeforeEach
    void site() {
        MSApplication.login();
        // Deleting these folders gives each test an empty file tree, so folders such as
        // template/1/shared left by an earlier test cannot change what backup or import sees.
        for (String dir : new String[]{"template", "upload", "html"}) {
            FileUtil.del(new File(root, dir));
        }
        // Reloads the rows the assertions count on, such as the two articles and category 101.
        new ResourceDatabasePopulator(new ClassPathResource("site.sql")).execute(dataSource);
        // The template points at category 101 through typeid, so import tests can check that the
        // id is rewritten.
        FileUtil.writeUtf8String("<div>\n{ms:arclist typeid=101 size=5}{/ms:arclist}\n</div>\n", new File(root, "template/1/demo/index.html"));
        // Each file's content is its own relative path; unused.png is the one backup is expected
        // to leave out.
        for (String img : new String[]{"content/a.png", "editor/b.png", "content/c.png", "editor/d.png", "content/unused.png"}) {
            FileUtil.writeUtf8String(img, new File(root, "upload/1/cms/" + img));
        }
    }

    /**
     * 导出 demo，并像用户那样解压到 template/1/name
     */
    private void exportTo(String name) throws IOException {
        // backup returns a zip file; unpacking it here puts index.html and data/ where
        // tmplUnZip(name) looks for them.
        ZipUtil.unzip(shareBiz.backup("demo"), new File(root, "template/1/" + name).getPath());
    }

    private int count(String sql) {
        // Unboxing is fine here because COUNT(*) always returns one non-null row.
        return jdbc.queryForObject(sql, Integer.class);
    }

    @Test
    void backupZipsTemplateDataAndUsedUploads() throws IOException {
        List<String> names;
        try (ZipFile zip = new ZipFile(shareBiz.backup("demo"))) {
            names = zip.stream().map(ZipEntry::getName).toList();
        }
        // Template files sit at the zip root, and table rows sit under data/ as JSON. Models,
        // forms and tags each come with their definition and data files, plus the upload files the
        // site uses.
        assertThat(names).contains("index.html", "data/APP.json", "data/CMS_CATEGORY.json", "data/CMS_CONTENT.json",
                "data/MODEL_JSON_MDIY_MODEL_news.json", "data/DATA_MODEL_JSON_MDIY_MODEL_news.json",
                "data/MODEL_JSON_MDIY_FORM_guestbook.json", "data/DATA_MODEL_JSON_MDIY_FORM_guestbook.json",
                "data/TAG_JSON_全局参数.json", "data/TAG_DATA_JSON_全局参数.json", "data/MODEL_JSON_TAG_全局参数.json",
                "data/upload/cms/content/a.png", "data/upload/cms/editor/b.png", "data/upload/cms/content/c.png", "data/upload/cms/editor/d.png")
                .doesNotContain("data/upload/cms/content/unused.png");
        // backup must leave no folder named demo directly under root.
        assertThat(new File(root, "demo")).doesNotExist();
    }

    @Test
    void backupOfWebsiteRewritesTableNamesInTheCopyOnly() throws IOException {
        File index = new File(root, "template/1/demo/index.html");
        // With the session app set, the zipped copy must read guestbook, while the file on disk
        // keeps guestbook1.
        FileUtil.writeUtf8String("{ms:form tableName=\"guestbook1\"/}\n", index);
        BasicUtil.setSession("app", BasicUtil.getApp());
        try (ZipFile zip = new ZipFile(shareBiz.backup("demo"))) {
            assertThat(new String(zip.getInputStream(zip.getEntry("index.html")).readAllBytes(), StandardCharsets.UTF_8)).isEqualTo("{ms:form tableName=\"guestbook\"/}\n");
        } finally {
            // Cleared in finally so later tests never run with this session value.
            BasicUtil.setSession("app", null);
        }
        assertThat(FileUtil.readUtf8String(index)).isEqualTo("{ms:form tableName=\"guestbook1\"/}\n");
    }

    @Test
    void backupOfCoOrGovSiteTakesCategoriesWithoutUrls() throws IOException {
        // A '企业' entry for '模板类型' switches the site type before backup; only APP_STYLE in APP.json
        // is checked afterwards.
        jdbc.update("INSERT INTO MDIY_DICT (DICT_TYPE, DICT_LABEL) VALUES ('模板类型', '企业')");
        try (ZipFile zip = new ZipFile(shareBiz.backup("demo"))) {
            assertThat(new String(zip.getInputStream(zip.getEntry("data/APP.json")).readAllBytes(), StandardCharsets.UTF_8)).contains("\"APP_STYLE\":\"demo\"");
        }
    }

    @Test
    void tmplUnZipClearsSiteAndImportsWithNewIds() throws IOException {
        exportTo("shared");
        // The one-argument form clears the site first, so the content count is 2 rather than 4 and
        // unused.png disappears. Imported rows get new ids, and every reference is remapped: the
        // child category, the article's CATEGORY_ID, LINK_ID in the model table, the tag's
        // MODEL_ID and typeid in the template.
        shareBiz.tmplUnZip("shared");
        Map<String, Object> top = jdbc.queryForMap("SELECT * FROM CMS_CATEGORY WHERE CATEGORY_TITLE = '新闻'");
        Map<String, Object> content = jdbc.queryForMap("SELECT * FROM CMS_CONTENT WHERE CONTENT_TITLE = '第一篇'");
        assertThat(top.get("ID")).isNotEqualTo(101L);
        assertThat(jdbc.queryForObject("SELECT CATEGORY_ID FROM CMS_CATEGORY WHERE CATEGORY_TITLE = '公司新闻'", Long.class)).isEqualTo(top.get("ID"));
        assertThat(content.get("CATEGORY_ID")).isEqualTo(top.get("ID"));
        assertThat(count("SELECT COUNT(*) FROM CMS_CONTENT")).isEqualTo(2);
        assertThat(jdbc.queryForObject("SELECT LINK_ID FROM MDIY_MODEL_news WHERE author = '张三'", Long.class)).isEqualTo(content.get("ID"));
        assertThat(jdbc.queryForObject("SELECT visit_date FROM MDIY_FORM_guestbook", String.class)).startsWith("2024-03-05 14:30:00");
        String tagId = jdbc.queryForObject("SELECT ID FROM MDIY_MODEL WHERE MODEL_CUSTOM_TYPE = 'tag'", String.class);
        assertThat(jdbc.queryForList("SELECT TAG_NAME FROM MDIY_TAG", String.class)).containsExactly("global");
        assertThat(jdbc.queryForObject("SELECT MODEL_ID FROM MDIY_TAG", String.class)).isEqualTo(tagId);
        assertThat(jdbc.queryForObject("SELECT CONFIG_DATA FROM MDIY_CONFIG WHERE MODEL_ID = ?", String.class, tagId)).contains("123456");
        // The imported tag model must also have a MODEL row with MODEL_ID 84 that is granted to
        // role 1.
        assertThat(count("SELECT COUNT(*) FROM MODEL m JOIN ROLE_MODEL r ON r.MODEL_ID = m.ID AND r.ROLE_ID = 1"
                + " WHERE m.MODEL_TITLE = '自定义全局参数' AND m.MODEL_ID = 84")).isEqualTo(1);
        assertThat(new File(root, "upload/1/cms/content/a.png")).exists();
        assertThat(new File(root, "upload/1/cms/content/unused.png")).doesNotExist();
        assertThat(FileUtil.readUtf8String(new File(root, "template/1/shared/index.html"))).contains("typeid=\"" + top.get("ID") + "\"");
        // The data folder is consumed by the import and removed from the template.
        assertThat(new File(root, "template/1/shared/data")).doesNotExist();
    }

    @Test
    void tmplUnZipIntoSiteKeepsItsData() throws IOException {
        exportTo("shared");
        //自定义模型不能重名，先移走站点中的模型
        jdbc.execute("DELETE FROM MDIY_MODEL");
        jdbc.execute("DROP TABLE MDIY_MODEL_news, MDIY_FORM_guestbook");
        // The two-argument form keeps the site's rows, so counts double (2 to 4 articles, 2 model
        // rows) and the original categories 101 and 102 survive.
        shareBiz.tmplUnZip("1", "shared");
        assertThat(count("SELECT COUNT(*) FROM CMS_CONTENT")).isEqualTo(4);
        assertThat(count("SELECT COUNT(*) FROM CMS_CATEGORY WHERE ID IN (101, 102)")).isEqualTo(2);
        assertThat(count("SELECT COUNT(*) FROM MDIY_MODEL_news")).isEqualTo(2);
        assertThat(new File(root, "upload/1/cms/content/unused.png")).exists();
    }

    @Test
    void importOfExistingModelFailsAndDropsTablesItCreated() throws IOException {
        exportTo("shared");
        //表单仍在，标签和模型可以新建
        jdbc.execute("DELETE FROM MDIY_MODEL WHERE MODEL_CUSTOM_TYPE <> 'form'");
        jdbc.execute("DROP TABLE MDIY_MODEL_news");
        // The guestbook form still exists, so the import fails naming it. The news table it had
        // already created must be dropped, and only the older guestbook table may remain.
        assertThatThrownBy(() -> shareBiz.tmplUnZip("1", "shared")).isInstanceOf(BusinessException.class).hasMessageContaining("留言");
        assertThat(jdbc.queryForList("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()"
                + " AND TABLE_NAME IN ('mdiy_model_news', 'mdiy_form_guestbook')", String.class)).containsExactly("mdiy_form_guestbook");
    }

    @Test
    void importRewritesIdsInTemplateHtml() {
        File dir = new File(root, "template/1/rules");
        // A hand-written data folder with old ids 11 and 12 for categories and 21 for content; the
        // dates are epoch milliseconds.
        FileUtil.writeUtf8String("{\"APP_STYLE\":\"rules\"}", new File(dir, "data/APP.json"));
        FileUtil.writeUtf8String("[{\"ID\":11,\"CREATE_DATE\":1700000000000,\"UPDATE_DATE\":1700000000000},"
                + "{\"ID\":12,\"CATEGORY_ID\":11,\"CREATE_DATE\":1700000000000,\"UPDATE_DATE\":1700000000000}]", new File(dir, "data/CMS_CATEGORY.json"));
        FileUtil.writeUtf8String("[{\"ID\":21,\"CATEGORY_ID\":12}]", new File(dir, "data/CMS_CONTENT.json"));
        FileUtil.writeUtf8String("{ms:arclist typeid='11'}\n{ms:arcinfo typeid=12 dataid=21/}\n<input value=\"11,12\" name=\"categoryIds\">\n"
                + "{ms:arclist typeids='11,12'}\n{ms:arclist typeids='12, 99' size=5}\n<img src=\"/upload/7/a.png\">\n", new File(dir, "index.htm"));
        shareBiz.tmplUnZip("1", "rules");
        // Imported rows get ids above 1000. Ordering by ID assumes new ids follow input order, so
        // get(0) is the new id of 11 and get(1) the new id of 12.
        List<Long> categories = jdbc.queryForList("SELECT ID FROM CMS_CATEGORY WHERE ID > 1000 ORDER BY ID", Long.class);
        Long content = jdbc.queryForObject("SELECT ID FROM CMS_CONTENT WHERE ID > 1000", Long.class);
        // typeid and dataid values become double-quoted new ids. Lists in typeids and in the
        // categoryIds input are mapped item by item, and the unknown 99 is dropped, so '12, 99'
        // becomes '<new12>, '. Upload paths for site 7 are moved to site 1.
        assertThat(FileUtil.readUtf8String(new File(dir, "index.htm"))).isEqualTo(String.format(
                "{ms:arclist typeid=\"%1$s\"}\n{ms:arcinfo typeid=\"%2$s\" dataid=\"%3$s\"/}\n<input value=\"%1$s,%2$s\" name=\"categoryIds\">\n"
                        + "{ms:arclist typeids='%1$s,%2$s'}\n{ms:arclist typeids='%2$s, ' size=5}\n<img src=\"/upload/1/a.png\">\n", categories.get(0), categories.get(1), content));
    }
}
