/*
 * Base for services built on a GoogleApiClient that run queued work only while connected. The
 * constructor builds the client through createClient and checks Google Play services; a nonzero
 * result, or a check that throws, marks the service unavailable and calls onClientFailed.
 * runWhenConnected runs a task at once when connected, and otherwise queues it and starts a
 * connection. onConnected calls onClientConnected, drains the queue and then disconnects. A
 * connection failure also marks the service unavailable; this class does not set it back, so later
 * tasks return without running.
 */
package app.share;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;

@SuppressWarnings("rawtypes")
public abstract class GmsService<T extends GoogleApiClient> implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static abstract class Task implements Runnable {

        /**
         * Used only in the log line of runWhenConnected.
         */
        private String name;

        public Task(String name) {
            this.name = name;
        }

    }

    private T client;
    private boolean available;

    private final Deque<Runnable> pending;

    @SuppressWarnings("unchecked")
	public GmsService() {
        this.client = createClient();
        this.available = true;
        this.pending = new ArrayDeque<Runnable>();

        // If the availability check throws, code keeps this nonzero value, so the failure branch
        // below runs.
        int code = 3;
        try {
            code = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(AppContext.get());
        } catch (Throwable ignored) {

        }

        if (code != 0) {
            this.available = false;
            onClientFailed(new ConnectionResult(code, null));
            Logger.error("SZ.GPService", "Google play services not available!");
        }
    }

    public void runWhenConnected(Task task) {
        Logger.error("SZ.GPService", "Google play services execute : " + task.name + ", isAvailable = " + isAvailable() + ", isConnected = " + isConnected());
        if (!this.isAvailable())
            return;
        if (this.isConnected()) {
            task.run();
            // The client is disconnected after each task run here, so the next task has to connect
            // again.
            this.getClient().disconnect();
        } else {
            pending.add(task);
            connectIfNeeded();
        }
    }

    protected abstract T createClient();

    public T getClient() {
        return this.client;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isConnected() {
        return this.client.isConnected();
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info("SZ.GPService", "Google play services connect success : bundle = " + bundle + ", isConnected = " + this.isConnected());
        onClientConnected(bundle);
        Runnable next;
        while ((next = pending.poll()) != null) {
            if (!this.isConnected()) {
                Logger.info("SZ.GPService", "I'm not connected, something is wrong... let's try to reconnect :)");
                // The task goes back to the head of the queue so that it runs first when the next
                // onConnected drains it.
                pending.addFirst(next);
                connectIfNeeded();
                return;
            }
            next.run();
        }
        this.client.disconnect();
    }

    protected abstract void onClientConnected(Bundle connectionHint);

    private void connectIfNeeded() {
        // No second connect is started while one is in progress, since onConnected drains every
        // queued task; nothing connects once the service is unavailable.
        if (!this.client.isConnecting() && this.available)
            this.client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.info("SZ.GPService", "Google play services connect failed : connectionResult = " + result);
        this.available = false;
        onClientFailed(result);
    }

    protected abstract void onClientFailed(ConnectionResult result);

}
