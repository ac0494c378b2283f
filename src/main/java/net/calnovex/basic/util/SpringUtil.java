package net.calnovex.basic.util;

/**
 * spring工具，从运行中的spring容器取bean；容器由hutool的SpringUtil（自动配置）持有
 *
 */
public class SpringUtil extends cn.hutool.extra.spring.SpringUtil {
}
