#!/usr/bin/env bash
# Starts the servers the tests use, on 127.0.0.1 only, and points the code's host names at this machine.
set -u
for h in i.purifier.example i.smart.cmcm.com weather.ksmobile.com ap.liebao.cn push.service.example \
         crash-report.example crashreport.example cloud.example support.example; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$h\$" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done
pgrep -x memcached >/dev/null || memcached -d -u root -l 127.0.0.1 -p 11211
