#!/bin/sh
# Runs the PC stand-in (com.selnovel.pcstandin.PcStandIn, not the real PC program) as a second host:
# network namespace rcpc, veth rcpc0 10.86.37.1/24 here and rcpc1 10.86.37.2/24 inside, the stand-in
# inside on TCP+UDP 8637 and UDP 7 (Wake-on-LAN). Needs root and iproute2.
# Usage: pc-host.sh start|stop   Env: CLASSES (compiled stand-in; else javac here), FILES (folder for C:),
# LOG (default /tmp/rcpc-standin.log), PORT (default 8637).
NS=rcpc
DIR=$(cd "$(dirname "$0")" && pwd)
LOG=${LOG:-/tmp/rcpc-standin.log}
PORT=${PORT:-8637}
PIDF=/tmp/rcpc-standin.pid
JAR=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
case "$1" in
start)
	set -e
	if [ -z "$CLASSES" ]; then
		CLASSES=/tmp/rcpc-standin-classes
		mkdir -p "$CLASSES"
		javac -d "$CLASSES" -cp "$JAR" $(find "$DIR" -name '*.java')
	fi
	ip netns add $NS
	ip link add rcpc0 type veth peer name rcpc1
	ip link set rcpc1 netns $NS
	ip addr add 10.86.37.1/24 brd + dev rcpc0
	ip link set rcpc0 up
	ip netns exec $NS ip addr add 10.86.37.2/24 brd + dev rcpc1
	ip netns exec $NS ip link set rcpc1 up
	ip netns exec $NS ip link set lo up
	ip netns exec $NS java -Djava.net.preferIPv4Stack=true -cp "$CLASSES:$JAR" com.selnovel.pcstandin.PcStandIn \
		0.0.0.0 $PORT "$DIR/pcstandin.json" $FILES >"$LOG" 2>&1 &
	echo $! >$PIDF
	for i in $(seq 100); do
		grep -q "listening" "$LOG" && { echo "PC stand-in on 10.86.37.2:$PORT, log $LOG"; exit 0; }
		kill -0 "$(cat $PIDF)" 2>/dev/null || break
		sleep 0.2
	done
	cat "$LOG"; echo "PC stand-in did not start" >&2; exit 1
	;;
stop)
	if [ -f $PIDF ]; then
		PID=$(cat $PIDF)
		kill "$PID" 2>/dev/null
		for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
		rm -f $PIDF
	fi
	for p in $(ip netns pids $NS 2>/dev/null); do kill "$p"; done
	ip link del rcpc0 2>/dev/null
	ip netns del $NS 2>/dev/null
	exit 0
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2
	;;
esac
