/*
 * Exchanges traffic byte counts with other devices over a message channel, using the tag
 * "trafficMonitorMsg" and a JSON body keyed by "action". connect registers the listener on the
 * service's channel, and sendTrafficInfoRequest sends a request to each supporting device. The
 * listener answers requests with the bytes counted since its last reply and stores replies from
 * others in TrafficMonitor. disconnect unregisters the listener and drops the service, after which
 * sends do nothing.
 */
package app.share;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class TrafficMonitorHandler {

    private ChannelService service;

    private static final String ACTION_KEY = "action";
    private static final String ACTION_REQUEST_TRAFFIC_INFO = "requestTrafficInfo";
    private static final String ACTION_RESPONSE_TRAFFIC_INFO = "responseTrafficInfo";
    private static final String STOLEN_BYTES_KEY = "stolenBytes";

    /**
     * Total at the last reply sent, shared across all requesters; e.g. totals of 500 then 800
     * produce replies of 500 and 300.
     */
    private long lastReportedBytes;

    // Accepts every incoming message
    private MessageCallbacks.MessageFilter messageFilter = new MessageCallbacks.MessageFilter() {
        @Override
        public boolean accept(ChannelMessage message) {
            return true;
        }
    };

    /**
     * Runs for every message because the filter accepts all; only the "trafficMonitorMsg" tag is
     * acted on.
     */
    private MessageCallbacks.MessageListener messageListener = new MessageCallbacks.MessageListener() {
        @Override
        public void onMessage(ChannelMessage message) {
            Logger.d("TrafficMonitorMsgHandler", "onCustomMessage: tag:" + message.getTag());
            Logger.d("TrafficMonitorMsgHandler", "onCustomMessage: script:" + message.getContent());

            // Malformed JSON or any other exception is swallowed, so the message is dropped
            // without a log.
            try {
                String tag = message.getTag();
                if (TextUtils.isEmpty(tag)) {
                    return;
                }
                if (tag.equals("trafficMonitorMsg")) {
                    JSONObject jsonBody = new JSONObject(message.getContent());
                    String action = jsonBody.optString(ACTION_KEY);
                    if (ACTION_REQUEST_TRAFFIC_INFO.equalsIgnoreCase(action)) {
                        String senderId = message.getFromId();
                        sendTrafficInfoResponse(senderId);
                    } else if (ACTION_RESPONSE_TRAFFIC_INFO.equalsIgnoreCase(action)) {
                        String senderId = message.getFromId();
                        // optLong yields 0 when the key is missing or not numeric, so such a reply
                        // records zero bytes.
                        long stolenBytes = jsonBody.optLong(STOLEN_BYTES_KEY);
                        TrafficMonitor.getInstance().updateStolenBytes(senderId, stolenBytes);
                    }
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * The service is stored before the null check, so passing null also clears an earlier one; a
     * null channel leaves the service stored with no listener registered.
     */
    public void connect(ChannelService serviceV2) {
        try {
            this.service = serviceV2;

            if (this.service == null) {
                Logger.d("TrafficMonitorMsgHandler", "connect: service is empty");
                return;
            }

            Channel channel = this.service.getChannel();
            if (channel == null) {
                Logger.d("TrafficMonitorMsgHandler", "connect: channel is empty");
                return;
            }

            channel.registerMessageListener(messageListener, messageFilter);
            Logger.d("TrafficMonitorMsgHandler", "connect: registerMessageListener");

        } catch (Exception e) {
            Logger.d("TrafficMonitorMsgHandler", e);
        }
    }

    public void disconnect() {
        try {
            if (this.service == null) {
                return;
            }

            Channel channel = this.service.getChannel();
            if (channel == null) {
                Logger.d("TrafficMonitorMsgHandler", "connect: channel is empty");
                return;
            }

            // The same listener instance as in connect, so the unregister matches it.
            channel.unregisterMessageListener(messageListener);
            Logger.d("TrafficMonitorMsgHandler", "disconnect: unregisterMessageListener ");

            // Cleared only after unregistering; with a null channel the service stays set.
            this.service = null;
        } catch (Exception e) {
            Logger.d("TrafficMonitorMsgHandler", e);
        }
    }

    public void sendTrafficInfoRequest() {
        Logger.d("TrafficMonitorMsgHandler", "sendTrafficInfoRequestMsg");
        try {
            // One JSON body is built and sent unchanged to each device that passes the support
            // check.
            List<Device> devices = DeviceManager.getDevices();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(ACTION_KEY, ACTION_REQUEST_TRAFFIC_INFO);
            for (Device device : devices) {
                if (TrafficMonitor.supportsTrafficMonitor(device))
                    sendMessage(device.id, "trafficMonitorMsg", jsonBody.toString());
            }
        } catch (Exception e) {
            Logger.d("TrafficMonitorMsgHandler", e);
        }
    }

    private void sendTrafficInfoResponse(String receiverId) {
        Logger.d("TrafficMonitorMsgHandler", "sendTrafficInfoResponseMsg");
        try {
            long totalBytes = TrafficMonitor.getInstance().getTotalBytes();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(ACTION_KEY, ACTION_RESPONSE_TRAFFIC_INFO);
            // lastReportedBytes advances whenever sendMessage returns, even if nothing was sent
            // for lack of a service or channel; an exception keeps the old value.
            jsonBody.put(STOLEN_BYTES_KEY, totalBytes - lastReportedBytes);
            sendMessage(receiverId, "trafficMonitorMsg", jsonBody.toString());
            lastReportedBytes = totalBytes;
        } catch (Exception e) {
            Logger.d("TrafficMonitorMsgHandler", e);
        }
    }

    /**
     * Does nothing without a service or channel; the receiver id selects the destination.
     */
    private void sendMessage(String receiverId, String tag, String content) {
        if (this.service == null) {
            return;
        }

        Channel channel = this.service.getChannel();
        if (channel == null) {
            Logger.d("TrafficMonitorMsgHandler", "connect: channel is empty");
            return;
        }

        ChannelMessage message = new ChannelMessage(tag, content);
        message.setToId(receiverId);
        channel.sendMessage(message);
    }
}
