/*
 * The native byte counters of TrafficMonitorAct, NetWorkControlAct, NotificationService,
 * BootAndShutdownBroadcast and ClearDataBroadCast. One source builds all five libraries
 * (TrafficMonitor, 2, 3, 4, 6). Totals sum /proc/net/dev over every interface but lo; mobile
 * counts only the mobile-network interfaces; per uid reads /proc/uid_stat/<uid>/tcp_snd and
 * tcp_rcv. A counter that cannot be read is 0.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char *MOBILE[] = { "rmnet", "ppp", "pdp", "ccmni", "wwan", NULL };

static int is_mobile(const char *name)
{
	for (int i = 0; MOBILE[i]; i++)
		if (strncmp(name, MOBILE[i], strlen(MOBILE[i])) == 0)
			return 1;
	return 0;
}

/* Sums received (tx == 0) or sent (tx == 1) bytes over all, or only mobile, interfaces. */
static jlong net_bytes(int tx, int mobile_only)
{
	FILE *f = fopen("/proc/net/dev", "r");
	char line[512];
	jlong sum = 0;
	if (!f)
		return 0;
	while (fgets(line, sizeof line, f)) {
		char *colon = strchr(line, ':'), *name = line;
		unsigned long long v[9];
		if (!colon)
			continue;
		*colon = '\0';
		while (*name == ' ')
			name++;
		if (strcmp(name, "lo") == 0 || (mobile_only && !is_mobile(name)))
			continue;
		if (sscanf(colon + 1, "%llu %llu %llu %llu %llu %llu %llu %llu %llu",
			   &v[0], &v[1], &v[2], &v[3], &v[4], &v[5], &v[6], &v[7], &v[8]) == 9)
			sum += (jlong) (tx ? v[8] : v[0]);
	}
	fclose(f);
	return sum;
}

static jlong uid_bytes(jint uid, const char *file)
{
	char path[64];
	long long value = 0;
	FILE *f;
	snprintf(path, sizeof path, "/proc/uid_stat/%d/%s", (int) uid, file);
	f = fopen(path, "r");
	if (!f)
		return 0;
	if (fscanf(f, "%lld", &value) != 1)
		value = 0;
	fclose(f);
	return value;
}

/* Static methods get the class, instance methods the object: both are ignored here. */
#define COUNTERS(CLS) \
	JNIEXPORT jlong JNICALL Java_com_solrano_trafficmonitor_##CLS##_getTotalRxBytes(JNIEnv *e, jobject o) { return net_bytes(0, 0); } \
	JNIEXPORT jlong JNICALL Java_com_solrano_trafficmonitor_##CLS##_getTotalTxBytes(JNIEnv *e, jobject o) { return net_bytes(1, 0); }
#define MOBILE_COUNTERS(CLS) \
	JNIEXPORT jlong JNICALL Java_com_solrano_trafficmonitor_##CLS##_getMobileRxBytes(JNIEnv *e, jobject o) { return net_bytes(0, 1); } \
	JNIEXPORT jlong JNICALL Java_com_solrano_trafficmonitor_##CLS##_getMobileTxBytes(JNIEnv *e, jobject o) { return net_bytes(1, 1); }
#define UID_COUNTERS(CLS) \
	JNIEXPORT jlong JNICALL Java_com_solrano_trafficmonitor_##CLS##_getUidRxBytes(JNIEnv *e, jobject o, jint uid) { return uid_bytes(uid, "tcp_rcv"); } \
	JNIEXPORT jlong JNICALL Java_com_solrano_trafficmonitor_##CLS##_getUidTxBytes(JNIEnv *e, jobject o, jint uid) { return uid_bytes(uid, "tcp_snd"); }

COUNTERS(TrafficMonitorAct)
MOBILE_COUNTERS(TrafficMonitorAct)
COUNTERS(NetWorkControlAct)
UID_COUNTERS(NetWorkControlAct)
COUNTERS(NotificationService)
MOBILE_COUNTERS(NotificationService)
COUNTERS(BootAndShutdownBroadcast)
MOBILE_COUNTERS(BootAndShutdownBroadcast)
UID_COUNTERS(BootAndShutdownBroadcast)
COUNTERS(ClearDataBroadCast)
MOBILE_COUNTERS(ClearDataBroadCast)
UID_COUNTERS(ClearDataBroadCast)
