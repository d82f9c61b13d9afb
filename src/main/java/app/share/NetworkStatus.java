/*
 * Describes the device's current connection (offline, Wi‑Fi or mobile with its generation, plus
 * operator, SSID and a hotspot flag) and grades link quality by pinging configured addresses.
 * getInstance serves a NetworkStatus snapshot from a TimedCache and rebuilds it through
 * buildStatus once the cache reports it expired. Ping settings sit in PingConfig, which is loaded
 * from a stored JSON string the first time the class is used. evaluatePing turns ping results into
 * a PingGrade and an EvaluateDetail, which is stored in EvaluateState.lastResult under the monitor
 * of EvaluateState.ready. evaluateNow waits on that monitor for at most 2 s, while connectivity
 * broadcasts refresh the result in the background.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkStatus {

    /**
     * Holds the most recent ping evaluation, which evaluateNow, its submitted task and
     * refreshEvaluation all share; writes to lastResult happen while holding the monitor of ready,
     * which also carries the wait/notify handshake.
     */
    static class EvaluateState {

        private static RunState state = RunState.Stop;

        /**
         * Until the first evaluation finishes, this default is what a timed-out evaluateNow
         * returns: grade Unknown, recvPercent 0, roundTrip -1 and pingEnabled false.
         */
        private static EvaluateDetail lastResult = new EvaluateDetail(PingGrade.Unknown, null, false);

        private static Object lock = new Object();

        /**
         * Set to true once any evaluation has stored lastResult, and never set back to false here;
         * together with loopPermit it lets evaluateNow skip pinging.
         */
        private static AtomicBoolean ready = new AtomicBoolean(false);

        enum RunState {Running, Stop, Pause}

    }

    /**
     * Static ping settings: the field initializers are the defaults, and load overwrites them.
     */
    public static class PingConfig {

        /**
         * When false, evaluatePing reports Unknown with "nopermit" instead of pinging, and load
         * ignores the address list.
         */
        private static boolean pingPermit = false;

        /**
         * When true, evaluateNow returns the cached lastResult as soon as one exists.
         */
        private static boolean loopPermit = false;

        //Ping 多少次
        private static int pingCount = 5;

        //每次Ping超时时间
        private static int pingTimer = 5;

        //收包率 完美
        private static float recvPerfect = 0.75f;

        //收包率 较好
        private static float recvPassable = 0.5f;

        //平均时延毫秒 完美
        private static int avgTimePerfect = 100;

        //平均时延毫秒 较好
        private static int avgTimePassable = 300;

        /**
         * Stays null until load reads an "address" array while permit is true.
         */
        private static String[] addresses;

        /**
         * Controls whether pinging may run on a 3G link; isPingAllowed always allows 4G and
         * refuses every other generation.
         */
        private static boolean ping3g;

        static final String[] defaultAddresses;

        static {
            // Runs once, on first use of PingConfig.
            load(ConfigStore.getString(AppContext.get(), "ping_addresses"));
            defaultAddresses = new String[]{"api2.example"};
        }

        /**
         * A null or empty string leaves every setting as it is. Any key that is absent resets its
         * field to the default, so {"permit":true} also sets pingCount back to 5. If a value has
         * the wrong type, the exception stops the method at that key: fields before it keep their
         * new values and fields after it keep their old ones.
         */
        public static void load(String config) {
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject obj = new JSONObject(config);
                    PingConfig.pingPermit = obj.has("permit") ? obj.getBoolean("permit") : false;
                    PingConfig.loopPermit = obj.has("loop_permit") ? obj.getBoolean("loop_permit") : false;
                    PingConfig.pingCount = obj.has("ping_count") ? obj.getInt("ping_count") : 5;
                    PingConfig.pingTimer = obj.has("ping_timer") ? obj.getInt("ping_timer") : 5;
                    PingConfig.recvPerfect = obj.has("recv_pp_perfect") ? (float) obj.getDouble("recv_pp_perfect") : 0.75f;
                    PingConfig.recvPassable = obj.has("recv_pp_passable") ? (float) obj.getDouble("recv_pp_passable") : 0.5f;
                    PingConfig.avgTimePerfect = obj.has("avg_time_perfect") ? obj.getInt("avg_time_perfect") : 100;
                    PingConfig.avgTimePassable = obj.has("avg_time_passable") ? obj.getInt("avg_time_passable") : 300;
                    PingConfig.ping3g = obj.has("ping_3g") ? obj.getBoolean("ping_3g") : false;
                    // The address list is replaced only when pinging is permitted and the key is
                    // present; otherwise the previous list stays. An empty array gives a length-0
                    // array, which getAddresses treats as absent.
                    if (PingConfig.pingPermit && obj.has("address")) {
                        JSONArray array = obj.getJSONArray("address");
                        PingConfig.addresses = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            PingConfig.addresses[i] = array.getString(i);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        static String[] getAddresses() {
            if (addresses != null && addresses.length > 0) {
                return addresses;
            }
            return defaultAddresses;
        }

        /**
         * Sends a "PingResult" stats event. The grade and error message are always included, and
         * the receive rate and average time are added only when a ping result exists. Every
         * exception is swallowed, because evaluatePing calls this from its finally block.
         */
        static void reportResult(Context ctx, PingGrade grade, PingUtil.PingResult result, String errMsg) {
            try {
                HashMap<String, String> props = new LinkedHashMap<String, String>();
                props.put("result", grade.name());
                props.put("err_msg", errMsg);
                if (result != null) {
                    props.put("recv_p", String.valueOf(result.recvPercent));
                    props.put("round_trip", String.valueOf(result.avgTime));
                }
                StatsReporter.onEvent(ctx, "PingResult", props);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Mobile generation, each value with a fixed integer code.
     */
    public enum NetworkGeneration {
        UNKNOWN(0), MOBILE_2G(1), MOBILE_3G(2), MOBILE_4G(3);

        private static final SparseArray<NetworkGeneration> byCode;

        static {
            byCode = new SparseArray<NetworkGeneration>();
            for (NetworkGeneration g : NetworkGeneration.values()) {
                byCode.put(g.getCode(), g);
            }
        }

        private int code;

        NetworkGeneration(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    ;

    /**
     * Connection kind, each value with a fixed integer code.
     */
    public enum NetworkType {
        UNKNOWN(0), OFFLINE(1), WIFI(2), MOBILE(3);

        private static final SparseArray<NetworkType> byCode;

        static {
            byCode = new SparseArray<NetworkType>();
            for (NetworkType t : NetworkType.values()) {
                byCode.put(t.getCode(), t);
            }
        }

        private int code;

        NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Optional hook for buildStatus. It receives the Wi‑Fi IP as a dotted string and the SSID with
     * its quotes removed, and a true answer turns the status text into "WIFI_HOT".
     */
    public interface HotspotChecker {
        boolean isHotspot(String IP, String ssid);
    }

    /**
     * While this is null, hotspot stays false for every status.
     */
    private static HotspotChecker hotspotChecker;
    /**
     * Created on the first getInstance call and refilled from buildStatus each time TimedCache
     * reports it expired.
     */
    private static TimedCache statusCache;
    /**
     * Each connectivity broadcast runs refreshEvaluation as a TaskRunner task instead of inside
     * onReceive.
     */
    private static BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The submitted task pings and can take seconds, which is why it runs on TaskRunner.
            TaskRunner.submit(new TaskRunner.Task("Evaluate.Now") {
                @Override
                public void execute() {
                    refreshEvaluation();
                }
            });
        }
    };

    /**
     * One evaluation outcome. roundTrip is the average ping time narrowed to int, and -1 means
     * there was no ping result.
     */
    public static class EvaluateDetail {
        @Override
        public String toString() {
            return "EvaluateDetail{" +
                    "result=" + result +
                    ", revcPercent=" + recvPercent +
                    ", roundTrip=" + roundTrip +
                    '}';
        }

        public PingGrade result;

        public float recvPercent;

        public int roundTrip;

        /**
         * Set to false only when the connection state reports neither flag set. The "2G3G" and
         * "nopermit" paths and exceptions all leave it true, even though no ping ran.
         */
        public boolean pingEnabled;

        EvaluateDetail(PingGrade result, PingUtil.PingResult rs, boolean enabled) {
            this.result = result;
            this.recvPercent = rs != null ? rs.recvPercent : 0;
            this.roundTrip = rs != null ? (int) rs.avgTime : -1;
            this.pingEnabled = enabled;
        }
    }

    /**
     * The declaration order is significant: evaluatePing treats a lower ordinal as a better grade,
     * so Perfect is best and Unknown is worst.
     */
    public enum PingGrade {
        Perfect, Passable, Bad, Unknown;

        /**
         * The result must be non-null. With the default settings, 0.8 received and 150 ms average
         * meets the perfect rate but not 100 ms, and passes under 300 ms, so it is Passable. 0.6
         * received and 150 ms falls into the second tier and is also Passable. 0.6 received and
         * 350 ms is Bad, and 0.4 received is Bad at any time. A failed ping, or a receive rate of
         * 0, gives Unknown.
         */
        static PingGrade fromResult(PingUtil.PingResult result) {
            if (result.success && Float.compare(result.recvPercent, 0) > 0) {
                if (Float.compare(result.recvPercent, PingConfig.recvPerfect) >= 0) {
                    if (result.avgTime < PingConfig.avgTimePerfect) {
                        return Perfect;
                    }
                    if (result.avgTime < PingConfig.avgTimePassable) {
                        return Passable;
                    }
                    return Bad;
                }

                if (Float.compare(result.recvPercent, PingConfig.recvPassable) >= 0) {
                    if (result.avgTime < PingConfig.avgTimePassable) {
                        return Passable;
                    }
                    return Bad;
                }

                return Bad;
            }

            return Unknown;
        }
    }

    private NetworkType type;

    private NetworkGeneration generation;

    private String operatorName;

    private String ssid;

    private String simOperator;

    /**
     * Boxed, but it starts as false, so buildStatusText can unbox it. It changes only on Wi‑Fi
     * when a HotspotChecker is set.
     */
    private Boolean hotspot = false;

    /**
     * Callers normally use buildStatus, which creates an OFFLINE instance and then fills in the
     * fields.
     */
    protected NetworkStatus(NetworkType type,
                            NetworkGeneration generation,
                            String operatorName,
                            String ssid,
                            String simOperator) {
        this.type = type;
        this.generation = generation;
        this.operatorName = operatorName;
        this.ssid = ssid;
        this.simOperator = simOperator;
    }

    public NetworkType getType() {
        return type;
    }

    /**
     * Computed once in buildStatus from the type, generation and hotspot flag.
     */
    public String getStatusText() {
        return statusText;
    }

    private String statusText;

    public NetworkGeneration getGeneration() {
        return generation;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * The first call builds and caches a snapshot. Later calls rebuild it only after TimedCache
     * reports it expired, so calls close together get the same instance.
     */
    public static NetworkStatus getInstance(Context ctx) {
        if (statusCache == null) {
            statusCache = new TimedCache(buildStatus(ctx), true, 1000L);
        } else if (statusCache.isExpired()) {
            statusCache.set(buildStatus(ctx));
        }
        NetworkStatus status = (NetworkStatus) statusCache.get();
        return status;
    }

    /**
     * Starts from OFFLINE with an UNKNOWN generation. It returns that, with text "OFFLINE", when
     * the telephony or connectivity service is missing or there is no available active network.
     * Otherwise it sets the type from the active network, then derives the status text last, so
     * the text reflects the final fields.
     */
    public static NetworkStatus buildStatus(Context ctx) {

        TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkStatus status = new NetworkStatus(NetworkType.OFFLINE, NetworkGeneration.UNKNOWN, null, null, null);
        if (tm == null || cm == null) {
            status.statusText = buildStatusText(status);
            return status;
        }

        status.operatorName = tm.getSimOperatorName();
        status.simOperator = tm.getSimOperator();
        // An empty SIM operator name, or the literal string "null", falls back to SimInfo.
        if (status.operatorName == null || status.operatorName.length() <= 0 || status.operatorName.equals("null")) {
            status.operatorName = SimInfo.getOperatorName();
        }

        NetworkInfo ni = null;
        try {
            // If the call throws, the status is treated the same as no active network, and OFFLINE
            // is returned.
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (ni == null || !ni.isAvailable()) {
            status.statusText = buildStatusText(status);
            return status;
        }

        int type = ni.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            status.type = NetworkType.MOBILE;
            // The generation comes from TelephonyManager's network type, not from the NetworkInfo
            // subtype.
            status.generation = toGeneration(tm.getNetworkType());
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = wifiInfo.getSSID();
                    // The SSID is kept as reported, possibly in quotes, and an empty one becomes
                    // null. Only the hotspot check strips the quotes, so "\"Cafe\"" is passed as
                    // Cafe.
                    status.ssid = (ssid != null && ssid.length() > 0) ? ssid : null;
                    String IP = formatIpAddress(wifiInfo.getIpAddress());
                    if (hotspotChecker != null && ssid != null) {
                        status.hotspot = hotspotChecker.isHotspot(IP, ssid.replace("\"", ""));
                    }
                }
            }
            status.type = NetworkType.WIFI;
        } else {
            // Any other transport type is UNKNOWN, and its generation stays UNKNOWN.
            status.type = NetworkType.UNKNOWN;
        }

        status.statusText = buildStatusText(status);

        return status;
    }

    private static String formatIpAddress(int address) {
        return ((address & 0xFF)
                + "." + ((address >> 8) & 0xFF)
                + "." + ((address >> 16) & 0xFF)
                + "." + ((address >> 24) & 0xFF));
    }

    /**
     * 获取网络类型
     */
    public static NetworkType getNetworkType(Context ctx) {

        // Uses the same classification as buildStatus, but without telephony, Wi‑Fi or cache
        // lookups.
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return NetworkType.OFFLINE;
        }

        NetworkInfo ni = null;
        try {
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        if (ni == null || !ni.isAvailable()) {
            return NetworkType.OFFLINE;
        }

        int type = ni.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        } else {
            return NetworkType.UNKNOWN;
        }
    }

    /**
     * 获取当前状态名称
     */
    public static String getStatusName(Context ctx) {
        // Builds a fresh status and bypasses the cache. Mobile gives the generation name, such as
        // "MOBILE_4G", or "MOBILE_UnKnown". Every other type gives its type name, so a hotspot
        // still reports "WIFI". Any exception yields "UnKnown".
        try {
            NetworkStatus status = NetworkStatus.buildStatus(ctx);
            if (status == null) {
                return "UnKnown";
            }
            if (status.getType() == NetworkType.MOBILE) {
                return (status.getGeneration() == NetworkGeneration.UNKNOWN ? "MOBILE_UnKnown" : status.getGeneration().name());
            }
            return status.getType().name();
        } catch (Exception e) {
            return "UnKnown";
        }
    }

    private static String buildStatusText(NetworkStatus status) {
        switch (status.getType()) {
            case OFFLINE:
                return "OFFLINE";
            case UNKNOWN:
                return "UNKNOWN";
            case MOBILE:
                switch (status.generation) {
                    case MOBILE_2G:
                        return "MOBILE_2G";
                    case MOBILE_3G:
                        return "MOBILE_3G";
                    case MOBILE_4G:
                        return "MOBILE_4G";
                    case UNKNOWN:
                    default:
                        return "MOBILE_" + "UNKNOWN";
                }
            case WIFI:
                return status.hotspot ? "WIFI_HOT" : "WIFI";
        }
        return "UNKNOWN";
    }

    /**
     * Does the checks in order: no connection at all gives Bad; only the first flag set on a
     * generation that may not ping gives Bad with "2G3G"; pinging not permitted gives Unknown.
     * Otherwise it pings every address. The report is sent on every path, including exceptions,
     * which are not rethrown.
     */
    private static EvaluateDetail evaluatePing(Context ctx) {

        Logger.debug("NetworkStatus", "begin check ping!");

        PingGrade result = PingGrade.Unknown;
        PingUtil.PingResult rs = null;
        boolean disable = true;
        String errMsg = null;
        try {

            Pair<Boolean, Boolean> netConnT = NetworkUtil.getConnectionState(ctx);
            if (!netConnT.first && !netConnT.second) {
                result = PingGrade.Bad;
                errMsg = "no network";
            } else {
                if (netConnT.first && !netConnT.second && !isPingAllowed(ctx)) {
                    result = PingGrade.Bad;
                    errMsg = "2G3G";
                } else if (!PingConfig.pingPermit) {
                    result = PingGrade.Unknown;
                    errMsg = "nopermit";
                } else {
                    // keep the best grade over all addresses
                    for (String addr : PingConfig.getAddresses()) {
                        PingUtil.PingResult t = PingUtil.ping(PingConfig.pingCount, addr);
                        PingGrade tmpPg = PingGrade.fromResult(t);
                        if (tmpPg.ordinal() < result.ordinal()) {
                            rs = t;
                            result = tmpPg;
                        }
                    }
                }
                disable = false;
            }

            // A message from the chosen ping result replaces errMsg.
            if (rs != null && !TextUtils.isEmpty(rs.message)) {
                errMsg = rs.message;
            }

        } catch (Exception e) {
            errMsg = e.getMessage();
            disable = false;
        } finally {
            Logger.debug("NetworkStatus", "completed check ping, result:" + result);
            PingConfig.reportResult(ctx, result, rs, errMsg);
        }
        return new EvaluateDetail(result, rs, !disable);
    }

    private static boolean isPingAllowed(Context ctx) {
        // Reads the telephony network type directly, whatever the active connection is.
        NetworkGeneration ng = getMobileGeneration(ctx);
        if (ng == NetworkGeneration.MOBILE_4G)
            return true;
        if (ng == NetworkGeneration.MOBILE_3G)
            return PingConfig.ping3g;
        return false;
    }

    /**
     * Returns UNKNOWN when the telephony service is unavailable.
     */
    public static NetworkGeneration getMobileGeneration(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return NetworkGeneration.UNKNOWN;
        }
        return toGeneration(tm.getNetworkType());
    }

    /**
     * Any code not listed maps to UNKNOWN.
     */
    public static NetworkGeneration toGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkGeneration.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkGeneration.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:
                return NetworkGeneration.MOBILE_4G;
            default:
                return NetworkGeneration.UNKNOWN;
        }
    }


    /**
     * Blocks the caller for up to 2 s unless loopPermit is set and a result already exists. It
     * returns whatever lastResult holds when the wait ends. That may be this call's own result, a
     * result stored by refreshEvaluation, an older result, or the initial Unknown if nothing has
     * finished yet.
     */
    public static EvaluateDetail evaluateNow() {
        if (PingConfig.loopPermit && EvaluateState.ready.get()) {
            Logger.debug("NetworkStatus", "Ping value exist return NOW!");
            return EvaluateState.lastResult;
        }

        final AtomicBoolean done = new AtomicBoolean(false);
        TaskRunner.submit(new TaskRunner.Task("Evaluate.Now") {
            @Override
            public void execute() {
                // The ping runs before taking the monitor, so a waiting caller is never blocked
                // behind it.
                final EvaluateDetail detail = evaluatePing(AppContext.get());
                synchronized (EvaluateState.ready) {

                    if (PingConfig.loopPermit && EvaluateState.ready.get()) {
                        Logger.debug("NetworkStatus", "Ping value exist when get now!");
                        EvaluateState.ready.notifyAll();
                    }

                    // The result is stored and done is set under the same monitor the caller waits
                    // on. A task that finishes before the caller checks done is therefore seen and
                    // not waited for.
                    EvaluateState.lastResult = detail;
                    EvaluateState.ready.set(true);
                    done.set(true);
                    EvaluateState.ready.notifyAll();
                    Logger.debug("NetworkStatus", "evaluate now completed!");
                }
            }
        });

        synchronized (EvaluateState.ready) {
            Logger.debug("NetworkStatus", "begin wait evaluate, max 2s!");
            try {
                // Checking done inside the monitor closes the gap between submitting the task and
                // starting to wait.
                if (!done.get()) {
                    // Returns at the first notifyAll from any evaluation, or after 2000 ms. An
                    // InterruptedException also ends the wait, and lastResult is returned as it
                    // stands.
                    EvaluateState.ready.wait(2000);
                }
            } catch (InterruptedException ignore) {
            }
            Logger.debug("NetworkStatus", "Wait evaluate completed!");
        }
        return EvaluateState.lastResult;
    }

    /**
     * Runs from the connectivity receiver's task. It overwrites lastResult and wakes every
     * evaluateNow waiter, so a waiting caller may receive this result instead of the one its own
     * task produces.
     */
    private static void refreshEvaluation() {
        // The ping runs outside the monitor, so an evaluateNow waiter still returns after 2 s.
        final EvaluateDetail detail = evaluatePing(AppContext.get());
        synchronized (EvaluateState.ready) {
            EvaluateState.lastResult = detail;
            EvaluateState.ready.set(true);
            EvaluateState.ready.notifyAll();
            Logger.debug("NetworkStatus", "refresh evaluate now completed!");
        }
    }
}
