/*
 * Binds ms.upload.path, ms.upload.template and ms.diy.htmlDir from configuration into static
 * holders. Code without Spring injection can then read, for example, MSProperties.upload.path
 * directly.
 */
package net.calnovex.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 系统配置，ms.upload.* 和 ms.diy.*，启动时绑定到静态字段
 *
 */
@Component
@ConfigurationProperties(prefix = "ms")
public class MSProperties {

    /**
     * These are created eagerly with defaults. The getters hand Spring the same objects, and their
     * setters overwrite the defaults, so configured values appear only once the context has
     * started.
     */
    public static UploadProperties upload = new UploadProperties();

    public static DiyProperties diy = new DiyProperties();

    public UploadProperties getUpload() {
        return upload;
    }

    public DiyProperties getDiy() {
        return diy;
    }

    /**
     * 上传配置
     */
    public static class UploadProperties {

        /**
         * 上传文件夹
         */
        public String path = "upload";

        /**
         * 模板文件夹
         */
        public String template = "template";

        public void setPath(String path) {
            this.path = path;
        }

        public void setTemplate(String template) {
            this.template = template;
        }
    }

    /**
     * 自定义配置
     */
    public static class DiyProperties {

        /**
         * 静态html文件夹
         */
        public String htmlDir = "html";

        public void setHtmlDir(String htmlDir) {
            this.htmlDir = htmlDir;
        }
    }
}
