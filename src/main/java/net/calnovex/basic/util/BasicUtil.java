/*
 * Holds the caller's context for a program that runs without web requests. It keeps a process-wide
 * session map and resolves paths under the working directory. The current site comes from the
 * session, or else from the domain cache that AppBizImpl fills.
 */
package net.calnovex.basic.util;

import cn.hutool.core.util.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.calnovex.basic.biz.IAppBiz;
import net.calnovex.basic.entity.AppEntity;
import net.calnovex.basic.entity.ManagerEntity;

/**
 * 调用方上下文：程序目录、会话、当前站点和管理员（本程序不经过web请求）
 *
 */
public class BasicUtil {

    /**
     * 会话中管理员的键
     */
    public static final String MANAGER_SESSION = "manager_session";

    /**
     * 会话
     */
    private static final Map<String, Object> SESSION = new HashMap<>();

    /**
     * 程序工作目录下的路径，getRealPath("/") 以分隔符结尾
     *
     * @param path 相对路径
     * @return 绝对路径
     */
    public static String getRealPath(String path) {
        // Leading slashes or backslashes are stripped so that exactly one separator follows
        // user.dir; getRealPath("/") gives user.dir plus a separator, and "upload/a" gives
        // user.dir, a separator, then upload/a.
        return System.getProperty("user.dir") + File.separator + path.replaceFirst("^[/\\\\]+", "");
    }

    /**
     * One map is shared by the whole process, so a value set here is seen by every later getter.
     */
    public static void setSession(String key, Object value) {
        SESSION.put(key, value);
    }

    /**
     * 会话中的站点，多站点时由调用方放入
     */
    public static AppEntity getWebsiteApp() {
        return (AppEntity) SESSION.get("app");
    }

    /**
     * 当前站点：会话中的站点，否则按域名从缓存取
     */
    public static AppEntity getApp() {
        AppEntity app = getWebsiteApp();
        if (app != null) {
            return app;
        }
        // On a miss the cache is reloaded from the database once and read again; if no site's host
        // matches, null is returned.
        app = (AppEntity) MapCacheUtil.get(getDomain());
        if (app == null) {
            SpringUtil.getBean(IAppBiz.class).updateCache();
            app = (AppEntity) MapCacheUtil.get(getDomain());
        }
        return app;
    }

    /**
     * 本程序地址
     */
    public static String getUrl() {
        return "http://localhost:" + SpringUtil.getProperty("server.port", "8080")
                + SpringUtil.getProperty("server.servlet.context-path", "");
    }

    public static String getDomain() {
        // Always localhost, because getUrl builds on it; getApp uses this value as its cache key.
        return URLUtil.url(getUrl()).getHost();
    }

    public static ManagerEntity getManager() {
        return (ManagerEntity) SESSION.get(MANAGER_SESSION);
    }
}
