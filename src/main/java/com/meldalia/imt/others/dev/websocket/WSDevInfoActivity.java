/*
 * Debug screen for the app's long-lived pipe connection. It shows account and host details from
 * AppInfoHolder, the pipe status from PipeStatusManager, an elapsed-time counter, a chart built
 * from AppInfoHolder.getIds(), and three log panes switched by tabs. onCreate reads the target
 * user id and session type from the intent, binds the views and draws the chart. It then registers
 * for AppInfoHolder and pipe status updates and starts a one-second Handler loop. The send button
 * queues 100 numbered text messages to that user on a TaskRunner task, and onDestroy stops the
 * timer and the pipe status listener.
 */
package com.meldalia.imt.others.dev.websocket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.share.AccountManager;
import app.share.AppInfoHolder;
import app.share.BaseActivity2;
import app.share.ChatMessage;
import app.share.MessageManager;
import app.share.PipeStatus;
import app.share.PipeStatusListener;
import app.share.PipeStatusManager;
import app.share.TaskRunner;
import app.share.TimeUtils;

import com.blizchat.R;
import com.meldalia.imt.others.dev.views.SimpleLineChart;
import com.meldalia.uikit.fragment.BaseTitleFragment;

import java.util.HashMap;
import java.util.List;

/**
 * WebSocket 长链调试页面：显示连接状态、消息发送耗时图表及日志
 */
public class WSDevInfoActivity extends BaseActivity2 implements View.OnClickListener, AppInfoHolder.Listener {
    /**
     * Recipient of the test messages, read from the "user_id" extra; -1 when the extra is absent.
     */
    long userId;
    /**
     * Session type given to each test message; 0 when the "session_type" extra is absent.
     */
    int sessionType;

    TextView specTextView1;
    TextView onlineTextView;
    TextView networkTextView;
    TextView networkStateTextView;
    TextView userIdTextView;
    TextView longtimeTextView;

    TextView connectLog;
    TextView rttLog;
    TextView msgReceiveLog;

    /**
     * Log panes shown one at a time by updateLogTabs: logCon1 goes with the msgReceiveLog tab,
     * logCon2 with rttLog and logCon3 with connectLog.
     */
    RecyclerView logCon1;
    RecyclerView logCon2;
    RecyclerView logCon3;
    SimpleLineChart chart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_test);

        BaseTitleFragment baseTitleFragment = (BaseTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_view);
        baseTitleFragment.setConfig(new BaseTitleFragment.FragmentConfig.FragmentConfigBuilder()
                .title("WebSocket Monitor")
                .build());

        userId = getIntent().getLongExtra("user_id", -1);
        sessionType = getIntent().getIntExtra("session_type", 0);

        // Views must be bound before loadStatus and updateStatus write into them. The timer tick
        // and the pipe listener also touch views, so they are started only after binding.
        initViews();
        loadStatus();
        AppInfoHolder.addListener(this);
        updateStatus(AppInfoHolder.getInstance());
        // Starts the elapsed-time loop at once; each tick schedules the next one a second later.
        timeHandler.sendEmptyMessage(0);
        PipeStatusManager.getInstance().addListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        // Drops the pending tick so the timer loop stops with the activity, and stops the pipe
        // status callbacks to its views.
        timeHandler.removeMessages(0);
        PipeStatusManager.getInstance().removeListener(connectionListener);

        super.onDestroy();
    }

    private void initViews() {
        userIdTextView = (TextView) findViewById(R.id.user_id);
        onlineTextView = (TextView) findViewById(R.id.identity_id);
        networkTextView = (TextView) findViewById(R.id.network_status);
        networkStateTextView = (TextView) findViewById(R.id.network_type);
        longtimeTextView = (TextView) findViewById(R.id.ws_status);
        specTextView1 = (TextView) findViewById(R.id.ws_connect_time);

        msgReceiveLog = (TextView) findViewById(R.id.msg_log_btn);
        rttLog = (TextView) findViewById(R.id.ping_log_btn);
        connectLog = (TextView) findViewById(R.id.wsconnect_log_btn);

        logCon1 = (RecyclerView) findViewById(R.id.msg_log);
        logCon2 = (RecyclerView) findViewById(R.id.ping_log);
        logCon3 = (RecyclerView) findViewById(R.id.wsconnect_log);

        chart = (SimpleLineChart) findViewById(R.id.msg_send_statictics_pannel);

        msgReceiveLog.setOnClickListener(this);
        rttLog.setOnClickListener(this);
        connectLog.setOnClickListener(this);

        findViewById(R.id.send_report_user).setOnClickListener(this);
        findViewById(R.id.send_messages).setOnClickListener(this);
        findViewById(R.id.close_ws_btn).setOnClickListener(this);
        findViewById(R.id.open_ws_btn).setOnClickListener(this);
    }

    /**
     * Does nothing when AppInfoHolder has no instance, so the chart then gets no axes or data.
     */
    private void loadStatus() {
        if (AppInfoHolder.getInstance() == null)
            return;

        showChart(AppInfoHolder.getInstance().getIds());
    }

    /**
     * Also serves as the AppInfoHolder.Listener callback; a null holder leaves every label as it
     * was.
     */
    public void updateStatus(AppInfoHolder ah) {
        if (ah == null)
            return;

        userIdTextView.setText("" + AccountManager.getInstance().getUid());
        onlineTextView.setText(ah.getToken());
        networkTextView.setText(ah.getHost());
        networkStateTextView.setText(ah.getRegion());
        longtimeTextView.setText(PipeStatusManager.getInstance().getStatus().toString());

        // The host label gets the run colour only when the host value equals "Connected" exactly,
        // and the status label only when the pipe status is ONLINE; any other value gets the stop
        // colour.
        if ("Connected".equals(ah.getHost())) {
            networkTextView.setTextColor(getResources().getColor(R.color.ws_status_run));
        } else
            networkTextView.setTextColor(getResources().getColor(R.color.ws_status_stop));

        if (PipeStatus.ONLINE == PipeStatusManager.getInstance().getStatus())
            longtimeTextView.setTextColor(getResources().getColor(R.color.ws_status_run));
        else
            longtimeTextView.setTextColor(getResources().getColor(R.color.ws_status_stop));
    }

    @Override
    public void onClick(View view) {
        // The three tab labels share one path that switches the visible pane, and the send button
        // starts the test batch.
        switch (view.getId()) {
            case R.id.msg_log_btn:
            case R.id.ping_log_btn:
            case R.id.wsconnect_log_btn:
                updateLogTabs(view.getId());
                break;
            case R.id.send_messages:
                sendTestMessages();
                break;
        }
    }

    /**
     * Hides every pane and resets every tab background first, then reveals the chosen pane and
     * clears its tab background to mark it selected. An id outside the three cases leaves all
     * panes hidden.
     */
    private void updateLogTabs(int tabId) {
        logCon1.setVisibility(View.INVISIBLE);
        logCon2.setVisibility(View.INVISIBLE);
        logCon3.setVisibility(View.INVISIBLE);

        msgReceiveLog.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_trans_round_dark_bg));
        rttLog.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_trans_round_dark_bg));
        connectLog.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_trans_round_dark_bg));

        switch (tabId) {
            case R.id.msg_log_btn:
                logCon1.setVisibility(View.VISIBLE);
                msgReceiveLog.setBackgroundDrawable(null);
                break;
            case R.id.ping_log_btn:
                logCon2.setVisibility(View.VISIBLE);
                rttLog.setBackgroundDrawable(null);
                break;
            case R.id.wsconnect_log_btn:
                logCon3.setVisibility(View.VISIBLE);
                connectLog.setBackgroundDrawable(null);
                break;
        }
    }

    Handler timeHandler = new Handler() {

        // Handles what 0 directly in dispatchMessage. When AppInfoHolder has no instance, the tick
        // returns without rescheduling, which ends the loop for this activity.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (AppInfoHolder.getInstance() == null)
                        return;

                    // Shows the span from the holder's timestamp up to the current time, formatted
                    // by TimeUtils.
                    specTextView1.setText(TimeUtils.formatDuration(AppInfoHolder.getInstance().getTimestamp(),
                            System.currentTimeMillis()));
                    timeHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    /**
     * Hands the loop to TaskRunner as a BackgroundTask in SINGLE mode. Each pass builds one
     * message with texts "test_text_msg NO.0" through "test_text_msg NO.99" and sends it through
     * MessageManager.
     */
    private void sendTestMessages() {
        TaskRunner.execute(TaskRunner.LoadMode.SINGLE, new TaskRunner.BackgroundTask() {

            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    ChatMessage msg = new ChatMessage()
                            .initBasic(AccountManager.getInstance().getUid(), userId, userId, sessionType)
                            .setText("test_text_msg NO." + i);

                    MessageManager.getInstance().sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Gives each id an x label ("0", "1", ...) and uses 17 fixed y labels in 50 ms steps. Each id
     * becomes a y-label index by integer division by 50, so ceil has nothing left to round: 120
     * gives 2 and 799 gives 15. Results of 17 or more, such as 850 giving 17, are clamped to 16,
     * the "800+ms" label.
     */
    private void showChart(List<Integer> ids) {
        String[] xAxis = new String[ids.size()];
        String[] yAxis = new String[]{"50ms", "100ms", "150ms", "200ms", "250ms", "300ms", "350ms",
                "400ms", "450ms", "500ms", "550ms", "600ms", "650ms", "700ms", "750ms", "800ms", "800+ms"};

        chart.setXItem(xAxis);
        chart.setYItem(yAxis);

        HashMap<Integer, Integer> ymap = new HashMap<Integer, Integer>();
        for (int i = 0; i < xAxis.length; i++) {
            xAxis[i] = "" + i;
            int t = (int) Math.ceil(ids.get(i) / 50);
            if (t >= 17)
                t = 16;
            ymap.put(i, t);
        }
        chart.setData(ymap);
    }

    /**
     * Each callback forwards its matching PipeStatus value to onConnectionStateChanged.
     */
    private PipeStatusListener connectionListener = new PipeStatusListener() {

        @Override
        public void onClosed() {
            onConnectionStateChanged(PipeStatus.CLOSED);
        }

        @Override
        public void onConnecting() {
            onConnectionStateChanged(PipeStatus.CONNECTING);
        }

        @Override
        public void onConnected() {
            onConnectionStateChanged(PipeStatus.CONNECTED);
        }

        @Override
        public void onOnline() {
            onConnectionStateChanged(PipeStatus.ONLINE);
        }

    };

    /**
     * Refreshes the status label through a TaskRunner callback. The text is read from
     * PipeStatusManager when the callback runs, not taken from the status argument.
     */
    private void onConnectionStateChanged(final PipeStatus status) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {

            @Override
            public void onError(Exception e) {
                longtimeTextView.setText(PipeStatusManager.getInstance().getStatus().toString());
            }
        });
    }
}
