/*
 * Routes share links by their first two URI path segments, a one-letter type followed by an object
 * id. openUrl checks the link text for a share host first and hands any other link to an external
 * viewer. routeUri, also reached from handleIntent, routes by path alone. Share links ("s") and
 * profile links ("p") make an ApiFacade call while the static loadingDialog is shown. Their
 * callbacks post through TaskRunner to dismiss the dialog and then navigate, either to the router
 * page from openResource or to the chat page from openScanQrCode.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 这里处理收到的 share 链接
 * 根据链接路径的类型调用相应的 router
 */
public class LinkOpener  {

    /**
     * Links on the share host (R.string.host) and the two other share domains are routed in the app
     * by their first two path segments, and any other link goes to an external ACTION_VIEW handler.
     * Unlike routeUri, this method handles "t" and does not handle "m".
     */
    public static void openUrl(Context context, String link) {
        // A plain substring test, so a host name appearing anywhere in the link, even in its
        // query, takes the in-app branch.
        if (link.contains(context.getString(R.string.host)) || link.contains("link-two.example") || link.contains("link-three.example")) {
            int pathSize = getPathSegments2(link).size();
            // For example, the path /u/42 gives the segments u and 42, while a path with one
            // segment or none returns without any action.
            if(pathSize < 2) return;
            String type = (String) getPathSegments2(link).get(0);
            String objectId = (String) getPathSegments2(link).get(1);
            if (isShareType(type)) {
                // Share links are resolved through the server, as routeUri does; the context must
                // be an Activity.
                requestShortUrl((Activity) context, link, null);
            } else if (isUserType(type)) {
                // For "u" links the id must be a decimal number, and a link with any other id is
                // ignored.
                long uuid;
                try {
                    uuid = Long.valueOf(objectId);
                } catch (NumberFormatException e) {
                    return;
                }
                openScanQrCode(context, uuid);
            } else if (isPageType(type)) {
                // Profile links need an Activity as well, since the loading dialog is shown on it.
                openUserDetail((Activity) context, objectId);
            } else if (isTopicType(type)) {
                openTopic(context, objectId);
            }
        } else {
            // Any failure to start the viewer, such as no app handling the URI, is swallowed.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 来自外面的 intent 在这里处理
     */
    public static void handleIntent(Intent intent, Activity activity){
        // Clearing the data means that a second call with the same intent sees a null data string,
        // which routeUri rejects, so each link is routed only once.
        if(intent == null) return;
        LinkOpener.routeUri(activity, intent.getDataString(), null);
        intent.setData(null);
    }

    /**
     *  router 的入口
     */
    public static void routeUri(Activity activity, String uri, RouteCallback routeCallback) {
        // No host check is made here; any first segment other than s, u, p or m is ignored.
        if (TextUtils.isEmpty(uri)) return;

        int pathSize = getPathSegments2(uri).size();
        if(pathSize < 2) return;

        String type = (String) getPathSegments2(uri).get(0);
        String objectId = (String) getPathSegments2(uri).get(1);

        if(isShareType(type)){
            requestShortUrl(activity, uri, routeCallback);

        }else if (isUserType(type)) {
            long uuid;
            try {
                // Long.valueOf accepts a leading sign, so "-5" passes, while "abc" or a value
                // outside the long range returns silently.
                uuid = Long.valueOf(objectId);
            } catch (NumberFormatException e) {
                return;
            }
            openScanQrCode(activity, uuid);

        } else if (isPageType(type)) {
            openUserDetail(activity, objectId);

        } else if (isMessageType(type)){
            // Message links are passed to the external viewer as the full URI.
            openInBrowser(activity, uri);

        }
    }

    /**
     * 交给外部应用打开链接
     */
    private static void openInBrowser(Activity activity, String link) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * 访问短网址，获取对应的内容后跳转
     *
     * @param activity common activity
     * @param link short url
     */
    private static void requestShortUrl(final Activity activity, String link, final RouteCallback routeCallback) {
        // The dialog is shown before the request. Both outcomes are posted through TaskRunner,
        // which dismisses the dialog and then either opens the resolved Post or shows a failure
        // toast.
        showLoading(activity);
        ApiFacade.resolveShortUrl(link, AccountManager.getInstance().getAccount(), new Callback<Post>() {
            @Override
            public void onResult(final Post message) {
                Logger.log("Router.RouterHelper", " getShortUrlResource : onSuccess --> " + message.toString());
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        dismissLoading();
                        openResource(activity, message);
                    }
                });
            }

            @Override
            public void onError(int code, int extra) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception exception) {
                        Logger.log("Router.RouterHelper", " getShortUrlResource : onFailed -->");
                        dismissLoading();
                        ToastUtils.show( " failed", 3000);
                    }
                });
            }
        });
    }

    private static void openResource(Context context, Post chatMsg) {
        PageRouterHolder.getRouter().openMemberSettingsPage(context, chatMsg);
    }

    private static void openTopic(Context context, String topicName) {
        if (TextUtils.isEmpty(topicName) || context == null) {
            return;
        }

        // Topic screens open only when the remote flag topic_detail_enable is true;
        // !AppFlavor.isLimited() is passed as the fallback value.
        if (!RemoteConfig.getBoolean("topic_detail_enable", !AppFlavor.isLimited())) return;

        Bundle args = new Bundle();
        // Every '#' is stripped, so "#travel#" becomes "travel" both in the fragment argument and
        // in the tracked event.
        args.putString("key_word", topicName.replace("#", ""));
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        CommonActivity.startWithFragment(context, fragment);

        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        extra.put("topicname", topicName.replace("#", ""));
        Tracker.clickVe(EventBuilder.of("/Discover")
                .append("/Topic")
                .append("/0").build(), null, extra);

    }


    private static void openUserDetail(Activity activity, String nameId) {

        showLoading(activity);
        // The path id is looked up as a user name, and the loaded profile's uuid then opens the
        // same chat page as a "u" link.
        ApiFacade.loadUserByName(nameId, new Callback<UserProfile>() {
            @Override
            public void onResult(final UserProfile user) {
                Logger.log("Router.RouterHelper", "get user detail  : onSuccess --> " + user.toString());
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        dismissLoading();
                        openScanQrCode(activity, user.uuid);
                    }
                });
            }

            @Override
            public void onError(int code, int extra) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception exception) {
                        Logger.log("Router.RouterHelper", " get user detail   : onFailed -->");
                        dismissLoading();
                        ToastUtils.show( " failed", 3000);
                    }
                });
            }
        });
    }


    private static void openScanQrCode(Context context, long uuid) {
        // Both user routes, "u" links and resolved "p" links, end here, opening the chat page
        // tagged scan_qr_code and logging a click event.
        PageRouterHolder.getRouter().openChatPage(context, uuid, "scan_qr_code");
        Tracker.clickVe(EventBuilder.of("/Discover").append("/AtFriends").append("/0").build());
    }

    /**
     * =============================== 以下为辅助方法 ================================
     */

    private static List getPathSegments2(String url) {
        // Returns a raw List, so callers cast each element to String.
        return Uri.parse(url).getPathSegments();
    }

    /**
     * 分享链接类型
     */
    private static boolean isShareType(String pathType) {
        return pathType.equals("s");
    }

    /**
     * 用户二维码
     */
    private static boolean isUserType(String pathType) {
        return pathType.equals("u");
    }

    /**
     * 话题类型
     */
    private static boolean isTopicType(String pathType) {
        return pathType.equals("t");
    }

    /**
     * 个人主页
     */
    private static boolean isPageType(String pathType) {
        return pathType.equals("p");
    }

    private static boolean isMessageType(String pathType) {
        return pathType.equals("m");
    }


    /**
     * 以下为 loading
     */
    private static LoadingDialog loadingDialog;

    /**
     * Only one dialog reference is kept: a second call before the first finishes replaces it, and
     * dismissLoading then closes only the newer dialog.
     */
    private static void showLoading(Activity activity) {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", activity.getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        // The activity must be a BaseActivity3, because its support fragment manager hosts the
        // dialog under the tag "shorturl".
        loadingDialog.show(((BaseActivity3) activity).getSupportFragmentManager(), "shorturl");
    }

    private static void dismissLoading() {
        // Does nothing until a dialog has been shown, and the reference is not cleared after
        // dismissal.
        if (loadingDialog != null) loadingDialog.dismiss();
    }


    public interface RouteCallback {
    }
}
