/*
 * Maps command ids to task settings and builds MarsTaskRequest objects from them. Keys are strings
 * of the form "prefix.cmd": the single sync entry sits under "13.800" and every push command under
 * "10.<cmd>". createTask only finds commands registered as push tasks and fails a precondition for
 * any other. createSyncTask always uses the 13.800 entry and puts its own cmdId into the request
 * packet instead of the key.
 */
package app.share;

import android.util.ArrayMap;

import java.util.Map;

public final class MarsTaskRegistry {
    /**
     * Filled only by the static initializer, which the JVM runs once before the class is first
     * used; later code only reads the map.
     */
    private static final Map<String, TaskInfo> taskInfos = new ArrayMap<>();

    static {
        // Sync entry: long link on, short link off, send only.
        registerTask(800);

        // Push entries: long link on, short link off, not send only; registering an id a second
        // time would overwrite its entry.
        registerPushTask(1000);
        registerPushTask(1001);
        registerPushTask(SendProcessor.CMD_SEND_MSG);
        registerPushTask(1101);
        registerPushTask(2000);
        registerPushTask(2001);
        registerPushTask(2002);
        registerPushTask(2003);
        registerPushTask(2004);
        registerPushTask(2005);
        registerPushTask(2006);
        registerPushTask(2007);
        registerPushTask(2008);
        registerPushTask(2009);
        registerPushTask(2010);
        registerPushTask(2011);
        registerPushTask(2012);
        registerPushTask(2013);
        registerPushTask(2100);
        registerPushTask(2101);
        registerPushTask(2200);
        registerPushTask(2201);
        registerPushTask(2202);
        registerPushTask(2205);
        registerPushTask(2300);
        registerPushTask(2301);
        registerPushTask(2302);
        registerPushTask(2303);
        registerPushTask(2304);
        registerPushTask(2305);
        registerPushTask(2326);
        registerPushTask(2327);
        registerPushTask(2328);
        registerPushTask(2329);
        registerPushTask(2400);
        registerPushTask(2401);
        registerPushTask(2402);
        registerPushTask(2410);
        registerPushTask(2500);
        registerPushTask(2600);
        registerPushTask(2601);
        registerPushTask(3000);
        registerPushTask(30010);
        registerPushTask(30011);
        registerPushTask(3015);
        registerPushTask(3003);
        registerPushTask(3004);
        registerPushTask(3005);
        registerPushTask(3001);
        registerPushTask(3002);
        registerPushTask(3006);
        registerPushTask(3007);
        registerPushTask(3008);
        registerPushTask(30012);
        registerPushTask(30013);
        registerPushTask(2602);
        registerPushTask(3009);
        registerPushTask(3014);
        registerPushTask(3013);
        registerPushTask(3051);
        registerPushTask(3011);
        registerPushTask(3010);
        registerPushTask(3012);
        registerPushTask(2106);
        registerPushTask(3030);
        registerPushTask(3100);
        registerPushTask(3201);
        registerPushTask(3301);
        registerPushTask(3302);
        registerPushTask(3303);
        registerPushTask(3400);
        registerPushTask(3401);
        registerPushTask(4000);
        registerPushTask(4001);
        registerPushTask(4002);
        registerPushTask(4003);
        registerPushTask(4004);
        registerPushTask(4005);
        registerPushTask(4006);
        registerPushTask(2105);
        registerPushTask(2104);
        registerPushTask(2107);
        registerPushTask(3050);
        registerPushTask(3101);
        registerPushTask(6500);
        registerPushTask(6501);
        registerPushTask(2108);
        registerPushTask(2700);
        registerPushTask(2109);
        registerPushTask(3203);
        registerPushTask(3202);
        registerPushTask(3204);
        registerPushTask(3061);
        registerPushTask(3052);
        registerPushTask(3053);
        registerPushTask(3205);
        registerPushTask(2203);
        registerPushTask(2206);
        registerPushTask(2204);
        registerPushTask(2207);
        registerPushTask(2501);
        registerPushTask(7001);
        registerPushTask(7002);
    }

    public static BaseMarsTask createTask(int cmdId, ProtoMessage payload) {
        // Example: cmdId 2000 is looked up as "10.2000", and the packet carries uid, device token
        // and time from AccountManager.
        TaskInfo taskInfo = taskInfos.get("10." + cmdId);
        Preconditions.checkNotNull(taskInfo, "MarsTask not registered");

        Packet packet = PacketFactory.createDefaultPacket();
        PacketFactory.fillPayload(packet, cmdId, payload);
        return new MarsTaskRequest(taskInfo, packet);
    }

    /**
     * Here cmdId is the inbox kind from AckManager, 1 for sync and 2 for ack, and both share the
     * 13.800 settings.
     */
    public static BaseMarsTask createSyncTask(int cmdId, long syncId) {
        TaskInfo taskInfo = taskInfos.get("13." + 800);
        Preconditions.checkNotNull(taskInfo, "MarsTask not registered");

        RequestPacket requestPacket = PacketFactory.createRequestPacket(cmdId, syncId);
        return new MarsTaskRequest(taskInfo, requestPacket);
    }

    private static void registerTask(int cmdId) {
        // TaskInfo receives the prefix (13 or 10) as its cmdId and the command number as cmdType,
        // so the "cmd_id" extra set in MarsTaskRequest carries the prefix.
        taskInfos.put("13." + cmdId, new TaskInfo(13, cmdId, true, false, true));
    }

    private static void registerPushTask(int cmdId) {
        taskInfos.put("10." + cmdId, new TaskInfo(10, cmdId, true, false, false));
    }

    static class MarsTaskRequest extends BaseMarsTask {

        /**
         * need_authed is set for every request; the other flags come from the table entry.
         */
        public MarsTaskRequest(TaskInfo taskInfo, ProtoMessage payload) {
            super(payload, new HttpResponse());
            extras.putBoolean("long_support", taskInfo.supportLong);
            extras.putBoolean("short_support", taskInfo.supportShort);
            extras.putInt("cmd_id", taskInfo.cmdId);
            extras.putBoolean("send_only", taskInfo.sendOnly);
            extras.putBoolean("need_authed", true);
        }
    }

    static class TaskInfo {
        public int cmdId;
        public int cmdType;
        public boolean supportLong;
        public boolean supportShort;
        public boolean sendOnly;

        TaskInfo(int cmdId, int cmdType, boolean supportLong, boolean supportShort, boolean sendOnly) {
            this.cmdId = cmdId;
            this.cmdType = cmdType;
            this.supportLong = supportLong;
            this.supportShort = supportShort;
            this.sendOnly = sendOnly;
        }
    }
}
