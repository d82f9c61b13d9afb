package app.share;

import android.os.RemoteException;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * processor to send a prepared chat msg through the connection to the Mars service
 * retries on failure; the msg reaches the next processor as succeeded or, after the last retry,
 * as failed
 */
public class SendProcessor extends ChainNode {

    /**
     * Command the chat msg goes out under, its Sender payload wrapped in a PayloadMessage: 1100,
     * the first of the 11xx block that MarsTaskRegistry registers and nothing else sends (2200
     * is the add-favourites command of CommandSender.submitTasks).
     */
    static final int CMD_SEND_MSG = 1100;

    private static int maxRetries = 3;

    /**
     * Wait before a send is tried again while the service is being connected.
     */
    private static final long RECONNECT_DELAY = 2000L;

    private SendConnection connection;
    private ConcurrentHashMap<ChatMessage, AtomicInteger> retryCounts = new ConcurrentHashMap<>();

    public final void setConnection(SendConnection connection) {
        this.connection = connection;
    }

    @Override
    public void process(Message2 msg) {
        ChatMessage message = (ChatMessage) msg;
        retryCounts.put(message, new AtomicInteger(0));
        sendMessage(message);
    }

    private void sendMessage(final ChatMessage message) {
        message.setStatus(ChatMessage.MsgStatus.SENDING);

        MarsService2 channel = connection.getChannel();
        if (channel == null) {
            // The service is down: it is connected and the send tried again a little later.
            connection.connect();
            retryOrFail(message, true);
            return;
        }

        try {
            PayloadMessage data = new PayloadMessage();
            data.payload = Converter.toPayload(message);
            BaseMarsTask task = MarsTaskRegistry.createTask(CMD_SEND_MSG, data);
            task.setMessageId(message.getMessageId());
            task.setListener(new SendCallback(message));
            channel.execute(task, task.getInfo());
        } catch (RemoteException e) {
            Logger.error("mts.MsgSender.SendProcessor", "send *Failed* error: " + e.getMessage());
            retryOrFail(message, true);
        } catch (Exception e) {
            Logger.error("mts.MsgSender.SendProcessor", "*Failed* error: " + e.getMessage());
            retryOrFail(message, false);
        }
    }

    private void retryOrFail(final ChatMessage message, boolean delayed) {
        if (retryCounts.get(message).incrementAndGet() <= maxRetries) {
            if (delayed) {
                TaskRunner.executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(message);
                    }
                }, RECONNECT_DELAY);
            } else {
                sendMessage(message);
            }
            return;
        }
        retryCounts.remove(message);
        message.setStatus(ChatMessage.MsgStatus.FAILED);
        getNext().process(message);
    }

    class SendCallback implements TaskEndListener {
        private ChatMessage msg;

        public SendCallback(ChatMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onTaskEnd(HttpResponse response, int cmdID, int valueFromCmdInfo) {
            msg.setStatusCode(response.statusCode);
            boolean succ = response.statusCode == HttpURLConnection.HTTP_OK;
            if (!succ) {
                retryOrFail(msg, false);
                return;
            }
            retryCounts.remove(msg);
            msg.setStatus(ChatMessage.MsgStatus.SUCCEED);
            getNext().process(msg);
        }
    }
}
