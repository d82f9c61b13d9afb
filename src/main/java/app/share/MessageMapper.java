/*
 * Turns a received post payload into a Post, reusing cached user profiles and building the
 * attached chat message with Converter.fromPayload. A plain post gets its message from its own
 * sender record. A repost gets a nested original Post whose message comes from the original's
 * sender record but carries the outer post's share link and id. A missing payload, author,
 * original author or required attachment makes the whole result null.
 */
package app.share;

import com.blizchat.R;

/**
 * Utility for converting a network-received post message record
 * into the internal chat message representation.
 */
public class MessageMapper {

    /**
     * Convert a network-received post record into the internal message format,
     * including the original post of a repost.
     */
    public static Post toChatMessage(MessagePayload record) {
        // A null payload or author yields null rather than a partial post.
        if (record == null) {
            return null;
        }
        if (record.user == null) {
            return null;
        }

        // Share links are this https prefix with the host string resource, followed by the
        // payload's share suffix.
        String domain = "https://" + AppContext.getInstance().getString(R.string.host);
        Post msg = new Post();
        msg.type = record.type;
        msg.postId = record.postId;

        // A cached profile for the author wins, with only its bio refreshed from the payload;
        // without one the freshly converted profile is used.
        UserProfile cached = ChatContactCache.getInstance().getRecord(record.user.uuid);
        UserProfile user = ModelConverter.convertMember(record.user);
        if (cached != null) {
            cached.setBio(user.getBio());
        } else {
            cached = user;
        }
        msg.user = cached;
        msg.shareUrl = domain + record.shareSuffix;
        msg.createTime = record.createTime;
        msg.description = record.description;
        msg.level = record.level;
        msg.quality = record.quality;
        msg.categories = record.categories;
        msg.languages = record.languages;
        msg.recommendType = record.recommendType;
        msg.postVisibility = record.postVisibility;
        msg.isLive = record.isLive;
        msg.definition = record.definition;
        msg.isHd = record.isHd;
        msg.userDisplayName = record.userDisplayName;
        msg.collectionDisplayName = record.collectionDisplayName;
        msg.descDisplayName = record.descDisplayName;
        msg.setTopTimestamp = record.topTimestamp;

        // Counters and the like and favorite flags are copied only when stats are present;
        // otherwise the Post keeps its defaults.
        if (record.stats != null) {
            msg.downloadCount = record.stats.downloadCount;
            msg.forwardCount = record.stats.forwardCount;
            msg.likeCount = record.stats.likeCount;
            msg.favoriteCount = record.stats.favoriteCount;
            msg.isLiked = record.stats.isLiked;
            msg.isFavorited = record.stats.isFavorited;
            msg.whatsappCount = record.stats.whatsappCount;
            msg.viewCount = record.stats.viewCount;
            msg.cachedIndex = record.stats.cachedIndex;
        }

        if (record.original == null) {
            // The message is rebuilt with receiver type 3, the post id as sender id, the author
            // uuid as local user id, and -3 for both folder and sequence ids. A null from
            // fromPayload, meaning a required attachment is missing, drops the whole post.
            ChatMessage imFile = Converter.fromPayload(3, record.postId,
                    record.user.uuid, -3L, -3L, record.createTime, record.sender);
            if (imFile == null) return null;
            imFile.setShortUrl(domain + record.shareSuffix);
            imFile.setPostId(msg.postId);
            imFile.setSendType(6);
            msg.setMessage(imFile);
        } else {
            MessagePayload original = record.original;
            if (original.user == null) return null;
            ChatMessage imFile = Converter.fromPayload(3, original.postId,
                    original.user.uuid, -3L, -3L, original.createTime, original.sender);
            if (imFile == null) return null;

            // The nested original Post takes its own id, type, text, author, level and visibility,
            // but its share link comes from the outer record's suffix.
            Post originalMsg = new Post();
            msg.originalPost = originalMsg;
            originalMsg.postId = original.postId;
            originalMsg.type = original.type;
            originalMsg.description = original.description;

            UserProfile originalCached =
                    ChatContactCache.getInstance().getRecord(original.user.uuid);
            UserProfile originalUser = ModelConverter.convertMember(original.user);
            if (originalCached != null) {
                originalCached.setBio(originalUser.getBio());
            } else {
                originalCached = originalUser;
            }
            originalMsg.user = originalCached;
            originalMsg.shareUrl = domain + record.shareSuffix;
            originalMsg.createTime = original.createTime;
            originalMsg.level = original.level;
            originalMsg.postVisibility = original.postVisibility;
            originalMsg.isLive = original.isLive;
            // The message attached to the original carries the outer post's short link and post
            // id, not the original's.
            imFile.setShortUrl(domain + record.shareSuffix);
            imFile.setPostId(msg.postId);
            imFile.setSendType(6);
            originalMsg.setMessage(imFile);

            // Quality, categories, definition and the other descriptive fields of the original are
            // copied only inside this stats check, and the display names and top timestamp come
            // from the outer record.
            if (original.stats != null) {
                originalMsg.downloadCount = original.stats.downloadCount;
                originalMsg.forwardCount = original.stats.forwardCount;
                originalMsg.likeCount = original.stats.likeCount;
                originalMsg.favoriteCount = original.stats.favoriteCount;
                originalMsg.isLiked = original.stats.isLiked;
                originalMsg.isFavorited = original.stats.isFavorited;
                originalMsg.whatsappCount = original.stats.whatsappCount;
                originalMsg.viewCount = original.stats.viewCount;
                originalMsg.cachedIndex = original.stats.cachedIndex;
                originalMsg.quality = original.quality;
                originalMsg.categories = original.categories;
                originalMsg.isHd = original.isHd;
                originalMsg.definition = original.definition;
                originalMsg.languages = original.languages;
                originalMsg.recommendType = original.recommendType;
                originalMsg.userDisplayName = record.userDisplayName;
                originalMsg.collectionDisplayName = record.collectionDisplayName;
                originalMsg.descDisplayName = record.descDisplayName;
                originalMsg.setTopTimestamp = record.topTimestamp;
            }
        }

        return msg;
    }
}
