package net.calnovex.store.biz;

import java.io.IOException;

/**
 * 分享模板逻辑组件
 *
 */
public interface IShareBiz {
	/**
	 * 分享模板压缩包
	 * @param path 模板路径
	 */
	public String backup(String path) throws IOException;
	
	/**
	 * 分享模板解压缩
	 * @param path 压缩路径
	 */
	public void tmplUnZip(String path);
	
	/**
	 * 分享模板解压缩
	 * @param path 压缩路径
	 * @param targetPath 解压路径
	 */
	public void tmplUnZip(String path, String targetPath);
}
