/*
 * Base for network tasks that hold one protobuf request and one protobuf response. fetchResult
 * serialises the request, submitPayload merges the returned bytes into the response, and configure
 * hands that response and the error codes to the listener on a background thread.
 */
package app.share;

import android.os.Bundle;

import com.tencent.mars.stn.StnLogic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * mars任务的基类
 */
public abstract class BaseMarsTask extends MarsTask.MarsTaskStub {

    /**
     * This executor is static and single-threaded, so end callbacks from every task run one at a
     * time, in submission order, off the caller's thread.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor();

    protected TaskEndListener listener;

    protected HttpResponse response;

    protected ProtoMessage request;

    protected Bundle extras = new Bundle();

    public BaseMarsTask(ProtoMessage request, HttpResponse response) {
        this.request = request;
        this.response = response;
    }

    public void setListener(TaskEndListener taskEndListener) {
        this.listener = taskEndListener;
    }

    @Override
    public final void configure(final int errorType, final int errorCode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseMarsTask.this.listener != null) {
                        listener.onTaskEnd(response, errorType, errorCode);
                    }
                    if (response.statusCode == 405) {
                        AccountManager.getInstance().persistAccount();
                        AccountManager.getInstance().signOut();
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    public byte[] fetchResult() {
        byte[] result;
        try {
            // The buffer is sized to exactly the serialised size. On any failure an empty array is
            // returned instead.
            result = new byte[request.getSerializedSize()];

            ProtoOutput pw = ProtoOutput.newInstance(result);
            request.writeTo(pw);

            Logger.d("Mars.BaseMarsTask", "----- req rstMessageInfo ---  : " , request.toString());

        } catch (Exception e) {
            result = new byte[0];
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int submitPayload(byte[] resp) {
        try {
            // On a parse failure the field is not reassigned and the end-task code is returned;
            // otherwise the normal-handling code is returned.
            response = ProtoMessage.mergeFrom(response, resp);
            Logger.d("Mars.BaseMarsTask", "----- resp rstMessageInfo ----  : " , response.toString());

            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        } catch (Exception e) {
            Logger.e("Mars.BaseMarsTask", "%s", e);
            return StnLogic.RESP_FAIL_HANDLE_TASK_END;
        }
    }

    @Override
    public Bundle getInfo() {
        return this.extras;
    }

    @Override
    public String toString() {
        return "MarsTask: " + BundleFormatter.format(extras);
    }

    public void setMessageId(long messageId) {
        extras.putLong("message_id", messageId);
    }


}
