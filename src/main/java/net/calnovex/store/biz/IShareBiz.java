package net.calnovex.store.biz;

import java.io.IOException;

/**
 * 分享模板逻辑组件
 *
 */
public interface IShareBiz {
	/**
	 * 分享模板压缩包
	 * @param backDir 备份目录名称
	 */
	public String backup(String backDir) throws IOException;
	
	/**
	 * 分享模板解压缩
	 * @param tmplName 模板名称
	 */
	public void tmplUnZip(String tmplName);
	
	/**
	 * 分享模板解压缩
	 * @param appId 应用id
	 * @param tmplName 模板名称
	 */
	public void tmplUnZip(String appId, String tmplName);
}
