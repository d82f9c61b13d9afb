/*
 * Builds the packets that MarsTaskRegistry sends. Each packet is stamped with the current time and
 * with the uid and device token read from AccountManager at build time. Push packets get their
 * command id and serialized proto payload through fillPayload, while sync and ack requests carry
 * an inbox id instead.
 */
package app.share;

public final class PacketFactory {

    public static Packet createDefaultPacket() {
        return createPacket(System.currentTimeMillis(), AccountManager.getInstance().getUid(), AccountManager.getInstance().getDevToken());
    }

    public static Packet createPacket(long timestamp, long uuid, String devToken) {
        Packet packet = new Packet();
        packet.timestamp = timestamp;
        packet.uid = uuid;
        packet.devToken = devToken;
        return packet;
    }

    public static void fillPayload(Packet packet, int cmdId, ProtoMessage payload) {
        packet.cmdId = cmdId;
        // A null payload or a failed serialization leaves packet.payload unchanged; cmdId is set
        // either way.
        byte[] initData = (payload != null) ? toBytes2(payload) : null;
        if (initData != null) {
            packet.payload = initData;
        }
    }

    public static RequestPacket createRequestPacket(int cmdId, long inboxId) {
        RequestPacket packet = new RequestPacket();
        packet.uid = AccountManager.getInstance().getUid();
        packet.devToken = AccountManager.getInstance().getDevToken();
        packet.cmdId = cmdId;
        // The inbox id from AckManager is sent as syncId for both sync and ack requests.
        packet.syncId = inboxId;
        packet.timestamp = System.currentTimeMillis();
        return packet;
    }

    /**
     * The buffer is sized to req.getSerializedSize(), so writeTo must write exactly that many bytes. Any
     * exception is logged and turned into null.
     */
    private static byte[] toBytes2(ProtoMessage req) {
        try {
            byte[] res = new byte[req.getSerializedSize()];
            ProtoOutput writer = ProtoOutput.newInstance(res);
            req.writeTo(writer);
            return res;
        } catch (Exception e) {
            Logger.error("", "toBytes() exception: ", e);
            return null;
        }
    }
}
