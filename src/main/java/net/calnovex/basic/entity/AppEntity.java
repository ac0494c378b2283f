/*
 * Site row of table APP: a logo, an output directory and an address. The host of the address is
 * the key under which AppBizImpl caches the site.
 */
package net.calnovex.basic.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import net.calnovex.base.entity.BaseEntity;

/**
 * 站点
 *
 */
@TableName("APP")
public class AppEntity extends BaseEntity {

    /**
     * 站点logo
     */
    private String appLogo;

    /**
     * 站点生成目录
     */
    private String appDir;

    /**
     * 站点地址
     */
    private String appUrl;

    /**
     * 站点编号，即id
     */
    public String getAppId() {
        // No field backs appId; it reads the inherited id, so the two always agree.
        return getId();
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppDir() {
        return appDir;
    }

    public void setAppDir(String appDir) {
        this.appDir = appDir;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
