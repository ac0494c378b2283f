/*
 * Exports a site's template together with its CMS data into a zip, and imports such an unpacked
 * template back into a site. backup copies the template directory and dumps app info, content,
 * categories, and custom form, model and tag definitions and rows as JSON under data/. It also
 * collects the upload files those rows reference and the generated html, then zips and removes the
 * working directory. Import (tmplUnZip) optionally clears existing data through delData, then
 * importData rewrites paths and copies uploads, and saveData re-inserts rows under fresh snowflake
 * ids. Custom models are recreated through handleMdiyData, and old ids in templates are swapped by
 * templateIdReplace. Two switches run through every path: a non-null BasicUtil.getWebsiteApp()
 * scopes queries and table names to one app id, and a non-empty "模板类型" dictionary switches to the
 * multi-style layout.
 */
package net.calnovex.store.biz.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.StrFormatter;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.calnovex.base.biz.SqlQueryWrapper;
import net.calnovex.base.entity.BaseEntity;
import net.calnovex.base.exception.BusinessException;
import net.calnovex.base.util.SqlInjectionUtil;
import net.calnovex.basic.biz.IAppBiz;
import net.calnovex.basic.entity.AppEntity;
import net.calnovex.basic.util.BasicUtil;
import net.calnovex.basic.util.MapCacheUtil;
import net.calnovex.basic.util.SpringUtil;
import net.calnovex.config.MSProperties;
import net.calnovex.mdiy.bean.ModelJsonBean;
import net.calnovex.mdiy.biz.IConfigBiz;
import net.calnovex.mdiy.biz.IModelBiz;
import net.calnovex.mdiy.constant.e.ModelCustomTypeEnum;
import net.calnovex.mdiy.entity.ConfigEntity;
import net.calnovex.mdiy.entity.DictEntity;
import net.calnovex.mdiy.entity.ModelEntity;
import net.calnovex.mdiy.util.DictUtil;
import net.calnovex.store.biz.IShareBiz;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("shareBizImpl")
@Transactional
public class ShareBizImpl implements IShareBiz {

    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Used both as a mybatis-plus service for custom model entities and as a raw SQL gateway
     * (queryForList, insert, update, execute) for CMS tables.
     */
    @Autowired
    private IModelBiz modelBiz;

    /**
     * Handles tag-type models: importing their config in handleMdiyData and removing their config
     * rows in delData.
     */
    @Autowired
    private IConfigBiz configBiz;

    /**
     * 备份模版
     *
     * @param backDir 备份目录名称
     * @return 备份压缩包路径
     */
    @Override
    public String backup(String backDir) throws IOException {
        // Upload root and template root come from configuration; either may be relative to the web
        // root, which later branches check before building paths.
        String upload = MSProperties.upload.path;
        String template = MSProperties.upload.template;
        boolean enableWebsite = false;
        // A website app means multi-site mode: every query below is filtered by this app's id and
        // per-site table suffixes are stripped from the export.
        AppEntity app = BasicUtil.getWebsiteApp();
        if (app == null) {
            app = BasicUtil.getApp();
        } else {
            enableWebsite = true;
        }
        String appId = app.getId();
        String rootPath = BasicUtil.getRealPath("/");
        // A relative backDir is resolved under the web root, so "temp/default" becomes rootPath +
        // separator + "temp/default".
        if (!new File(backDir).isAbsolute()) {
            backDir = rootPath + File.separator + backDir;
        }
        String tmplBackDir = backDir;
        // The last path segment of backDir doubles as the template name, so the source is
        // template/<appId>/<that name>; for backDir ".../default" the directory
        // template/<appId>/default is copied.
        String tmplName = FileUtil.getName(backDir);
        File tmplFile = new File(rootPath + template + File.separator + appId + File.separator + tmplName);
        // Copies the contents of the template directory into the working directory, overwriting
        // existing files; everything that follows adds to this directory before it is zipped.
        FileUtil.copyContent(tmplFile, new File(tmplBackDir), true);
        //网站单独导出模板
        if (enableWebsite) {
            websiteExpTmpl(tmplBackDir);
        }
        //判断是否是党政模板
        boolean isCoOrGov = false;
        // Empty outside multi-site mode, so the content and category queries then read every row.
        String whereCondition = enableWebsite ? " where APP_ID = " + appId : "";
        //查询所有内容
        List<Map<String, Object>> contentList = modelBiz.queryForList("SELECT * FROM CMS_CONTENT" + whereCondition, new Object[]{});
        //查询所有栏目
        List<Map<String, Object>> categoryList = modelBiz.queryForList("SELECT * FROM CMS_CATEGORY" + whereCondition, new Object[]{});
        //查询应用相关信息
        List<Map<String, Object>> appList = modelBiz.queryForList("SELECT APP_NAME,APP_LOGO,APP_KEYWORD,APP_COPYRIGHT,APP_STYLE,APP_DESCRIPTION FROM APP" + (enableWebsite ? " where id = " + appId : ""), new Object[]{});
        //收集表单和自定义模型相关数据
        StringBuilder modelAndFormDataJson = new StringBuilder();
        // The rows are copied into TreeMaps ordered by String.CASE_INSENSITIVE_ORDER so that later
        // get and remove calls match a column whatever case the database returned it in.
        List<Map> contentIgnoreMapList = new ArrayList<>();
        //列名不区分大小写
        for (Map map : contentList) {
            Map caseInsensitiveMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            BeanUtil.copyProperties(map, caseInsensitiveMap);
            contentIgnoreMapList.add(caseInsensitiveMap);
        }
        List<Map> categoryIgnoreMapList = new ArrayList<>();
        //列名不区分大小写
        for (Map map : categoryList) {
            Map caseInsensitiveMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            BeanUtil.copyProperties(map, caseInsensitiveMap);
            categoryIgnoreMapList.add(caseInsensitiveMap);
        }
        List<ModelEntity> modelEntities;
        //站点
        if (enableWebsite) {
            // app_id is dropped so the export is not tied to the source site; saveData sets it
            // again only when importing into the current website app.
            contentIgnoreMapList.forEach(contentMap -> {
                contentMap.remove("app_id");
            });
            categoryIgnoreMapList.forEach(categoryMap -> {
                categoryMap.remove("app_id");
            });
            // Selects this app's form, model and tag definitions, excluding the "people" model
            // type.
            QueryWrapper<ModelEntity> wrapper = new QueryWrapper<ModelEntity>();
            wrapper
                    .eq("APP_ID", appId)
                    .ne("MODEL_TYPE", "people")
                    .and(p -> {
                        p.eq("MODEL_CUSTOM_TYPE", "form")
                                .or()
                                .eq("MODEL_CUSTOM_TYPE", "model")
                                .or()
                                .eq("MODEL_CUSTOM_TYPE", "tag");
                    });
            modelEntities = modelBiz.list(wrapper);
            modelEntities.forEach(modelEntity -> {
                // Tag models have no data table, so only form and model definitions have their
                // table names rewritten.
                if (!ModelCustomTypeEnum.TAG.getLabel().equals(modelEntity.getModelCustomType())) {
                    //处理模型表名称
                    String modelTableName = modelEntity.getModelTableName();
                    // Strips the "_<appId>" suffix so the definition is site-neutral; e.g. with
                    // appId 5, "MDIY_FORM_news_5" is stored as "MDIY_FORM_news". The data query
                    // further down adds the suffix back to reach the real table.
                    modelEntity.setModelTableName(modelTableName.replace("_" + appId, ""));
                    //处理模型表对应的json数据
                    ModelJsonBean modelJsonBean = JSONUtil.toBean(modelEntity.getModelJson(), ModelJsonBean.class);
                    modelJsonBean.setTableName(modelJsonBean.getTableName().replace("_" + appId, ""));
                    //处理sql，将表名称替换为变量
                    String siteTableName = modelTableName.replace("MDIY_FORM_", "{model}").replace("MDIY_MODEL_", "{model}");
                    String tableName = siteTableName.replace("_" + appId, "");
                    modelJsonBean.setSql(modelJsonBean.getSql().replace(siteTableName, tableName));
                    modelEntity.setModelJson(JSONUtil.toJsonStr(modelJsonBean));
                }
            });
        } else {
            // Outside multi-site mode no app filter applies, so every non-"people" form, model and
            // tag definition is exported.
            LambdaQueryWrapper<ModelEntity> wrapper = new LambdaQueryWrapper<>();
            wrapper
                    .ne(ModelEntity::getModelType, "people")
                    .and(p -> {
                        p.eq(ModelEntity::getModelCustomType, "form")
                                .or()
                                .eq(ModelEntity::getModelCustomType, "model")
                                .or()
                                .eq(ModelEntity::getModelCustomType, "tag");
                    });
            modelEntities = modelBiz.list(wrapper);
        }
        //查询数据字典中模板类型的字典数据
        List<DictEntity> dictEntities = DictUtil.list("模板类型");
        if (CollectionUtil.isNotEmpty(dictEntities)) {
            isCoOrGov = true;
            // These content columns are not carried in the multi-style export; saveData sets
            // progress_status, content_style and content_title_css itself on import.
            contentIgnoreMapList.forEach(content -> {
                content.remove("PROGRESS_STATUS");
                content.remove("CONTENT_TITLE_CSS");
                content.remove("CONTENT_STYLE");
                content.remove("ORGANIZATION_ID");
                content.remove("CATEGORY_IDS");
                content.remove("PROGRESS_DESC");
            });
            // CATEGORY_URLS and CATEGORY_LIST_URLS hold JSON arrays of {name, file}. The entry
            // named like the first dictionary label is flattened into CATEGORY_URL /
            // CATEGORY_LIST_URL, e.g. with labels [A, B] and [{"name":"A","file":"list.htm"},…]
            // CATEGORY_URL becomes "list.htm".
            categoryIgnoreMapList.forEach(category -> {
                String categoryUrls = Objects.toString(category.get("CATEGORY_URLS"), "");
                // Blank or missing values become "[]" so parsing yields an empty list and the
                // single-URL columns keep their stored values.
                if (StringUtils.isBlank(categoryUrls)) {
                    categoryUrls = "[]";
                }
                List<Map> categoryUrlsMap = JSONUtil.toList(categoryUrls, Map.class);
                String categoryListUrls = Objects.toString(category.get("CATEGORY_LIST_URLS"), "");
                if (StringUtils.isBlank(categoryListUrls)) {
                    categoryListUrls = "[]";
                }
                List<Map> categoryListUrlsMap = JSONUtil.toList(categoryListUrls, Map.class);
                categoryListUrlsMap.forEach(categoryListUrl -> {
                    if (dictEntities.get(0).getDictLabel().equals(categoryListUrl.get("name").toString())) {
                        category.put("CATEGORY_LIST_URL", categoryListUrl.get("file"));
                    }
                });
                category.remove("CATEGORY_LIST_URLS");
                categoryUrlsMap.forEach(categoryUrl -> {
                    if (dictEntities.get(0).getDictLabel().equals(categoryUrl.get("name").toString())) {
                        category.put("CATEGORY_URL", categoryUrl.get("file"));
                    }
                });
                category.remove("CATEGORY_URLS");
            });
            // The first app row is exported with APP_STYLE set to the template name, which
            // saveData places into the first style entry on import.
            Map appData = appList.get(0);
            appData.remove("APP_STYLES");
            appData.put("APP_STYLE", tmplName);
            //处理党政和企业模板标签
            coOrGovTmplExp(tmplBackDir);
        }
        // Only the first app row is exported; these three file names are the ones saveData reads
        // back through impHandleJsonData.
        String appInfo = JSONUtil.toJsonStr(appList.get(0));
        String contents = JSONUtil.toJsonStr(contentIgnoreMapList);
        String categories = JSONUtil.toJsonStr(categoryIgnoreMapList);
        FileUtil.writeString(appInfo, tmplBackDir + "/data/APP.json", StandardCharsets.UTF_8);
        FileUtil.writeString(contents, tmplBackDir + "/data/CMS_CONTENT.json", StandardCharsets.UTF_8);
        FileUtil.writeString(categories, tmplBackDir + "/data/CMS_CATEGORY.json", StandardCharsets.UTF_8);
        // Export definitions carry stripped table names, so the suffix is re-added here to query
        // the real per-site data tables.
        String tableNameSuffix = enableWebsite ? ("_" + appId) : "";
        // Dates in model and tag-config rows are written as formatted strings instead of the
        // default JSON date output.
        JSONConfig jsonConfig = JSONConfig.create().setDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取表单和自定义模型表数据
        modelEntities.forEach(modelEntity -> {
            String modelEntityJson = JSONUtil.toJsonStr(modelEntity);
            if (modelEntity.getModelCustomType().equals("tag")) {
                // Tags export their config rows and tag rows as separate files named after the
                // model name, read back as TAG_DATA_JSON_<name> and TAG_JSON_<name> during import.
                List<Map<String, Object>> tagDataList = modelBiz.queryForList("SELECT MODEL_ID, CONFIG_NAME, CONFIG_DATA, CONFIG_TYPE FROM MDIY_CONFIG WHERE model_id = ?", new Object[]{modelEntity.getId()});
                List<Map<String, Object>> tagList = modelBiz.queryForList("SELECT tag_name, tag_type, tag_sql, tag_class, tag_description, MODEL_ID FROM MDIY_TAG WHERE model_id = ?", new Object[]{modelEntity.getId()});
                FileUtil.writeString(JSONUtil.toJsonStr(tagDataList, jsonConfig), tmplBackDir + "/data/TAG_DATA_JSON_" + modelEntity.getModelName() + ".json", StandardCharsets.UTF_8);
                modelAndFormDataJson.append(JSONUtil.toJsonStr(tagDataList));
                FileUtil.writeString(JSONUtil.toJsonStr(tagList), tmplBackDir + "/data/TAG_JSON_" + modelEntity.getModelName() + ".json", StandardCharsets.UTF_8);
                FileUtil.writeString(modelEntityJson, tmplBackDir + "/data/MODEL_JSON_TAG_" + modelEntity.getModelName() + ".json", StandardCharsets.UTF_8);
            } else {
                String modelDataTableName = modelEntity.getModelTableName() + tableNameSuffix;
                List<Map<String, Object>> modelData = modelBiz.queryForList("select * from " + modelDataTableName, new Object[]{});
                String modelDataJson = JSONUtil.toJsonStr(modelData, jsonConfig);
                // Every exported data row is also appended to modelAndFormDataJson so the
                // upload-reference scan further down also finds images used inside custom data.
                modelAndFormDataJson.append(modelDataJson);
                FileUtil.writeString(modelDataJson, tmplBackDir + "/data/DATA_MODEL_JSON_" + modelEntity.getModelTableName() + ".json", StandardCharsets.UTF_8);
                FileUtil.writeString(modelEntityJson, tmplBackDir + "/data/MODEL_JSON_" + modelEntity.getModelTableName() + ".json", StandardCharsets.UTF_8);
            }
        });
        File tmplUploadFile;
        //备份资源文件
        if (FileUtil.isAbsolutePath(upload)) {
            tmplUploadFile = new File(File.separator + upload + File.separator + appId);
        } else {
            tmplUploadFile = new File(rootPath + File.separator + upload + File.separator + appId);
        }
        // Without an upload folder for the app, no data/upload directory is produced; importData
        // then skips the upload copy because listFiles returns null.
        if (tmplUploadFile.exists()) {
            //搜集所有文章图片路径
            Set<String> usedRes = new HashSet<>();
            StringBuilder picImages = new StringBuilder();
            StringBuilder detailImages = new StringBuilder();
            // Lower-case keys work here because of the case-insensitive maps; missing columns
            // append the text "null", which never matches the patterns below.
            for (Map content : contentIgnoreMapList) {
                picImages.append(content.get("content_img"));
                detailImages.append(content.get("content_details"));
            }
            for (Map category : categoryIgnoreMapList) {
                picImages.append(category.get("category_img")).append(category.get("category_ico"));
            }
            picImages.append(app.getAppLogo());
            picImages.append(modelAndFormDataJson);
            //取出所有引用的图片和包含的json中所有的图片
            Pattern imgPattern = Pattern.compile("\"url\".*?/upload/" + appId + "(.*?)\"");
            Matcher imgMatcher = imgPattern.matcher(picImages);
            while (imgMatcher.find()) {
                usedRes.add(imgMatcher.group(1));
            }
            //取出详情图片
            detailImages.append(modelAndFormDataJson);
            // Detail HTML references images in quoted attributes, so a second pattern matches
            // '/upload/<appId>…' or "/upload/<appId>…" up to the closing quote, e.g.
            // "/upload/5/editor/b.jpg" yields "/editor/b.jpg".
            imgPattern = Pattern.compile("['\"]/upload/" + appId + "(.*?)['\"]");
            imgMatcher = imgPattern.matcher(detailImages);
            while (imgMatcher.find()) {
                usedRes.add(imgMatcher.group(1));
            }
            String targetUploadPath = tmplBackDir + "/data/upload";
            //导出upload资源文件
            File targetDir = new File(targetUploadPath);
            // Any earlier data/upload is removed first so only files referenced by this export end
            // up in the archive; a failed mkdirs aborts the export.
            if (targetDir.exists()) {
                FileUtil.del(targetDir);
            }
            if (!targetDir.mkdirs()) {
                LOG.debug("导出upload文件夹创建失败，目标upload创建地址: {}，请删除该目录后重新导出", targetUploadPath);
                throw new BusinessException("导出upload文件夹创建失败，目标upload创建地址，请删除该目录后重新导出: " + targetUploadPath);
            }
            // Each collected relative path is copied to the same relative path under data/upload;
            // references to files that no longer exist are skipped.
            for (String usedImg : usedRes) {
                File sourceFile = new File(tmplUploadFile.getPath() + usedImg);
                if (sourceFile.exists()) {
                    FileUtil.copy(sourceFile, new File(targetDir, usedImg), true);
                }
            }
        }
        // Generated html is taken from the html directory, under the app's own folder when it has
        // one; in multi-style mode only the subfolder named after the template is copied.
        String html = MSProperties.diy.htmlDir;
        if (StringUtils.isNotBlank(app.getAppDir())) {
            String srcBase = rootPath + html + File.separator + app.getAppDir();
            File srcDir = isCoOrGov ? new File(srcBase + File.separator + tmplName) : new File(srcBase);
            if (srcDir.exists() && srcDir.isDirectory()) {
                if (isCoOrGov) {
                    FileUtil.copy(srcDir.getAbsolutePath(), tmplBackDir + File.separator + "html", true);
                } else {
                    FileUtil.copy(srcDir.getAbsolutePath(), tmplBackDir + File.separator + "html", true);
                }
                // htmlReplace then strips the site URL and app-specific paths from the copied html
                // so it works after import into another site.
                htmlReplace(tmplBackDir + File.separator + "html", template, appId);
            } else {
                LOG.debug("{} html文件夹未找到，跳过html复制导出", srcDir.getPath());
            }
        } else {
            String srcBase = rootPath + html;
            File srcDir = isCoOrGov ? new File(srcBase + File.separator + tmplName) : new File(srcBase);
            if (srcDir.exists() && srcDir.isDirectory()) {
                if (isCoOrGov) {
                    FileUtil.copy(srcDir.getAbsolutePath(), tmplBackDir + File.separator + "html", true);
                } else {
                    FileUtil.copy(srcDir.getAbsolutePath(), tmplBackDir, true);
                }
                htmlReplace(tmplBackDir + File.separator + "html", template, appId);
            } else {
                LOG.debug("{} html文件夹未找到，跳过html复制导出", srcDir.getPath());
            }
        }
        // ZipUtil.zip creates the archive next to the working directory under the same name; the
        // working directory is then deleted and only the archive path is returned.
        File zipFile = ZipUtil.zip(tmplBackDir);
        FileUtil.del(tmplBackDir);
        return zipFile.getPath();
    }

    /**
     * 导入模板
     *
     * @param appId    应用id
     * @param tmplName 模板名称
     */
    @Override
    public void tmplUnZip(String appId, String tmplName) {
        // Imports into the given app without clearing anything first, so the imported rows are
        // added alongside existing data.
        importData(appId, tmplName);
    }

    /**
     * 清空文章表单自定义导入模板
     *
     * @param tmplName
     */
    @Override
    public void tmplUnZip(String tmplName) {
        // Clears the current site's content, categories, custom models, menus and uploads before
        // importing, so the template replaces the site's data instead of merging with it.
        delData();
        importData(null, tmplName);
    }

    /**
     * 导入数据，处理json和复制upload
     *
     * @param appId
     * @param tmplName
     */
    private void importData(String appId, String tmplName) {
        // The template must already be unpacked at rootPath/template/<appId>/<tmplName>; nothing
        // here unzips it.
        String template = MSProperties.upload.template;
        String upload = MSProperties.upload.path;
        String rootPath = BasicUtil.getRealPath("/");
        //未指定 appId 时使用当前站点
        if (appId == null) {
            // A null appId means the current app.
            appId = BasicUtil.getApp().getId();
        }
        String tmplDir = rootPath + File.separator + template + File.separator + appId + File.separator + tmplName;
        //处理文本文件的路径问题
        impHandleCssAndHtml(tmplDir);
        File dataUploadFile = new File(tmplDir + "/data/upload/");
        List<String> uploadDirFileNames = new ArrayList<>();
        // listFiles returns null when data/upload does not exist, and the upload copy is then
        // skipped.
        File[] files = dataUploadFile.listFiles();
        File appUploadFile;
        //判断路径是否为绝对路径
        if (FileUtil.isAbsolutePath(upload)) {
            // Uploads go to <upload>/<appId>, resolved against the web root when the configured
            // path is relative.
            appUploadFile = new File(upload + File.separator + appId);
        } else {
            appUploadFile = new File(BasicUtil.getRealPath(upload + File.separator + appId));
        }
        //上传资源到站点指定目录，导出时未带upload目录则跳过
        if (files != null) {
            for (File file : files) {
                //既不是cms文件夹、appLogo文件夹，也不是数字命名的文件夹，则记录该文件夹名称，用于后面的路径替换
                if (!file.getName().equals("cms") && !file.getName().equals("appLogo") && !file.getName().matches("[\\d]+")) {
                    uploadDirFileNames.add(file.getName());
                }
                // Each top-level entry is copied into the app's upload folder, overwriting files
                // with the same name.
                FileUtil.copy(file, appUploadFile, true);
            }
        }
        // data/ is deleted only after saveData has finished, since saveData and handleMdiyData
        // read their JSON files from it.
        saveData(uploadDirFileNames, tmplDir, appId);
        //删除模板文件夹/data路径
        FileUtil.del(tmplDir + "/data");
    }

    /**
     * 导入数据保存到数据库
     *
     * @param tmplDir
     */
    private void saveData(List<String> uploadDirFileNames, String tmplDir, String appId) {
        // Upload paths in every JSON file are rewritten to the target app before parsing;
        // categories must be processed before contents because content rows need the category id
        // map.
        String categoryJson = impHandleJsonData(uploadDirFileNames, tmplDir, "CMS_CATEGORY.json", appId);
        String contentJson = impHandleJsonData(uploadDirFileNames, tmplDir, "CMS_CONTENT.json", appId);
        String appJson = impHandleJsonData(uploadDirFileNames, tmplDir, "APP.json", appId);
        //key -> 旧ID；value -> 新id
        Map<String, Long> categoryIds = new HashMap<>();
        Map<String, Long> contentIds = new HashMap<>();
        //是否为党政或企业模板
        boolean isCoOrGov = false;
        //查询数据字典中模板类型的字典数据
        List<DictEntity> dictEntities = DictUtil.list("模板类型");
        if (CollectionUtil.isNotEmpty(dictEntities)) {
            isCoOrGov = true;
        }
        // Rows are re-copied into case-insensitive TreeMaps so the lower-case keys used below
        // match the upper-case column names written by backup.
        List<TreeMap> categories = JSONUtil.toList(categoryJson, TreeMap.class);
        List<TreeMap> categoryListTreeMap = new ArrayList<>();
        categories.forEach(category -> {
            TreeMap categoryTreeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            BeanUtil.copyProperties(category, categoryTreeMap);
            categoryListTreeMap.add(categoryTreeMap);
        });
        List<TreeMap> contents = JSONUtil.toList(contentJson, TreeMap.class);
        List<TreeMap> contentListTreeMap = new ArrayList<>();
        contents.forEach(content -> {
            TreeMap contentTreeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            BeanUtil.copyProperties(content, contentTreeMap);
            contentListTreeMap.add(contentTreeMap);
        });
        // appMap keeps case-sensitive keys, so APP.json must contain "APP_STYLE" in exactly that
        // case or the toString call fails.
        TreeMap appMap = JSONUtil.toBean(appJson, TreeMap.class);
        String appStyle = appMap.get("APP_STYLE").toString();
        if (isCoOrGov) {
            //转换应用样式
            List<Map> appStyles = new ArrayList<>();
            appMap.put("APP_STYLE", "");
            // Builds one style entry per dictionary label and gives only the first the imported
            // style; e.g. labels [A, B] and style "default" give
            // [{"name":"A","template":"default"},{"name":"B","template":""}].
            for (int i = 0; i < dictEntities.size(); i++) {
                HashMap<String, String> style = new HashMap<>();
                style.put("name", dictEntities.get(i).getDictLabel());
                if (i == 0) {
                    //将第一个模板样式放到对应样式中
                    style.put("template", appStyle);
                } else {
                    style.put("template", "");
                }
                appStyles.add(style);
            }
            appMap.put("app_styles", JSONUtil.toJsonStr(appStyles));
            //转换栏目样式
            categoryListTreeMap.forEach(category -> {
                List<Map> categoryUrlList = new ArrayList<>();
                List<Map> categoryListUrlList = new ArrayList<>();
                String categoryUrl = "";
                String categoryListUrl = "";
                if (!Objects.isNull(category.get("category_url"))) {
                    categoryUrl = category.get("category_url").toString();
                }
                if (!Objects.isNull(category.get("category_list_url"))) {
                    categoryListUrl = category.get("category_list_url").toString();
                }
                for (int j = 0; j < dictEntities.size(); j++) {
                    Map categoryUrls = new HashMap();
                    Map categoryListUrls = new HashMap();
                    categoryUrls.put("name", dictEntities.get(j).getDictLabel());
                    categoryListUrls.put("name", dictEntities.get(j).getDictLabel());
                    if (j == 0) {
                        //将第一个模板样式放到对应样式中
                        categoryUrls.put("template", appStyle);
                        categoryUrls.put("file", categoryUrl);
                        categoryListUrls.put("template", appStyle);
                        categoryListUrls.put("file", categoryListUrl);
                    } else {
                        categoryUrls.put("template", "");
                        categoryUrls.put("file", "");
                        categoryListUrls.put("template", "");
                        categoryListUrls.put("file", "");
                    }
                    categoryUrlList.add(categoryUrls);
                    categoryListUrlList.add(categoryListUrls);
                }
                category.put("category_url", "");
                category.put("category_urls", JSONUtil.toJsonStr(categoryUrlList));
                category.put("category_list_url", "");
                category.put("category_list_urls", JSONUtil.toJsonStr(categoryListUrlList));
            });

            //转换文章样式
            contentListTreeMap.forEach(content -> {
                //处理文章
                content.put("progress_status", "终审通过");
                content.put("content_style", dictEntities.get(0).getDictValue());
                content.put("content_title_css", "color:;");
            });
        }
        //处理app数据
        appMap.put("id", appId);
        appMap.put("APP_URL", BasicUtil.getUrl());
        HashMap<String, String> whereMap = new HashMap<>();
        whereMap.put("id", appId);
        modelBiz.update("APP", appMap, whereMap);
        //更新缓存站点数据
        IAppBiz appBiz = SpringUtil.getBean(IAppBiz.class);
        MapCacheUtil.remove(BasicUtil.getDomain());
        appBiz.updateCache();
        //更新session中的站点
        if (BasicUtil.getWebsiteApp() != null) {
            BasicUtil.setSession("app", appBiz.getById(appId));
        }
        // All category ids are assigned in a first pass so that top_id, category_id and
        // category_parent_ids can be translated even when they refer to categories inserted later
        // in the list.
        Snowflake snowflake = IdUtil.getSnowflake();
        //处理栏目数据
        for (Map category : categoryListTreeMap) {
            //将旧分类 id -> 新分类id 存入map集合
            long snowId = snowflake.nextId();
            categoryIds.put(category.get("id").toString(), snowId);
        }
        for (Map category : categoryListTreeMap) {
            // Dates come back from the exported JSON as epoch milliseconds and must be Long values
            // to be converted to DateTime.
            category.put("create_date", DateTime.of((Long) category.get("create_date")));
            category.put("update_date", DateTime.of((Long) category.get("update_date")));
            if (Objects.isNull(category.get("category_display"))) {
                category.put("category_display", "enable");
            }
            //给分类设置新的 id
            category.put("id", categoryIds.get(String.valueOf(category.get("id"))));
            //给分类设置新的 top_id
            if (categoryIds.containsKey(String.valueOf(category.get("top_id")))) {
                category.put("top_id", categoryIds.get(String.valueOf(category.get("top_id"))));
            } else {
                category.put("top_id", "0");
            }
            // An unmapped category_id becomes null, since Map.get returns null for unknown keys.
            category.put("category_id", categoryIds.get(String.valueOf(category.get("category_id"))));
            Object parentIds = category.get("category_parent_ids");
            // Each comma-separated old parent id is translated in order, e.g. "11,12" with 11→n1
            // and 12→n2 becomes "n1,n2".
            if (parentIds != null && !"".equals(parentIds)) {
                String[] ids = parentIds.toString().split(",");
                List<Long> list = Arrays.stream(ids)
                        .map(id -> categoryIds.get(id))
                        .collect(Collectors.toList());
                category.put("category_parent_ids", StrUtil.join(",", list));
            }
            LOG.debug("当前栏目数据: {}", category.toString());
            // app_id is written only when importing into the current website app; otherwise the
            // inserted row carries no app_id from the exported data, because backup removed it.
            if (BasicUtil.getWebsiteApp() != null && BasicUtil.getWebsiteApp().getId().equals(appId)) {
                category.put("app_id", appId);
            }
            modelBiz.insert("CMS_CATEGORY", category);
        }
        int i = 0;
        //处理文章数据
        for (Map content : contentListTreeMap) {
            // Each article gets a fresh id, remembered in contentIds for custom-model LINK_IDs and
            // template dataid attributes.
            long snowId = snowflake.nextId();
            contentIds.put(content.get("id").toString(), snowId);
            content.put("id", snowId);
            content.put("category_id", categoryIds.get(String.valueOf(content.get("category_id"))));
            // Publication times are spaced one second apart in list order to keep the exported
            // order; the third article (i = 2) gets now + 2000 ms.
            content.put("content_datetime", DateTime.of(System.currentTimeMillis() + i * 1000L));
            content.put("update_date", new Date());
            content.put("create_date", new Date());
            if (BasicUtil.getWebsiteApp() != null && BasicUtil.getWebsiteApp().getId().equals(appId)) {
                content.put("app_id", appId);
            }
            modelBiz.insert("CMS_CONTENT", content);
            i++;
        }
        // Custom-model rows need both maps because their LINK_ID points to an article or a
        // category depending on the model type.
        handleMdiyData(tmplDir, categoryIds, contentIds, appId);
        //处理占位符id问题
        templateIdReplace(tmplDir, categoryIds, contentIds, uploadDirFileNames);
    }

    /**
     * 执行自定义模型和表单模型插入sql
     *
     * @param model
     * @param params
     */
    private void executeMdiyInsertSql(ModelEntity model, Map params) {
        // The table name is spliced into the SQL text, so it is passed through
        // SqlInjectionUtil.filterContent first, as is each column name below.
        SqlInjectionUtil.filterContent(model.getModelTableName());
        Map fieldMap = new CaseInsensitiveMap(model.getFieldMap());
        // CaseInsensitiveMap stores keys lower-cased, which is why each field key is lower-cased
        // before the contains check and before params.get.
        params = new CaseInsensitiveMap(params);
        List<Map> fieldList = JSONUtil.toList(model.getModelField(), Map.class);
        List<Object> param = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(model.getModelTableName()).append(" (");
        StringBuilder values = new StringBuilder();
        Set<String> paramKeys = Collections.unmodifiableSet(new HashSet<>(params.keySet()));
        String fieldName = "";
        String type = "";
        String value = "";
        for (Map map : fieldList) {
            // Only fields declared in the model and present in the row become columns, in the
            // model's field order, with values bound positionally in the same order.
            fieldName = MapUtil.getStr(map, "key").toLowerCase();
            if (paramKeys.contains(fieldName)) {
                SqlInjectionUtil.filterContent(fieldName);
                type = MapUtil.getStr(map, "type", "String");
                // Date and time fields use the expression returned by handleTime in place of a
                // bare placeholder, while the row's value is still added to the parameters at that
                // position.
                if ("date".equalsIgnoreCase(type) || "time".equalsIgnoreCase(type)) {
                    value = new SqlQueryWrapper().handleTime(type);
                    sql.append(fieldName).append(", ");
                    values.append(value).append(", ");
                    param.add(params.get(fieldName));
                } else {
                    sql.append(fieldName).append(", ");
                    values.append("?, ");
                    param.add(params.get(fieldName));
                }
            }
        }
        // LINK_ID ties the row to an article or category and is added only when present, already
        // translated by handleMdiyData.
        if (StrUtil.isNotBlank(MapUtil.getStr(params, "LINK_ID"))) {
            sql.append("LINK_ID, ");
            values.append("?, ");
            param.add(MapUtil.getStr(params, "LINK_ID"));
        }
        // CREATE_BY is added only when the row had one, but the bound value is always the current
        // manager's id, not the exported one.
        if (StrUtil.isNotBlank(MapUtil.getStr(params, "CREATE_BY"))) {
            sql.append("CREATE_BY, ");
            values.append("?, ");
            param.add(BasicUtil.getManager().getId());
        }
        // CREATE_DATE and UPDATE_DATE are always inserted, taking the row's value when present and
        // the current time otherwise; e.g. INSERT INTO T (title, LINK_ID, CREATE_DATE,
        // UPDATE_DATE) VALUES (?, ?, ?, ?).
        sql.append("CREATE_DATE, ");
        values.append("?, ");
        if (StrUtil.isNotBlank(MapUtil.getStr(params, "CREATE_DATE"))) {
            param.add(MapUtil.getStr(params, "CREATE_DATE"));
        } else {
            param.add(new Date());
        }
        sql.append("UPDATE_DATE");
        values.append("?");
        if (StrUtil.isNotBlank(MapUtil.getStr(params, "UPDATE_DATE"))) {
            param.add(MapUtil.getStr(params, "UPDATE_DATE"));
        } else {
            param.add(new Date());
        }
        sql.append(") VALUES (");
        sql.append(values).append(")");
        modelBiz.update(sql.toString(), param.toArray());
    }

    /**
     * 删除之前自定义模型、自定义表单等等相关数据
     */
    private void delData() {
        AppEntity app = BasicUtil.getWebsiteApp();
        List<ModelEntity> modelEntityList;
        // Without a website app every article, category and custom form, model and tag definition
        // is removed; with one, deletion is limited to the current app.
        if (app == null) {
            LOG.debug("开始删除文章表数据...");
            //删除之前模板中的所有数据和资源文件
            modelBiz.execute("DELETE FROM cms_content");
            LOG.debug("开始删除栏目表数据...");
            modelBiz.execute("DELETE FROM cms_category");
            QueryWrapper<ModelEntity> wrapper = new QueryWrapper<ModelEntity>();
            wrapper.and(p -> {
                p.eq("MODEL_CUSTOM_TYPE", ModelCustomTypeEnum.FORM.getLabel()).or().eq("MODEL_CUSTOM_TYPE", ModelCustomTypeEnum.MODEL.getLabel()).or().eq("MODEL_CUSTOM_TYPE", ModelCustomTypeEnum.TAG.getLabel());
            });
            modelEntityList = modelBiz.list(wrapper);
        } else {
            app = BasicUtil.getApp();
            LOG.debug("开始删除站点{}文章表数据...", app.getAppId());
            modelBiz.execute("DELETE FROM cms_content WHERE APP_ID = " + app.getId());
            LOG.debug("开始删除站点{}栏目表数据...", app.getAppId());
            modelBiz.execute("DELETE FROM cms_category WHERE APP_ID = " + app.getId());
            LOG.debug("开始删除站点{}自定义模型和自定义业务数据...", app.getAppId());
            QueryWrapper<ModelEntity> wrapper = new QueryWrapper<ModelEntity>();
            wrapper
                    .eq("APP_ID", app.getAppId())
                    .and(p -> {
                p.eq("MODEL_CUSTOM_TYPE", ModelCustomTypeEnum.FORM.getLabel()).or().eq("MODEL_CUSTOM_TYPE", ModelCustomTypeEnum.MODEL.getLabel()).or().eq("MODEL_CUSTOM_TYPE", ModelCustomTypeEnum.TAG.getLabel());
            });
            modelEntityList = modelBiz.list(wrapper);
        }
        // Definitions are deleted by id, followed by the tag configs and tag rows that point to
        // them.
        List<String> modelIds = modelEntityList.stream().map(BaseEntity::getId).collect(Collectors.toList());
        modelBiz.delete(modelIds);
        // 删除自定义标签配置
        if (CollUtil.isNotEmpty(modelIds)) {
            configBiz.remove(new LambdaQueryWrapper<ConfigEntity>().in(ConfigEntity::getModelId, modelIds));
        }
        //删除自定义标签
        List<String> tagModelIds = modelEntityList.stream().filter(modelEntity -> ModelCustomTypeEnum.TAG.getLabel().equals(modelEntity.getModelCustomType())).map(modelEntity -> modelEntity.getId()).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(tagModelIds)) {
            //每个模型id一个占位符
            String placeholders = tagModelIds.stream().map(id -> "?").collect(Collectors.joining(", "));
            modelBiz.update("DELETE  FROM  MDIY_TAG WHERE MODEL_ID IN ( " + placeholders + " ) ", tagModelIds.toArray());
        }
        //删除自定义全局参数菜单
        net.calnovex.basic.biz.IModelBiz menuModelBiz = SpringUtil.getBean(net.calnovex.basic.biz.IModelBiz.class);
        LambdaQueryWrapper<net.calnovex.basic.entity.ModelEntity> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(net.calnovex.basic.entity.ModelEntity::getModelTitle, "自定义全局参数");
        if (app != null) {
            wrapper.eq(net.calnovex.basic.entity.ModelEntity::getAppId, app.getAppId());
        }
        int[] menuIds = menuModelBiz.list(wrapper).stream().map(net.calnovex.basic.entity.ModelEntity::getId).mapToInt(Integer::parseInt).toArray();
        menuModelBiz.delete(menuIds);
        // Finally the current app's upload folder is removed, resolved against the web root when
        // the configured path is relative.
        String upload = MSProperties.upload.path;
        LOG.debug("开始删除upload资源...");
        if (FileUtil.isAbsolutePath(upload)) {
            FileUtil.del(upload + "/" + BasicUtil.getApp().getId());
        } else {
            String rootPath = BasicUtil.getRealPath("/");
            FileUtil.del(rootPath + upload + "/" + BasicUtil.getApp().getId());
        }
    }

    /**
     * 处理CSS中的upload路径问题
     *
     * @param tmplFilePath
     */
    private void impHandleCssAndHtml(String tmplFilePath) {
        // Only .css files are changed; stylesheet references to uploads are pointed at ../images
        // instead.
        List<File> tmplDirFiles = FileUtil.loopFiles(tmplFilePath);
        tmplDirFiles.forEach(file -> {
            if ("css".equals(FileUtil.extName(file))) {
                String cssContent = FileUtil.readString(file, StandardCharsets.UTF_8);
                // The "/upload/1/" forms are replaced before the general ones so the segment after
                // upload is dropped: url(/upload/1/a.png) becomes url(../images/a.png), while
                // url(/upload/x.png) becomes url(../images/x.png).
                cssContent = cssContent.replaceAll("url\\(/upload/1/", "url(../images/");
                cssContent = cssContent.replaceAll("url\\(\"/upload/1/", "url(\"../images/");
                cssContent = cssContent.replaceAll("url\\(/upload", "url(../images");
                cssContent = cssContent.replaceAll("url\\(\"/upload", "url(\"../images");
                FileUtil.writeString(cssContent, file, StandardCharsets.UTF_8);
            }
        });
    }

    /**
     * 处理json数据
     *
     * @param uploadDirFileNames 导出模板有效的upload文件夹名
     * @param tmplDir            解压模板路径
     * @param jsonName           json名
     * @param appId              站点id
     * @return
     */
    private String impHandleJsonData(List<String> uploadDirFileNames, String tmplDir, String jsonName, String appId) {
        // Reads one exported JSON file as text so upload paths can be rewritten before it is
        // parsed.
        String jsonStr = FileUtil.readString(tmplDir + "/data/" + jsonName, StandardCharsets.UTF_8);
        //当前站点仅用到一个upload子文件夹
        for (String uploadDirFileName : uploadDirFileNames) {
            // Collected folder names get the app id inserted; with appId 7, "/upload/editor/a.png"
            // becomes "/upload/7/editor/a.png".
            jsonStr = jsonStr.replaceAll("/upload/" + uploadDirFileName, "/upload/" + appId + "/" + uploadDirFileName);
        }
        //当前站点没用到多个upload子文件夹
        jsonStr = jsonStr.replaceAll("/upload/[\\d]+/", "/upload/" + appId + "/");
        return jsonStr;
    }

    /**
     * 替换自定义模型和表单模型导入问题
     *
     * @param tmplDir
     * @param categoryIds
     * @param contentIds
     * @param appId
     */
    private void handleMdiyData(String tmplDir, Map<String, Long> categoryIds, Map<String, Long> contentIds, String appId) {
        File dataFile = new File(tmplDir + "/data");
        //如果是单独导入站点模板处理模型表名称方法
        AppEntity websiteApp = BasicUtil.getWebsiteApp();
        // In multi-site mode the per-site table name is the stored name plus "_" and the website
        // app's id.
        String modelTableNameSuffix = "";
        if (websiteApp != null) {
            modelTableNameSuffix = "_" + websiteApp.getAppId();
        }
        // Matches both MODEL_JSON_<table> and MODEL_JSON_TAG_<name> files written by backup.
        File[] mdiyModelJsons = dataFile.listFiles((file) -> {
            return file.getName().startsWith("MODEL_JSON");
        });
        // Records the data tables of models already imported in this call so that a later failure
        // can drop them.
        List<String> tableNames = new ArrayList<>();
        for (File mdiyModelJson : mdiyModelJsons) {
            String modelEntityJson = FileUtil.readString(mdiyModelJson.getPath(), StandardCharsets.UTF_8);
            ModelEntity modelEntity = JSONUtil.toBean(modelEntityJson, ModelEntity.class);
            String modelJson = modelEntity.getModelJson();
            ModelJsonBean modelJsonBean = JSONUtil.toBean(modelJson, ModelJsonBean.class);
            modelJsonBean.setTableName(modelJsonBean.getTableName());
            //导入名称和字段
            modelJsonBean.setTitle(modelEntity.getModelName());
            modelJsonBean.setField(modelEntity.getModelField());
            try {
                // Tags go through configBiz and other types through modelBiz; a false result is
                // turned into a BusinessException.
                if (ModelCustomTypeEnum.TAG.getLabel().equalsIgnoreCase(modelEntity.getModelCustomType())) {
                    if (!configBiz.importConfig(modelEntity.getModelCustomType(), modelJsonBean)) {
                        throw new BusinessException("导入" + modelEntity.getModelName() + "模型失败，请检查在自定义模块是否有重复名称");
                    }
                } else {
                    if (!modelBiz.importModel(modelEntity.getModelCustomType(), modelJsonBean, modelEntity.getModelType())) {
                        throw new BusinessException("导入" + modelEntity.getModelName() + "模型失败，请检查在自定义模块是否有重复名称");
                    }
                }
            } catch (BusinessException e) {
                //如果出现导入异常，删除所有已创建表
                for (String tableName : tableNames) {
                    modelBiz.execute("DROP TABLE " + tableName);
                }
                throw new BusinessException("导入" + modelEntity.getModelName() + "失败，请检查在自定义模块是否有重复名称");
            }
            LambdaQueryWrapper<ModelEntity> wrapper = new LambdaQueryWrapper<ModelEntity>();
            // Row data is found by prefixing "DATA_" to the definition file name; when missing, as
            // for tags, an empty array is used.
            File mdiyModelDataFile = new File(dataFile, "DATA_" + mdiyModelJson.getName());
            String modelDataJson;
            if (!mdiyModelDataFile.exists()) {
                modelDataJson = "[]";
            } else {
                modelDataJson = FileUtil.readString(mdiyModelDataFile.getPath(), StandardCharsets.UTF_8);
            }
            // Upload paths inside custom rows are moved to the target app the same way as in
            // impHandleJsonData.
            modelDataJson = modelDataJson.replaceAll("/upload/[\\d]+/", "/upload/" + appId + "/");
            String tableName = modelEntity.getModelTableName() + modelTableNameSuffix;
            if (ModelCustomTypeEnum.MODEL.getLabel().equals(modelEntity.getModelCustomType())) {
                tableNames.add(tableName);
                // Finds the freshly created model by its table name, whose id then replaces the
                // old exported id everywhere.
                wrapper.eq(ModelEntity::getModelTableName, "MDIY_MODEL_" + modelJsonBean.getTableName());
                ModelEntity mdiyModelEntity = modelBiz.getOne(wrapper);
                //将栏目关联的旧模型id替换为新导入的模型id
                String mdiyModelEntityId = mdiyModelEntity.getId();
                // A "cms" model is linked to categories through MDIY_MODEL_ID and its rows point
                // to articles; other model types use MDIY_CATEGORY_MODEL_ID and point to
                // categories.
                String whereCondition = "cms".equals(modelEntity.getModelType()) ? "MDIY_MODEL_ID" : "MDIY_CATEGORY_MODEL_ID";
                // Imported categories still carry the old model id, so each one referencing it is
                // updated to the new id.
                List<Map<String, Object>> categoryMaps = modelBiz.queryForList("SELECT * FROM CMS_CATEGORY WHERE " + whereCondition + " = ?", new Object[]{modelEntity.getId()});
                if (CollectionUtil.isNotEmpty(categoryMaps)) {
                    for (Map categoryMap : categoryMaps) {
                        Map fieldsMap = new HashMap();
                        fieldsMap.put(whereCondition, mdiyModelEntityId);
                        Map whereMap = new HashMap();
                        whereMap.put("id", categoryMap.get("id"));
                        modelBiz.update("CMS_CATEGORY", fieldsMap, whereMap);
                    }
                }
                Map<String, Long> curModelReplaceId = "cms".equals(modelEntity.getModelType()) ? contentIds : categoryIds;
                List<Map> modelDataMaps = JSONUtil.toList(modelDataJson, Map.class);
                for (Map modelDataMap : modelDataMaps) {
                    // Each row must have a LINK_ID; it is translated to the new article or
                    // category id, or becomes null when the old id is unknown.
                    modelDataMap.put("LINK_ID", curModelReplaceId.get(modelDataMap.get("LINK_ID").toString()));
                    executeMdiyInsertSql(mdiyModelEntity, modelDataMap);
                }
            } else if (ModelCustomTypeEnum.TAG.getLabel().equals(modelEntity.getModelCustomType())) {
                // Tag models are found by type and name, since they have no table name.
                wrapper.eq(ModelEntity::getModelCustomType, ModelCustomTypeEnum.TAG.getLabel()).eq(ModelEntity::getModelName, modelJsonBean.getTitle());
                ModelEntity mdiyModelEntity = modelBiz.getOne(wrapper);
                File tagFile = new File(dataFile, "TAG_JSON_" + modelJsonBean.getTitle());
                String tagJson = FileUtil.readString(tagFile.getPath() + ".json", StandardCharsets.UTF_8);
                List<Map> tagList = JSONUtil.toList(tagJson, Map.class);
                for (Map map : tagList) {
                    // Tag rows are re-pointed to the new model and, in multi-site mode, to the
                    // website app's id; otherwise any exported APP_ID is removed.
                    map.put("MODEL_ID", mdiyModelEntity.getId());
                    if (websiteApp != null) {
                        map.put("APP_ID", websiteApp.getId());
                    } else {
                        map.remove("APP_ID");
                    }
                    modelBiz.insert("MDIY_TAG", map);
                }
                File tagDataFile = new File(dataFile, "TAG_DATA_JSON_" + modelJsonBean.getTitle());
                String tagDataJson = FileUtil.readString(tagDataFile.getPath() + ".json", StandardCharsets.UTF_8);
                tagList = JSONUtil.toList(tagDataJson, Map.class);
                for (Map map : tagList) {
                    map.put("MODEL_ID", mdiyModelEntity.getId());
                    HashMap<Object, Object> whereField = new HashMap<>();
                    whereField.put("MODEL_ID", mdiyModelEntity.getId());
                    if (websiteApp != null) {
                        map.put("APP_ID", websiteApp.getId());
                    } else {
                        map.remove("APP_ID");
                    }
                    // Exported config rows are written as updates keyed on the new MODEL_ID, not
                    // as inserts.
                    modelBiz.update("MDIY_CONFIG", map, whereField);
                }
                String globalTagJson = "[{\"createBy\":\"\",\"createDate\":null,\"del\":0,\"id\":\"1821\",\"remarks\":null,\"updateBy\":\"57\",\"updateDate\":\"2024-11-26 09:25:22\",\"order\":null,\"modelTitle\":\"自定义全局参数\",\"modelDatetime\":1732584270000,\"modelId\":84,\"modelUrl\":\"mdiy/tag/globalTag/config.do?modelId=1860892324126367745&isEditor=true\",\"modelCode\":\"\",\"isChild\":\"\",\"modelIcon\":\"\",\"modelSort\":0,\"modelChildList\":[{\"createBy\":null,\"createDate\":null,\"del\":0,\"id\":\"1825\",\"remarks\":null,\"updateBy\":null,\"updateDate\":null,\"order\":null,\"modelTitle\":\"配置\",\"modelDatetime\":1732584270000,\"modelId\":1821,\"modelUrl\":\"mdiy:tag:config\",\"modelCode\":null,\"isChild\":null,\"modelIcon\":null,\"modelSort\":0,\"modelChildList\":null,\"modelIsMenu\":0,\"chick\":0,\"depth\":2,\"modelParentIds\":\"84,1821\"},{\"createBy\":null,\"createDate\":null,\"del\":0,\"id\":\"1824\",\"remarks\":null,\"updateBy\":null,\"updateDate\":null,\"order\":null,\"modelTitle\":\"查看\",\"modelDatetime\":1732584270000,\"modelId\":1821,\"modelUrl\":\"mdiy:tag:view\",\"modelCode\":null,\"isChild\":null,\"modelIcon\":null,\"modelSort\":0,\"modelChildList\":null,\"modelIsMenu\":0,\"chick\":0,\"depth\":2,\"modelParentIds\":\"84,1821\"},{\"createBy\":null,\"createDate\":null,\"del\":0,\"id\":\"1823\",\"remarks\":null,\"updateBy\":null,\"updateDate\":null,\"order\":null,\"modelTitle\":\"编辑\",\"modelDatetime\":1732584270000,\"modelId\":1821,\"modelUrl\":\"mdiy:tag:update\",\"modelCode\":null,\"isChild\":null,\"modelIcon\":null,\"modelSort\":0,\"modelChildList\":null,\"modelIsMenu\":0,\"chick\":0,\"depth\":2,\"modelParentIds\":\"84,1821\"},{\"createBy\":null,\"createDate\":null,\"del\":0,\"id\":\"1822\",\"remarks\":null,\"updateBy\":null,\"updateDate\":null,\"order\":null,\"modelTitle\":\"新增\",\"modelDatetime\":1732584270000,\"modelId\":1821,\"modelUrl\":\"mdiy:tag:save\",\"modelCode\":null,\"isChild\":null,\"modelIcon\":null,\"modelSort\":0,\"modelChildList\":null,\"modelIsMenu\":0,\"chick\":0,\"depth\":2,\"modelParentIds\":\"84,1821\"}],\"modelIsMenu\":1,\"chick\":0,\"depth\":1,\"modelParentIds\":\"84\"}]";
                // Parsed from the embedded JSON menu definition, which holds one top-level entry
                // and its child entries.
                List<net.calnovex.basic.entity.ModelEntity> modelEntityList = JSONUtil.toList(globalTagJson, net.calnovex.basic.entity.ModelEntity.class);
                net.calnovex.basic.biz.IModelBiz menuModelBiz = SpringUtil.getBean(net.calnovex.basic.biz.IModelBiz.class);
                List<net.calnovex.basic.entity.ModelEntity> tagMenuList = menuModelBiz.lambdaQuery().eq(net.calnovex.basic.entity.ModelEntity::getModelTitle, "自定义全局参数")
                        .eq(websiteApp != null, net.calnovex.basic.entity.ModelEntity::getAppId, appId).list();
                // Menus are created only when no "自定义全局参数" entry exists (in multi-site mode, for
                // this app), so importing several tag models creates it only once.
                if (CollUtil.isEmpty(tagMenuList)) {
                    for (net.calnovex.basic.entity.ModelEntity model : modelEntityList) {
                        // Only the top-level entry is passed to importModel, with its URL pointing
                        // at the new tag model's id.
                        if (model.getModelIsMenu() == 1) {
                            model.setModelUrl(StrFormatter.format("mdiy/tag/globalTag/config.do?modelId={}&isEditor=true", mdiyModelEntity.getId()));
                            if (websiteApp != null) {
                                model.setAppId(appId);
                            }
                            menuModelBiz.importModel(model, BasicUtil.getManager().getRoleId(), "84", 84);
                        }
                    }
                }
            } else {
                tableNames.add(tableName);
                // Form models are found by "MDIY_FORM_" plus the table name; their rows are
                // inserted without LINK_ID translation.
                wrapper.eq(ModelEntity::getModelTableName, "MDIY_FORM_" + modelJsonBean.getTableName());
                ModelEntity mdiyModelEntity = modelBiz.getOne(wrapper);
                List<Map> mdiyFormDataMaps = JSONUtil.toList(modelDataJson, Map.class);
                for (Map mdiyFormDataMap : mdiyFormDataMaps) {
                    executeMdiyInsertSql(mdiyModelEntity, mdiyFormDataMap);
                }
            }

        }
    }

    /**
     * 替换html问题
     *
     * @param htmlFilePath
     * @param template
     * @param appId
     */
    private void htmlReplace(String htmlFilePath, String template, String appId) {
        File html = new File(htmlFilePath);
        File[] htmlFiles = html.listFiles();
        // The current app's URL is removed from every file so links become root-relative.
        String appUrl = BasicUtil.getApp().getAppUrl();
        for (File htmlFile : htmlFiles) {
            // Subdirectories are handled by recursion, so the whole html tree is rewritten in
            // place.
            if (htmlFile.isDirectory()) {
                //递归处理目录
                htmlReplace(htmlFile.getPath(), template, appId);
            } else {
                String htmlContent = FileUtil.readString(htmlFile, StandardCharsets.UTF_8);
                //替换网站地址
                htmlContent = htmlContent.replaceAll(appUrl + "//", "/");
                htmlContent = htmlContent.replaceAll(appUrl + "/", "/");
                htmlContent = htmlContent.replaceAll(appUrl, "/");
                //替换访问路径
                htmlContent = htmlContent.replaceAll("/" + template + "/" + appId, "");
                htmlContent = htmlContent.replaceAll("upload/" + appId, "upload");
                FileUtil.writeString(htmlContent, htmlFile, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * 处理模板占位符问题
     *
     * @param templatePath
     * @param categoryIds
     * @param contentIds
     * @param uploadDirFileNames
     */
    private void templateIdReplace(String templatePath, Map<String, Long> categoryIds, Map<String, Long> contentIds,
                                   List<String> uploadDirFileNames) {
        //因为传递时没有处理top_id
        categoryIds.put("0", 0L);
        //查找所有htm和html模板文件
        List<File> templateFiles = FileUtil.loopFiles(templatePath, file -> FileUtil.extName(file).equals("html") || FileUtil.extName(file).equals("htm"));
        templateFiles.forEach(templateFile -> {
            List<String> fileLines = FileUtil.readLines(templateFile, StandardCharsets.UTF_8);
            //临时行内容
            String line = "";
            //新文件行内容
            String newFile = "";
            Iterator<String> linesIterator = fileLines.iterator();
            // Upload paths and log messages use the current app's id.
            String appId = BasicUtil.getApp().getId();
            while (linesIterator.hasNext()) {
                line = linesIterator.next();
                //当前站点仅用到一个upload子文件夹
                if (CollectionUtil.isNotEmpty(uploadDirFileNames)) {
                    for (String uploadDirFileName : uploadDirFileNames) {
                        line = line.replaceAll("upload/" + uploadDirFileName, "upload/" + appId + "/" + uploadDirFileName);
                    }
                } else {
                    line = line.replaceAll("upload/[\\d]+/", "upload/" + appId + "/");
                }
                //替换标签里typeId
                Pattern tmplListPattern = Pattern.compile("typeid[\\s]?=[\\s]?([\"|'])?([\\d]+)([\"|']?)");
                Matcher matcher = tmplListPattern.matcher(line);
                if (matcher.find()) {
                    line = matcher.replaceAll(match -> {
                        String categoryId = "";
                        if (Objects.nonNull(categoryIds.get(match.group(2)))) {
                            categoryId = categoryIds.get(match.group(2)).toString();
                        } else {
                            LOG.debug("站点{} 栏目id{}替换异常", appId, match.group(2));
                        }
                        return "typeid=\"" + categoryId + "\"";
                    });
                }
                //替换标签里dataId
                tmplListPattern = Pattern.compile("dataid[\\s]?=[\\s]?([\"|'])?([\\d]+)([\"|']?)");
                matcher = tmplListPattern.matcher(line);
                if (matcher.find()) {
                    line = matcher.replaceAll(match -> {
                        String contentId = "";
                        if (Objects.nonNull(contentIds.get(match.group(2)))) {
                            contentId = contentIds.get(match.group(2)).toString();
                        } else {
                            LOG.debug("站点{} 文章id{}替换异常", appId, match.group(2));
                        }
                        return "dataid=\"" + contentId + "\"";
                    });
                }
                //替换搜索框
                tmplListPattern = Pattern.compile("value=\\D?([\\d,+]*)\\D?[\\s\\S]*name=\\S?categoryIds\\S?");
                matcher = tmplListPattern.matcher(line);
                if (matcher.find()) {
                    String inputCategoryIds = matcher.group(1);
                    String oldIds = inputCategoryIds;
                    //如果搜索框包含多个栏目id
                    if (StringUtils.isNotBlank(inputCategoryIds) && inputCategoryIds.contains(",")) {
                        StringBuilder newCategoryIds = new StringBuilder();
                        String[] categoryIdArr = inputCategoryIds.split(",");
                        for (String s : categoryIdArr) {
                            if (StringUtils.isNotBlank(newCategoryIds)) {
                                newCategoryIds.append(",");
                            }
                            if (Objects.nonNull(categoryIds.get(s))) {
                                newCategoryIds.append(categoryIds.get(s));
                            } else {
                                LOG.debug("站点{} 替换搜索栏目categoryIds中的{}异常", appId, s);
                            }
                        }
                        inputCategoryIds = newCategoryIds.toString();
                    } else {
                        //如果搜索框包含一个栏目id
                        if (Objects.nonNull(categoryIds.get(inputCategoryIds))) {
                            inputCategoryIds = categoryIds.get(inputCategoryIds).toString();
                        } else {
                            LOG.debug("站点{} 替换搜索栏目categoryIds中的{}异常", appId, inputCategoryIds);
                        }
                    }
                    // The translated ids are put back into the matched text, which then replaces
                    // the match on the line.
                    String group = matcher.group();
                    group = group.replace(oldIds, inputCategoryIds);
                    line = matcher.replaceAll(group);
                }
                //替换标签里typeids
                tmplListPattern = Pattern.compile("typeids=(['\"]?[\\d,\\s]+['\"]?)");
                matcher = tmplListPattern.matcher(line);
                if (matcher.find()) {
                    line = matcher.replaceAll(match -> {
                        String oldTypeids = match.group(1);
                        String standardOldTypeIds = oldTypeids.replaceAll("['\"]", "");
                        String[] typeidArray = standardOldTypeIds.split(",");
                        String newTypeids = oldTypeids.replaceAll("\\d+", "{}");
                        for (String typeid : typeidArray) {
                            String categoryId = "";
                            if (Objects.nonNull(categoryIds.get(typeid.trim()))) {
                                categoryId = categoryIds.get(typeid.trim()).toString();
                            } else {
                                LOG.debug("站点{} 替换typeids中的栏目id{}异常", appId, typeid);
                            }
                            newTypeids = StrUtil.format(newTypeids, categoryId);
                        }
                        String group = match.group();
                        group = group.replace(oldTypeids, newTypeids);
                        return group;
                    });
                }
                // Lines are joined with "\n", so the rewritten file always ends with a newline.
                newFile += line + "\n";
            }
            FileUtil.writeString(newFile, templateFile, StandardCharsets.UTF_8);
        });
    }

    /**
     * 在模板的全局html路径标签后追加模板路径标签
     *
     * @param templatePath
     */
    private void coOrGovTagReplace(String templatePath) {
        //查找所有htm和html模板文件
        List<File> templateFiles = FileUtil.loopFiles(templatePath, (file) -> {
            return FileUtil.extName(file).equals("html") || FileUtil.extName(file).equals("htm");
        });
        templateFiles.forEach(templateFile -> {
            String fileContent = FileUtil.readString(templateFile, StandardCharsets.UTF_8);
            // Every {ms:global.html/} becomes {ms:global.html/}/{ms:global.template/}, adding the
            // template path segment after the global html path.
            fileContent = fileContent.replaceAll("\\{ms:global.html/}", "{ms:global.html/}/{ms:global.template/}");
            FileUtil.writeString(fileContent, templateFile, StandardCharsets.UTF_8);
        });
    }

    /**
     * 导出党政和企业模板时重新写入所有模板文件
     *
     * @param templatePath
     */
    private void coOrGovTmplExp(String templatePath) {
        //查找所有htm和html模板文件
        List<File> templateFiles = FileUtil.loopFiles(templatePath, (file) -> {
            // Rewrites every html and htm file under the export with its content read and written
            // as UTF-8.
            return FileUtil.extName(file).equals("html") || FileUtil.extName(file).equals("htm");
        });
        templateFiles.forEach(templateFile -> {
            String fileContent = FileUtil.readString(templateFile, StandardCharsets.UTF_8);
            FileUtil.writeString(fileContent, templateFile, StandardCharsets.UTF_8);
        });
    }

    /**
     * 站点导出时处理模板标签
     *
     * @param templatePath
     */
    private void websiteExpTmpl(String templatePath) {
        //查找所有htm和html模板文件
        List<File> templateFiles = FileUtil.loopFiles(templatePath, (file) -> {
            return FileUtil.extName(file).equals("html") || FileUtil.extName(file).equals("htm");
        });
        templateFiles.forEach(templateFile -> {
            List<String> fileLines = FileUtil.readLines(templateFile, StandardCharsets.UTF_8);
            //临时行内容
            String line = "";
            //新文件行内容
            String newFile = "";
            Iterator<String> linesIterator = fileLines.iterator();
            while (linesIterator.hasNext()) {
                line = linesIterator.next();
                //替换tableName带有appid
                Pattern pattern = Pattern.compile("tableName.*=\"(([\\s\\S]*?)\\d+)\"");
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    // The whole match is replaced, including anything between "tableName" and "=",
                    // and every match on the line takes group 2 from the first find.
                    newFile += matcher.replaceAll("tableName=\"" + matcher.group(2) + "\"") + "\n";
                } else {
                    newFile += line + "\n";
                }
            }
            FileUtil.writeString(newFile, templateFile, StandardCharsets.UTF_8);
        });
    }
}
