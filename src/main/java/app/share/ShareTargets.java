package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The util class to get Target
 */
public class ShareTargets {

    /**
     * Check if any share Targets (available) exists
     *
     * @param context The Context to check in
     */
    public static boolean hasAnyTarget(Context context) {
        // Builds every target with null content, so no setContent runs; only availability is
        // checked.
        return getTargets(context, null).size() > 0;
    }

    /**
     * Get a live List of currently available share Targets
     *
     * @param context The Context to check in
     * @param content The ShareContent to pass to each provider
     *
     * @return The List of available Targets
     */
    public static List<ListItem2> getTargets(Context context, ShareContent2 content) {
        // The order of the adds is the grid order: SMS, email, QQ, Qzone.
        List<ListItem2> avail = new ArrayList<ListItem2>();

        // Add each internal share provider
        addIfAvailable(avail, new ShareChannels.SmsTarget(context));
        addIfAvailable(avail, new ShareChannels.EmailTarget(context));
        addIfAvailable(avail, new ShareChannels.QqTarget(context));
        addIfAvailable(avail, new ShareChannels.QzoneTarget(context));

        // With null content the targets are returned without content, yet their click handlers
        // read content fields.
        if(content != null){
            // Apply the share content to each Target
            for (ListItem2 target : avail) {
                target.setContent(content);
            }
        }

        return avail;
    }

    /**
     * Add the specified share target to the list if available
     *
     * @param available The list to add any available providers to
     * @param target The ListItem2 to check
     */
    private static void addIfAvailable(List<ListItem2> available, ListItem2 target) {
        // Availability is fixed in each target's constructor.
        if (target.available) {
            available.add(target);
        }
    }
}
