package app.share;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * processor to request the digest of the upload item of a file msg and to upload its thumb with the result
 * if preparing succeeded, the post is passed to the next processor, else it is cancelled
 */
public class DigestPrepareProcessor extends ChainNode {

    /**
     * Retries after the first attempt. A failure counter reaching 1, 2 or 3 retries, and reaching
     * 4 gives up, so at most four attempts run.
     */
    private static int maxRetries = 3;

    private TaskCallback2 next;
    /**
     * Per-post failure counter, keyed by the post itself. startPrepare creates it, and it is
     * removed once onPrepared settles the post.
     */
    private ConcurrentHashMap<Post, AtomicInteger> retryCounts = new ConcurrentHashMap<>();

    /**
     * set the next transport
     * @param transport the transport (TaskCallback2) that sends the tasks
     */
    public final void setCallback(TaskCallback2 transport) {
        next = transport;
    }

    @Override
    public void process(Message2 msg) {
        // Any Message2 that is not a Post throws ClassCastException here.
        Post post = (Post)msg;

        // A removed post stops here and reaches no further processor.
        if (post.getState() == Post.State.REMOVE) {
            return;
        }

        ChatMessage tmpMsg = post.getMessage();
        // A message flagged remote_checked skips this step, as does any message that is not a file
        // message with an upload item.
        boolean remoteChecked = post.getMessage().getBooleanExtra("remote_checked", false);
        // only a file msg (type 4) with an upload item is prepared here
        if (tmpMsg.getType() != 4 || tmpMsg.getFileInfo().getUploadTask() == null || remoteChecked) {
            getNext().process(post);
            return;
        }

        // Relies on the declaration order of Post.State. Any state after PREPARE_COVER_FAILED
        // counts as past this step, so a resumed post is not prepared again.
        if (post.getState().ordinal() > Post.State.PREPARE_COVER_FAILED.ordinal()) {
            getNext().process(post);
            return;
        }

        // Hashing the local file is slow, so preparation runs on the secondary pool instead of the
        // calling thread.
        ThreadPools.getSecondaryPool().submit(() -> startPrepare(post));
    }

    private void startPrepare(Post post) {
        // Every fresh start resets the count to 0, replacing any count left for the same post.
        retryCounts.put(post, new AtomicInteger(0));
        prepareDigest(post);
    }

    /**
     * request the digest of the upload item of msg
     * @param post Post
     */
    private void prepareDigest(Post post) {
        if (Logger.debugEnabled) Logger.debug("mts.MsgSender.InitialProcessor", "prepare digest for all atch(s) of msg, and change thumb for msg");
        // The inner try covers building the task and the outer one covers handing it over. Either
        // failure is logged and counts as a failed attempt, so the post is retried or cancelled.
        boolean failed = false;
        try {
            BaseMarsTask task = null;
            try {
                DigestCallback callback = new DigestCallback(post);

                MediaItem2 mediaItem = post.getMessage().getFileInfo().getUploadTask();
                // The md5 of the whole local file is computed here, on the pool thread.
                String digest = DigestEncoder.md5(CacheFile.create(mediaItem.getFilePath()));
                DigestRequestBody data = new DigestRequestBody();
                data.md5 = digest;
                data.name = mediaItem.getName();
                data.size = mediaItem.getSize();
                if (mediaItem instanceof ImageContent) {
                    ImageContent ic = ((ImageContent)mediaItem);
                    int w = ic.getWidth();
                    // A stored width or height of 0 is taken as unknown and is measured from the
                    // content.
                    if (w == 0) {
                        w = ImageContent.measureWidth(ic);
                    }

                    int h = ic.getHeight();
                    if (h == 0) {
                        h = ImageContent.measureHeight(ic);
                    }
                    data.width = w;
                    data.height = h;
                } else {
                    // Items that are not images always report a fixed 1600 x 1600.
                    data.width = 1600;
                    data.height = 1600;
                }
                task = MarsTaskRegistry.createTask(2410, data);
                task.setMessageId(post.getMessage().getMessageId());
                task.setListener(callback);
            }
            catch (Exception e)
            {
                Logger.error("", "*Failed* error: " + e.getMessage());
                failed = true;
            }

            if (task != null) {
                // The task runs through the transport given to setCallback. Without it this throws,
                // and the error counts as a failed attempt.
                next.onTaskResult(task);
            }
        }
        catch (Exception e)
        {
            Logger.error("", "post *Failed* error: " + e.getMessage());
            failed = true;
        }
        if (failed) {
            onPrepared(post, false);
        }
    }

    /**
     * upload the thumb of msg with the digests returned by the digest task
     * @param post Post
     * @param digest String
     * @param partDigest String
     */
    private void fetchDigest(Post post, String digest, String partDigest) {
        // The upload reports through onPrepared either way, so a failed upload uses the same retry
        // count as a failed digest request.
        ThumbUploadUtil.uploadBitmapThumb(post.getMessage().getFileInfo(), digest, partDigest,
        new TaskCallback() {
             @Override
             public void onSucceeded(ApiResponse apiResponse) {
                 DigestPrepareProcessor.this.onPrepared(post, true);
             }
             @Override
             public void onFailed(ApiResponse apiResponse) {
                 DigestPrepareProcessor.this.onPrepared(post, false);
             }
        });
    }
    /**
     * callback of preparing, retry on failure, else set state of post and pass it to the next processor or cancel it
     * @param post Post
     * @param succ boolean
     */
    private void onPrepared(Post post, boolean succ) {
        if (Logger.debugEnabled)
            Logger.debug("mts.MsgSender.InitialProcessor", "msg prepared: succ = " + succ + ", msg = " + post.getMessage().toString());

        // Only a failure uses up a retry. A success, or a failure once the count passes 3, falls
        // through to the final state.
        if (!succ && retryCounts.get(post).incrementAndGet() <= maxRetries) {
            if (Logger.debugEnabled)
                Logger.debug("mts.MsgSender.InitialProcessor", "Msg prepare failed, retry time :" + retryCounts.get(post).get());
            prepareDigest(post);
            return;
        }
        retryCounts.remove(post);
        post.setState(succ ? Post.State.PREPARE_MD5_SUCCESS : Post.State.PREPARE_MD5_FAILED);
        MsgStateUpdater.applyState(post, 1);

        if (Logger.debugEnabled)
            Logger.debug("mts.MsgSender.InitialProcessor", "startAtchTransTask: " + post.getMessage().toString());
        if (!succ)  {
            // A failed post is cancelled and reported and never reaches the next processor.
            MessageHandlerRegistry.getInstance().dispatchCancel(post);
            Reporter.report(post.getMessage(), "prepareFailed");
        } else {
            getNext().process(post);
        }
    }

    /**
     * callback of the digest task
     */
    class DigestCallback implements TaskEndListener {
        private Post msg;

        public DigestCallback(Post msg) {
          this.msg = msg;
        }

        @Override
        public void onTaskEnd(HttpResponse response, int cmdID, int valueFromCmdInfo) {
            // Only HTTP 200 counts as success, and any other code is a failed attempt.
            boolean succ = response.statusCode == HttpURLConnection.HTTP_OK;
            if (succ) {
                DigestResponse rsp = ProtoParser.parseInto(
                new DigestResponse(), response.body);
                DigestPrepareProcessor.this.fetchDigest(msg, rsp.digest, rsp.partDigest);
            } else {
                // A failed digest request retries here directly. Once the count is used up,
                // onPrepared is called with false, increments the count again and then gives up.
                if (retryCounts.get(msg).incrementAndGet() <= maxRetries) {
                    prepareDigest(msg);
                } else {
                    DigestPrepareProcessor.this.onPrepared(msg, false);
                }
            }
        }
    }

}
