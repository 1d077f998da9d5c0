#!/usr/bin/env bash
# Starts the servers the tests use, on 127.0.0.1 only, and points the code's host names at this machine.
set -u
for h in i.purifier.example i.smart.cmcm.com weather.ksmobile.com ap.liebao.cn push.service.example \
         crash-report.example crashreport.example cloud.example support.example www.baidu.com; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$h\$" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done
pgrep -x memcached >/dev/null || memcached -d -u root -l 127.0.0.1 -p 11211
# MariaDB on 127.0.0.1:3306 with the database and user that src/main/resources/tcl_commontools.xml names
if ! mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break; sleep 0.5; done
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS tcl_commons CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'tcl'@'127.0.0.1' IDENTIFIED BY 'tcl_commons';
CREATE USER IF NOT EXISTS 'tcl'@'localhost' IDENTIFIED BY 'tcl_commons';
GRANT ALL ON tcl_commons.* TO 'tcl'@'127.0.0.1';
GRANT ALL ON tcl_commons.* TO 'tcl'@'localhost';
CREATE TABLE IF NOT EXISTS tcl_commons.app_file (id INT PRIMARY KEY, name VARCHAR(64));
SQL
