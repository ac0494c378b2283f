/*
 * Command-line entry that starts the Spring context, puts an administrator into the process
 * session, then runs one template share task: a backup of a directory whose result is printed, or
 * an import of a template, optionally for a given site. The try block closes the context once the
 * task returns.
 */
package net.calnovex;

import java.io.IOException;

import net.calnovex.basic.entity.ManagerEntity;
import net.calnovex.basic.util.BasicUtil;
import net.calnovex.store.biz.IShareBiz;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * 启动：在站点目录中运行模板分享任务
 * backup &lt;dir&gt;、import &lt;tmplName&gt;、import &lt;appId&gt; &lt;tmplName&gt;
 *
 */
@SpringBootApplication
@MapperScan(basePackages = "net.calnovex.**.dao", nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class MSApplication {

    public static void main(String[] args) throws IOException {
        // Fewer than two arguments, or a command other than backup or import, exits with status 1
        // before Spring starts; e.g. "import" alone fails, while "import a b" passes.
        if (args.length < 2 || !"backup".equals(args[0]) && !"import".equals(args[0])) {
            System.err.println("用法: backup <dir> | import <tmplName> | import <appId> <tmplName>");
            System.exit(1);
        }
        try (ConfigurableApplicationContext context = SpringApplication.run(MSApplication.class, args)) {
            // The manager has to be in the session before any share task runs.
            login();
            IShareBiz shareBiz = context.getBean(IShareBiz.class);
            if ("backup".equals(args[0])) {
                System.out.println(shareBiz.backup(args[1]));
            } else if (args.length > 2) {
                shareBiz.tmplUnZip(args[1], args[2]);
            } else {
                shareBiz.tmplUnZip(args[1]);
            }
        }
    }

    /**
     * 管理员登录：将超级管理员（编号1，角色1）放入会话
     */
    public static void login() {
        ManagerEntity manager = new ManagerEntity();
        manager.setId("1");
        manager.setRoleId(1);
        BasicUtil.setSession(BasicUtil.MANAGER_SESSION, manager);
    }
}
