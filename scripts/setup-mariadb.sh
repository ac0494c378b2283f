#!/usr/bin/env bash
# 在本机安装、启动 MariaDB，并创建本程序的数据库和用户（以 root 运行）
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
# 程序的sql中表名大小写混用，表名不区分大小写
printf '[mysqld]\nlower_case_table_names = 1\n' > /etc/mysql/mariadb.conf.d/90-ms-store.cnf
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
[ "$(mariadb -N -e 'SELECT @@lower_case_table_names')" = 1 ] || service mariadb restart
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS ms_store DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ms_store'@'localhost' IDENTIFIED BY 'ms_store';
GRANT ALL PRIVILEGES ON ms_store.* TO 'ms_store'@'localhost';
SQL
