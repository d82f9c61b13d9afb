/*
 * Builds the ordered lists of share targets and operation items that the share dialog shows. Each
 * getter fills four parallel static arrays for one menu variant: key or package string, item key,
 * label resource and icon resource. It then creates one AppShareItem per index and keeps only the
 * visible ones through addIfVisible. App targets are visible only when their package answered the
 * text/plain share query, while operation items are forced visible. The item keys are what the
 * dialog compares against to choose an action.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class ShareItemFactory {
    /**
     * Passed as the AppShareItem key: a package name for app targets, a plain identifier for
     * operation items; every getter reassigns it.
     */
    private static String[] packageNames;

    /**
     * These values become each item's itemKey, and ShareLinkDialog compares itemKey against
     * matching string literals, so changing a value here needs the same change there.
     */
    private static String whatsappKey = "whatsapp";
    private static String facebookKey = "facebook";
    private static String twitterKey = "twitter";
    private static String shareitKey = "shareit";
    private static String hikeKey = "hike";
    private static String imoKey = "imo";
    private static String sharechatKey = "sharechat";
    private static String telegramKey = "telegram";
    private static String messengerKey = "messenger";
    private static String smsKey = "mms";
    private static String moreKey = "more";
    private static String instagramKey = "instagram";
    private static String heloKey = "helo";
    private static String saveQrKey = "save qr code";
    private static String copyLinkKey = "copy link";
    private static String notInterestKey = "not interest";
    private static String reportKey = "report";
    private static String deleteKey = "delete";
    private static String setBlacklistKey = "set blacklist";
    private static String removeBlacklistKey = "remove form blacklist";
    private static String pinToTopKey = "pin to top";
    private static String unpinToTopKey = "unpin to top";
    private static String forwardKey = "forward";


    /**
     * String resource ids used as item labels; each getter pairs them by index with the keys.
     */
    private static int whatsappLabel = R.string.forward_method_whatsapp;
    private static int facebookLabel = R.string.forward_method_facebook;
    private static int twitterLabel = R.string.forward_method_twitter;
    private static int hikeLabel = R.string.forward_method_hike;
    private static int imoLabel = R.string.forward_method_imo;
    private static int heloLabel = R.string.forward_method_helo;
    private static int sharechatLabel = R.string.forward_method_sharechat;
    private static int instagramLabel = R.string.forward_method_instagram;
    private static int messengerLabel = R.string.forward_method_messenger;
    private static int smsLabel = R.string.common_content_sms_caps;
    private static int moreLabel = R.string.forward_method_more;

    private static int copyLinkLabel = R.string.forward_method_copy_link;
    private static int qrLabel = R.string.forward_method_QR;
    private static int notInterestLabel = R.string.forward_method_not_interest;
    private static int reportLabel = R.string.common_content_report;
    private static int deleteLabel = R.string.common_operate_delete;
    private static int blacklistLabel = R.string.prof_black_list;
    private static int removeBlacklistLabel = R.string.prof_delete_from_black_list;
    private static int pinToTopLabel = R.string.prof_pin_to_top;
    private static int unpinToTopLabel = R.string.prof_unpin_to_top;
    private static int forwardLabel = R.string.common_operate_forward;

    /**
     * Drawable resource ids used as item icons, paired by index in the same way.
     */
    private static int whatsappIcon = R.drawable.socialshare_whatsapp;
    private static int facebookIcon = R.drawable.facebook;
    private static int twitterIcon = R.drawable.twitter;
    private static int hikeIcon = R.drawable.hike;
    private static int imoIcon = R.drawable.imo;
    private static int heloIcon = R.drawable.helo;
    private static int sharechatIcon = R.drawable.sharechat;
    private static int instagramIcon = R.drawable.instagram;
    private static int messengerIcon = R.drawable.messenger;
    private static int smsIcon = R.drawable.mms;
    private static int moreIcon = R.drawable.more;

    private static int copyLinkIcon = R.drawable.copy_link;
    private static int qrIcon = R.drawable.qr_code_icon;
    private static int notInterestIcon = R.drawable.not_interest;
    private static int reportIcon = R.drawable.report;
    private static int deleteIcon = R.drawable.delete;
    private static int addBlacklistIcon = R.drawable.add_blacklist;
    private static int removeBlacklistIcon = R.drawable.remove_blacklist;
    private static int pinToTopIcon = R.drawable.pin_to_top;
    private static int unpinToTopIcon = R.drawable.unpin_to_top;
    private static int forwardIcon = R.drawable.share_dialog_forward_icon;

    /**
     * The four arrays are parallel: index i in each describes one item, so each getter must give
     * them equal lengths or the loop reads past the shorter one. Every getter overwrites them, so
     * they hold the menu of the latest call.
     */
    private static String[] itemKeys = new String[0];
    private static int[] itemLabels = new int[0];
    private static int[] itemIcons = new int[0];

    /**
     * Uses the visibility-checking constructor, so an entry appears only when its packageNames
     * value is a package found by AppShareItem's share query; "more" (the system chooser) always
     * appears.
     */
    public static List<ListItem2> getShareItems(Context context) {
        List<ListItem2> listItems = new ArrayList<>();
        // The last entry, more, is a marker rather than a package; only the first six entries go
        // through the package lookup.
        packageNames = new String[]{"com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.facebook.orca", "com.android.mms", "com.instagram.android", "more"};
        itemKeys = new String[]{whatsappKey, facebookKey, twitterKey, messengerKey, smsKey, instagramKey, moreKey};
        itemLabels = new int[]{whatsappLabel, facebookLabel, twitterLabel, messengerLabel, smsLabel, instagramLabel, moreLabel};
        itemIcons = new int[]{whatsappIcon, facebookIcon, twitterIcon, messengerIcon, smsIcon, instagramIcon, moreIcon};
        // Stops one short of the end so index 6 is skipped. Example: if only com.whatsapp and
        // com.android.mms answered the query, the result is the whatsapp, mms and more items, in
        // that order.
        for (int i = 0; i < packageNames.length - 1; i++) {
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i]));
        }
        // Built separately with the key more, so it always ends the list whatever the loop kept.
        addIfVisible(listItems, new AppShareItem(context, "more", moreKey, moreLabel, moreIcon, true));
        return listItems;
    }

    /**
     * Copy link, not interest and report, in that order.
     */
    public static List<ListItem2> getCopyOnlyItems(Context context) {
        List<ListItem2> listItems = new ArrayList<>();
        // These identifiers are stored as item keys; they are not looked up as packages.
        packageNames = new String[]{"copy_link", "not_interest", "report"};
        itemKeys = new String[]{copyLinkKey, notInterestKey, reportKey};
        itemLabels = new int[]{copyLinkLabel, notInterestLabel, reportLabel};
        itemIcons = new int[]{copyLinkIcon, notInterestIcon, reportIcon};
        for (int i = 0; i < packageNames.length; i++) {
            // Passing true skips the package lookup, so identifiers such as copy_link do not need
            // to be installed packages.
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i], true));
        }
        return listItems;
    }

    /**
     * isVisibleToMe swaps the middle item: true gives copy link, unpin to top, delete; false gives
     * copy link, pin to top, delete.
     */
    public static List<ListItem2> getPinItems(Context context, boolean isVisibleToMe) {
        List<ListItem2> listItems = new ArrayList<>();
        packageNames = new String[]{"copy_link", isVisibleToMe ? "unpin_to_top" : "pin_to_top", "delete"};
        itemKeys = new String[]{copyLinkKey, isVisibleToMe ? unpinToTopKey : pinToTopKey, deleteKey};
        itemLabels = new int[]{copyLinkLabel, isVisibleToMe ? unpinToTopLabel : pinToTopLabel, deleteLabel};
        itemIcons = new int[]{copyLinkIcon, isVisibleToMe ? unpinToTopIcon : pinToTopIcon, deleteIcon};
        for (int i = 0; i < packageNames.length; i++) {
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i], true));
        }
        return listItems;
    }


    /**
     * Copy link followed by delete, both forced visible.
     */
    public static List<ListItem2> getCopyDeleteItems(Context context) {
        List<ListItem2> listItems = new ArrayList<>();
        packageNames = new String[]{"copy_link", "delete"};
        itemKeys = new String[]{copyLinkKey, deleteKey};
        itemLabels = new int[]{copyLinkLabel, deleteLabel};
        itemIcons = new int[]{copyLinkIcon, deleteIcon};
        for (int i = 0; i < packageNames.length; i++) {
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i], true));
        }
        return listItems;
    }

    /**
     * onBlackList picks the middle item: true gives the remove-from-blacklist entry (key remove
     * form blacklist), false gives set blacklist. Copy link always comes first and report last.
     */
    public static List<ListItem2> getBlacklistItems(Context context, boolean onBlackList) {
        List<ListItem2> listItems = new ArrayList<>();
        packageNames = new String[]{"copy_link", onBlackList ? "remove_blacklist" : "set_blacklist", "report"};
        itemKeys = new String[]{copyLinkKey, onBlackList ? removeBlacklistKey : setBlacklistKey, reportKey};
        itemLabels = new int[]{copyLinkLabel, onBlackList ? removeBlacklistLabel : blacklistLabel, reportLabel};
        itemIcons = new int[]{copyLinkIcon, onBlackList ? removeBlacklistIcon : addBlacklistIcon, reportIcon};
        for (int i = 0; i < packageNames.length; i++) {
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i], true));
        }
        return listItems;
    }

    /**
     * Returns a list with a single forced-visible copy link item.
     */
    public static List<ListItem2> getCopyLinkItems(Context context, boolean onBlackList) {
        List<ListItem2> listItems = new ArrayList<>();
        packageNames = new String[]{"copy_link"};
        itemKeys = new String[]{copyLinkKey};
        itemLabels = new int[]{copyLinkLabel};
        itemIcons = new int[]{copyLinkIcon};
        for (int i = 0; i < packageNames.length; i++) {
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i], true));
        }
        return listItems;
    }

    /**
     * Returns a list with a single forced-visible copy link item.
     */
    public static List<ListItem2> getCopyLinkOnlyItems(Context context) {
        List<ListItem2> listItems = new ArrayList<>();
        packageNames = new String[]{"copy_link"};
        itemKeys = new String[]{copyLinkKey};
        itemLabels = new int[]{copyLinkLabel};
        itemIcons = new int[]{copyLinkIcon};
        for (int i = 0; i < packageNames.length; i++) {
            addIfVisible(listItems, new AppShareItem(context, packageNames[i], itemKeys[i], itemLabels[i], itemIcons[i], true));
        }
        return listItems;
    }


    /**
     * Drops items whose visible flag is false and keeps the rest in call order.
     */
    private static void addIfVisible(List<ListItem2> listItems, ListItem2 item) {
        if (item.visible) {
            listItems.add(item);
        }
    }

}
