#!/usr/bin/env bash
# Starts what the service needs on this machine, installing it when missing: MariaDB with the
# database and user of application.properties, Redis and the SSO stand-in. Then
#   ./run.sh test    builds and runs the tests (they bring their own SMTP server, GreenMail);
#   ./run.sh start   starts GreenMail standalone on the SMTP port of application.properties and the
#                    service itself.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target

listening() { (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { for _ in $(seq 60); do listening "$1" && return; sleep 1; done; echo "nothing on port $1" >&2; exit 1; }

if ! command -v mariadbd > /dev/null || ! command -v redis-server > /dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server > /dev/null
fi

listening 3306 || service mariadb start > /dev/null
wait_for 3306
mariadb -e "CREATE DATABASE IF NOT EXISTS oms;
    CREATE USER IF NOT EXISTS 'oms'@'localhost' IDENTIFIED BY 'oms-secret';
    GRANT ALL ON oms.* TO 'oms'@'localhost';"

listening 6379 || redis-server --daemonize yes > /dev/null
wait_for 6379

listening 8089 || nohup java stubs/sso/SsoServer.java 8089 > target/sso.log 2>&1 &
wait_for 8089

case "${1:-}" in
    test)
        mvn -B test
        ;;
    start)
        if ! listening 3025; then
            mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
            nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 \
                -jar target/greenmail-standalone-1.6.15.jar > target/greenmail.log 2>&1 &
            wait_for 3025
        fi
        mvn -B spring-boot:run
        ;;
    *)
        echo "usage: $0 test|start" >&2
        exit 2
        ;;
esac
