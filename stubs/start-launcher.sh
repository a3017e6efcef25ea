#!/usr/bin/env bash
# Starts the M3W launcher against the stand-in M3W servers (stubs/m3wstub/M3WServer.java), all on
# this machine: builds if needed, prepares what the stand-in serves under target/m3w-server/,
# starts it in the background, starts m3w-launcher.jar from its folder launcher/ with the names
# of stubs/hosts, and stops the stand-in when the launcher ends. Needs root (ports 443 and 22).
# Arguments go to the launcher. GAME_REVISION (default 1) is the FreeCell revision in games.csv:
# raise it to have the next start replace the installed game.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
if [ ! -f target/m3w-launcher.jar ] || [ ! -f target/m3w-FreeCell.jar ] || [ ! -f target/test-classes/m3wstub/M3WServer.class ]; then
  mvn -B -q package -DskipTests
fi
[ -f target/stub.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stub.classpath

served=target/m3w-server
mkdir -p "$served/www/frames" "$served/www/games" "$served/www/users"
cp target/m3w-launcher.jar "$served/www/frames/m3w-launcher.jar"
cp target/m3w-FreeCell.jar "$served/www/games/FreeCell.jar"
printf '"id","revision","svn","url"\n"65","1","1","https://launcher.example/frames/m3w-launcher.jar"\n' > "$served/www/frames/frames.csv"
printf '"id","revision","svn","url"\n"7","%s","100","https://launcher.example/games/FreeCell.jar"\n' "${GAME_REVISION:-1}" > "$served/www/games/games.csv"
printf '12345\n23456\n34567\n' > "$served/www/users/users.csv"

mkdir -p launcher
cp -r target/lib launcher/
[ -f launcher/m3w-launcher.jar ] || cp target/m3w-launcher.jar launcher/

java -Djdk.net.hosts.file="$top/stubs/hosts" -cp "target/test-classes:$(cat target/stub.classpath)" \
  m3wstub.M3WServer "$served" stubs/m3w-stub.p12 &
stand_in=$!
trap 'kill $stand_in 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && (echo > /dev/tcp/127.0.0.1/22) 2>/dev/null && break
  sleep 0.2
done

cd launcher
java -Djdk.net.hosts.file="$top/stubs/hosts" -jar m3w-launcher.jar "$@"
