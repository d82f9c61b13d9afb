/*
 * Sends posts, chat messages, images, invitations and plain text to WhatsApp through ACTION_SEND
 * intents, and highlights a share icon in lists that stop scrolling. shareWithImage, shareItem and
 * shareMedia check that the app is installed and request storage permission; the granted callback
 * either fetches a banner for a post id through fetchAndShare or goes straight to sendShare.
 * sendShare works out the image Uri and message body inside a background task and starts the
 * intent in its completion callback. saveImageUri is the shared step that downloads a remote image
 * with Glide and copies it into a public pictures folder.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.discover.DiscoveryWhatsAppView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;

/**
 * Helper class for share content with WhatsApp application.
 */
public class WhatsAppShare {

    /**
     * Highlights the WhatsApp icon of the first visible item once the list has stayed idle for three seconds.
     */
    public static void watchScroll(final RecyclerView recyclerView) {
        // A null or non-visible list gets no listener at all; visibility is checked only once,
        // here at registration.
        if (recyclerView == null || recyclerView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Each call adds another listener with its own Handler, so registering one list twice
        // schedules two highlights per idle period.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // new Handler() binds to the calling thread's Looper, so watchScroll must run on a
            // thread that has one, normally the main thread, and the delayed runnable then runs
            // there too.
            Handler handler = new Handler();

            @Override
            public void onScrollStateChanged(final RecyclerView rv, int newState) {
                // Going idle sets the flag and schedules a check 3000 ms later; the highlight
                // happens only if nothing cleared the flag in between.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollIdle = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollIdle) {
                                highlightVisibleItems(rv);
                            }
                        }
                    }, 3000);
                } else {
                    // Dragging or settling drops every pending runnable of this handler, so only
                    // the delay after the final stop counts.
                    handler.removeCallbacksAndMessages(null);
                    scrollIdle = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movement reported without a state change still cancels a pending highlight,
                // because the runnable re-reads the flag before acting.
                scrollIdle = false;
            }


        });
    }

    /**
     * Static, so it is shared by every list registered through watchScroll: movement in one list
     * also suppresses a pending highlight in another.
     */
    private static boolean scrollIdle;

    private static void highlightVisibleItems(RecyclerView recyclerView) {
        // isShown also covers hidden ancestors, and a false getGlobalVisibleRect means no part of
        // the list is on screen.
        if (recyclerView == null || recyclerView.getVisibility() != View.VISIBLE || !recyclerView.isShown() || !recyclerView.getGlobalVisibleRect(new Rect())) {
            return;
        }
        try {
            // Starts as {0, 0}, so with a layout manager of none of the three types the item at
            // position 0 is the one looked up.
            int[] range = new int[2];
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                range = linearRange((LinearLayoutManager) layoutManager);
            } else if (layoutManager instanceof GridLayoutManager) {
                range = gridRange((GridLayoutManager) layoutManager);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                range = staggeredRange((StaggeredGridLayoutManager) layoutManager);
            }
            if (range == null || range.length < 2) {
                return;
            }
            highlightItem(layoutManager, range);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Uses only the first visible position; findViewByPosition returns null when no view is
     * attached there, and then nothing is highlighted.
     */
    private static void highlightItem(RecyclerView.LayoutManager layoutManager, int[] ranges) {
        View view = layoutManager.findViewByPosition(ranges[0]);
        if (view == null) {
            return;
        }
        DiscoveryWhatsAppView imageView = (DiscoveryWhatsAppView) view.findViewById(R.id.whatsapp_icon);
        if (imageView != null) {
            imageView.setSelected(true);
            imageView.playAnimation();
        }
    }

    private static int[] linearRange(LinearLayoutManager manager) {
        return new int[]{manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition()};
    }

    private static int[] gridRange(GridLayoutManager manager) {
        return new int[]{manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition()};
    }

    /**
     * Both arrays are sized by getSpanCount() before being filled and merged.
     */
    private static int[] staggeredRange(StaggeredGridLayoutManager manager) {
        // Each array gets one position per span, e.g. two spans might report starts {4, 3} and
        // ends {8, 9}.
        int[] starts = new int[manager.getSpanCount()];
        int[] ends = new int[manager.getSpanCount()];
        manager.findFirstVisibleItemPositions(starts);
        manager.findLastVisibleItemPositions(ends);
        return mergeRanges(starts, ends);
    }

    /**
     * Takes the smallest start and the largest end across spans: starts {4, 3} and ends {8, 9}
     * give {3, 9}. Index 0 is read unconditionally, so both arrays need at least one element; a
     * span count of zero throws, and highlightVisibleItems swallows it.
     */
    private static int[] mergeRanges(int[] starts, int[] ends) {
        int minStart = starts[0];
        int maxEnd = ends[0];
        for (int i = 1; i < starts.length; i++) {
            if (minStart > starts[i]) {
                minStart = starts[i];
            }
        }
        for (int i = 1; i < ends.length; i++) {
            if (maxEnd < ends[i]) {
                maxEnd = ends[i];
            }
        }
        return new int[]{minStart, maxEnd};
    }

    public static void shareWithImage(final Context context, final String text, final String imageUrl, final String suffix) {
        if (!isWhatsAppInstalled(context)) {
            ToastUtils.show(context, context.getResources().getString(R.string.content_install_whatsapp), 3000);
            return;
        }

        // The cast requires an Activity context. ShareTask's constructor takes imageUrl before
        // text, the reverse of this method's parameter order.
        PermissionManager.getInstance().request((Activity) context, PermissionManager.STORAGE_PERMISSIONS, new ShareTask(context, imageUrl, text, suffix));
    }

    public static void shareItem(final Context context, final ChatMessage message, final boolean showDialog) {
        if (!isWhatsAppInstalled(context)) {
            ToastUtils.show(context, context.getResources().getString(R.string.content_install_whatsapp), 3000);
            return;
        }
        PermissionManager.getInstance().request((Activity) context, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Passes an empty description, so the body holds only caption, tips and the short
                // URL; a post id above zero brings a banner image, otherwise the message supplies
                // one.
                WhatsAppShare.shareItemById(context, message.getPostId(), message, message.getShortUrl(), "", showDialog);
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    public static void shareMedia(final Context context, final Post post, final boolean showDialog) {
        if (!isWhatsAppInstalled(context)) {
            ToastUtils.show(context.getString(R.string.content_install_whatsapp), Toast.LENGTH_LONG);
            return;
        }
        PermissionManager.getInstance().request((Activity) context, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Appends the account uuid as the r parameter, e.g. shareUrl u becomes u?r=<uuid>;
                // an empty shareUrl stays empty and the body then ends with nothing.
                String shareUrl = TextUtils.isEmpty(post.shareUrl) ? "" : post.shareUrl + "?r=" + AccountManager.getInstance().getAccount().uuid;
                WhatsAppShare.shareItemById(context, post.postId, post.getMessage(), shareUrl, post.description, showDialog);
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    /**
     * Ids above zero go through fetchAndShare to try a server banner; zero or negative ids skip
     * the network and let sendShare take an image from the message.
     */
    public static void shareItemById(final Context context, long postId, final ChatMessage message, final String url, final String text, final boolean showDialog) {
        if (postId > 0) {
            fetchAndShare(context, postId, message, url, text, showDialog);
        } else {
            sendShare(context, message, url, text, null);
        }
    }

    /**
     * @param message shared message info
     * @param url     shared url
     * @param imageUri shared image uri
     */
    public static void sendShare(final Context context, final ChatMessage message, final String url, final String html, final Uri imageUri) {
        // The fields of this anonymous task carry the image and body worked out in execute over to
        // onComplete.
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            Uri sharedImage = imageUri;
            String body = "";
            String caption = "";
            String description = "";
            // Default tips, replaced below for video content; the surrounding newlines separate
            // them from the description and the emoji tips.
            String tips = "\n" + context.getResources().getString(R.string.content_share_tips) + "\n";
            String emojiTips = context.getResources().getString(R.string.content_share_emoji) + "\n";

            @Override
            public void execute() throws IOException, InterruptedException, ExecutionException {
                if (!TextUtils.isEmpty(html)) {
                    // The HTML is reduced to plain text and cut to 300 characters, with "..."
                    // added when longer, before the newline.
                    description = truncate(Html.fromHtml(html).toString(), 300) + "\n";
                }
                // A Uri passed in, such as the banner from fetchAndShare, takes precedence; only
                // without one does the message supply an image.
                if (sharedImage == null) {
                    if (message.getType() == 5 || message.getType() == 2 || message.getType() == 4 || message.getType() == 3) {
                        // For types 2 to 5 the order is the cached thumbnail file, then for type 2
                        // only the file's local path, then a download of the preview URL.
                        String largePath = FileInfoFactory.buildCachePath(message.getFileInfo().getTransferTask(), "_thumb");
                        if (CacheFile.fromPath(largePath).exists()) {
                            sharedImage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUriProvider.toUri(context, new File(largePath)) : Uri.fromFile(new File(largePath));
                        } else if (message.getType() == 2 && CacheFile.fromPath(message.getFileInfo().getPath()).exists()) {
                            sharedImage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUriProvider.toUri(context, new File(message.getFileInfo().getPath())) : Uri.fromFile(new File(message.getFileInfo().getPath()));
                        } else {
                            String path = message.getFileInfo().getPreviewUrl();
                            if (!TextUtils.isEmpty(path)) {
                                sharedImage = WhatsAppShare.saveImageUri(context, path);
                            }
                        }
                        caption = !TextUtils.isEmpty(message.getFileInfo().getTitle()) ? message.getFileInfo().getTitle() + "\n" : "";
                    } else if (message.getType() == 6) {
                        if (!TextUtils.isEmpty(message.getFolderInfo().getLocalThumb())) {
                            // A stored local thumbnail string is parsed directly as a Uri; only
                            // without one is the thumbnail URL downloaded.
                            sharedImage = Uri.parse(message.getFolderInfo().getLocalThumb());
                        } else {
                            String path = message.getFolderInfo().getThumbUrl();
                            if (!TextUtils.isEmpty(path)) {
                                sharedImage = WhatsAppShare.saveImageUri(context, path);
                            }
                        }
                        caption = !TextUtils.isEmpty(message.getFolderInfo().getTitle()) ? message.getFolderInfo().getTitle() + "\n" : "";
                    }
                }
                // The caption is recomputed here because the block above runs only when no image
                // was passed in.
                if (message.getType() == 5 || message.getType() == 2 || message.getType() == 4 || message.getType() == 3) {
                    caption = !TextUtils.isEmpty(message.getFileInfo().getTitle()) ? message.getFileInfo().getTitle() + "\n" : "";
                } else if (message.getType() == 6) {
                    caption = !TextUtils.isEmpty(message.getFolderInfo().getTitle()) ? message.getFolderInfo().getTitle() + "\n" : "";
                }
                // Type 4 messages and type 6 folders of MediaType.VIDEO get the video tips
                // instead.
                if (message.getType() == 4 || (message.getType() == 6 && message.getFolderInfo().getType() == MediaType.VIDEO)) {
                    tips = "\n" + context.getResources().getString(R.string.content_share_video_tips) + "\n";
                }
                // Example: title "Trip", no html, tips T, emoji tips E and url U give
                // "Trip\n\nT\nE\nU".
                body = caption + description + tips + emojiTips + url;
            }

            @Override
            public void onComplete(Exception error) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                if (sharedImage == null) {
                    intent.setType("text/plain");
                    // body stays empty only when execute threw before assigning it, and then the
                    // url is sent alone.
                    intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(body) ? url : body);
                } else {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, sharedImage);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Invite friends to install the app
     * @param context the context
     */
    public static void inviteFriends(final Context context) {
        if (!isWhatsAppInstalled(context)) {
            ToastUtils.show(context, context.getResources().getString(R.string.content_install_whatsapp), 3000);
            return;
        }
        // The invite names the sender, and the download link carries the sender's rstId as the r
        // parameter, as the share sheet's links do.
        UserProfile account = AccountManager.getInstance().getAccount();
        String body = context.getResources().getString(R.string.invite_message, account.getNickname(),
                "https://app.example/download?r=" + account.rstId);
        // Only text is sent, so unlike the other entry points no storage permission is requested.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    public static void shareText(final Context context, final String text) {
        // Null or empty text returns without starting anything; this entry point makes no install
        // check.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    private static void fetchAndShare(final Context context, long postId, final ChatMessage message, final String url, final String text, final boolean showDialog) {
        // The dialog is created every time but shown only when showDialog is set; both outcomes
        // below dismiss it.
        final LoadingDialog dialog = new LoadingDialog(context, R.style.DialogActivity_Theme);
        if (showDialog) {
            dialog.show();
        }

        // The second argument is a size code chosen by resolution class: 2 for high, 3 for medium,
        // 1 otherwise.
        ApiFacade.loadBanner(postId, DeviceUtils.isHighResolution() ? 2 : DeviceUtils.isMediumResolution() ? 3 : 1, new Callback<String>() {
            @Override
            public void onResult(String result) {
                // The dismissal is queued through TaskRunner as a TaskCallback2 whose only work is
                // in onComplete.
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                try {
                    // result is used as the image URL; if the download or copy fails the share
                    // still goes out, and sendShare then takes the image from the message.
                    Uri uri = saveImageUri(context, result);
                    sendShare(context, message, url, text, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendShare(context, message, url, text, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    sendShare(context, message, url, text, null);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    sendShare(context, message, url, text, null);
                }
            }

            @Override
            public void onError(int total, int current) {
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // A failed banner load is handled like a missing banner: the share proceeds
                // without one.
                sendShare(context, message, url, text, null);
            }
        });
    }

    /**
     * Download the image, copy it to the public pictures folder and return its uri
     *
     * @param context context
     * @param url     remote url
     * @return uri of the saved copy
     */
    static Uri saveImageUri(Context context, String url) throws IOException, InterruptedException, ExecutionException {
        // Blocks until Glide delivers the file; using the application context ties the request to
        // the app's lifecycle rather than the caller's.
        File source = Glide.with(AppContext.get()).asFile().load(url).submit().get();
        File imageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        File imageDir = new File(imageRoot, "share");
        // The share subfolder of the public Pictures directory is created on first use.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // Names are "<millis>.jpg", so two saves within the same millisecond share one output
        // name.
        String imageName = System.currentTimeMillis() + ".jpg";
        File outputFile = new File(imageDir, imageName);
        // With a null source nothing is copied, yet the Uri of the output file is still returned.
        if (source != null) {
            FileUtils.copy(source.getAbsolutePath(), outputFile.getAbsolutePath());
        }
        // The same SDK-level choice of Uri as in sendShare.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileUriProvider.toUri(context, outputFile);
        } else {
            return Uri.fromFile(outputFile);
        }
    }

    /**
     * Decides the install check for the share entry points and inviteFriends; the lookup itself is
     * left to PackageUtils.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        return PackageUtils.isInstalled(context, "com.whatsapp");
    }


    /**
     * Keeps the first limits characters and appends three dots, e.g. 305 characters with limits
     * 300 give 303; text no longer than limits is returned unchanged. source must not be null.
     */
    public static String truncate(String source, int limits) {
        if (source.length() > limits) {
            return source.substring(0, limits) + "...";
        }
        return source;
    }
}
