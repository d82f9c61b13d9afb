/*
 * A post with its counters, author, display strings and flags, which may wrap an original post
 * (original_post). The message is read from the original post when there is one, otherwise from
 * this post. toJson and fromJson add or restore the file or folder details of a media message
 * inside the "msg" object of whichever post carries the message. A transient State records
 * processing steps, where REMOVE is sticky, and boolean and long extras hold values kept beside
 * the JSON fields.
 */
package app.share;

import org.json.JSONObject;

public class Post extends BaseModel implements Message2 {

    /**
     * The only ordering rule the code applies is in setState: once REMOVE is set, no other state
     * replaces it.
     */
    public enum State {
        CREATED,
        PREPARE_MD5_FAILED,
        PREPARE_MD5_SUCCESS,
        PREPARE_COVER_FAILED,
        PREPARE_COVER_SUCCESS,
        PREPARE_ID_FAILED,
        PREPARE_ID_SUCCESS,
        TRANS_START,
        TRANS_FINISH,
        COMPLETE_FAILED,
        SUCCEED,
        REMOVE,
    }

    @JsonField(value = "post_id")
    public long postId;

    @JsonField(value = "description")
    public String description;

    @JsonField(value = "type")
    public int type;

    @JsonField(value = "user")
    public UserProfile user;

    @JsonField(value = "create_time")
    public long createTime;

    @JsonField(value = "like_count")
    public long likeCount;

    @JsonField(value = "forward_count")
    public long forwardCount;

    @JsonField(value = "download_count")
    public long downloadCount;

    @JsonField(value = "favorite_count")
    public long favoriteCount;

    @JsonField(value = "whatsapp_count")
    public long whatsappCount;

    @JsonField(value = "view_count")
    public long viewCount;

    @JsonField(value = "set_top_timestamp")
    public long setTopTimestamp;

    @JsonField(value = "desc_display_name")
    public String descDisplayName;

    @JsonField(value = "is_liked")
    public boolean isLiked;

    @JsonField(value = "is_favorited")
    public boolean isFavorited;

    /**
     * When set, getMessage returns this post's message, and toJson removes the top-level "msg".
     */
    @JsonField(value = "original_post")
    public Post originalPost;

    /**
     * Read through getMessage, which prefers the original post's message over this field.
     */
    @JsonField(value = "msg")
    private ChatMessage message;

    @JsonField(value = "share_url")
    public String shareUrl;

    @JsonField(value = "level")
    public int level;

    @JsonField(value = "quality")
    public String quality;

    @JsonField(value = "Catagory")
    public String[] categories;

    @JsonField(value = "language")
    public String[] languages;

    @JsonField(value = "recommend_type")
    public int recommendType;

    @JsonField(value = "is_live")
    public boolean isLive;
    @JsonField(value = "definition")
    public String definition;
    @JsonField(value = "is_hd")
    public boolean isHd;

    @JsonField(value = "user_display_name")
    public String userDisplayName;

    @JsonField(value = "collection_display_name")
    public String collectionDisplayName;

    /**
     * Starts at 1 on every new instance.
     */
    @JsonField(value = "post_visibility")
    public int postVisibility = 1;

    /**
     * These fields are transient and have no JsonField key; Java serialization skips transient
     * fields.
     */
    public transient long[] cachedIds;
    public transient String[] cachedNames;
    public transient int cachedIndex;
    public transient State state = State.CREATED;
    /**
     * Not transient and has no JsonField key; it is set through setSortOrder.
     */
    public int sortOrder;

    @Override
    public String toJson() {
        String json = super.toJson();
        // Only media messages get extra handling; all other posts return the base JSON as it is.
        if (getMessage() != null && getMessage().isMediaType()) {
            try {
                JSONObject parent = new JSONObject(json);
                JSONObject origin = null;
                JSONObject target;
                if (originalPost != null) {
                    // For a post that wraps an original, the edit goes into original_post.msg
                    // instead of a top-level msg.
                    parent.remove("msg");
                    origin = parent.optJSONObject("original_post");
                    // If original_post or its msg is absent, the resulting exception is caught
                    // below and the unmodified base JSON is returned.
                    target = origin.optJSONObject("msg");
                } else {
                    target = parent.optJSONObject("msg");
                }
                // 6: folder message
                if (getMessage().getType() == 6 && getMessage().getFolderInfo() != null) {
                    // A type 6 message without folder info falls through to the file branch.
                    target.put("folder", new JSONObject(getMessage().getFolderInfo().toJson()));
                } else if (getMessage().getFileInfo() != null) {
                    target.put("file", new JSONObject(getMessage().getFileInfo().toJson()));
                }
                // Puts the edited objects back under their keys before the whole object is
                // serialized.
                if (origin != null) {
                    origin.put("msg", target);
                    parent.put("original_post", origin);
                } else {
                    parent.put("msg", target);
                }
                return parent.toString();
            } catch (Exception e) {
                // Any failure is only logged, and the base JSON is returned.
                Logger.error("PostItem", e);
            }
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        // Depends on getMessage, so it does anything only when message or originalPost is already
        // set on this object at the time of the call.
        if (getMessage() != null && getMessage().isMediaType()) {
            try {
                JSONObject target = null;
                if (originalPost != null) {
                    // org.json's getJSONObject throws when the key is missing, and the catch below
                    // then ends parsing with only a log entry.
                    target = json.getJSONObject("original_post");
                    target = target.optJSONObject("msg");
                } else {
                    target = json.getJSONObject("msg");
                }
                // 6: folder message
                if (getMessage().getType() == 6) {
                    JSONObject folderJSON = target.getJSONObject("folder");
                    if (folderJSON == null) {
                        return;
                    }
                    // Reparses the nested object into a FolderInfo and attaches it to the message
                    // that getMessage returns.
                    FolderInfo folderInfo = BaseModel.parse(folderJSON.toString(), FolderInfo.class);
                    getMessage().setFolderInfo(folderInfo);
                } else {
                    JSONObject fileJSON = target.getJSONObject("file");
                    if (fileJSON == null) {
                        return;
                    }
                    FileEntry fileInfo = BaseModel.parse(fileJSON.toString(), FileEntry.class);
                    getMessage().setFileInfo(fileInfo);
                }
            } catch (Exception e) {
                Logger.error("PostItem", e);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Post) {
            Post p = (Post) obj;
            // Both sides go through getMessage, so for posts that wrap an original it is the
            // original's message id that is compared.
            return postId == p.postId && getMessage().getMessageId() == p.getMessage().getMessageId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses postId alone, which agrees with equals because equal posts share a postId.
        return (int) (postId ^ (postId >>> 32));
    }

    public boolean hasOriginalPost() {
        return originalPost != null;
    }

    public ChatMessage getMessage() {
        return hasOriginalPost() ? originalPost.getMessage() : message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public State getState() {
        return state;
    }

    public Post setState(State state) {
        // REMOVE is always accepted; any other state is dropped once the post is removed, so
        // REMOVE followed by SUCCEED stays REMOVE.
        if (state == State.REMOVE) {
            this.state = state;
        } else if (this.state != State.REMOVE) {
            this.state = state;
        }
        return this;
    }

    public boolean isCollapsed() {
        // Counts as collapsed when the extra has never been set.
        return getBooleanExtra("collapse", true);
    }

    public void setCollapsed(boolean b) {
        putBooleanExtra("collapse", b);
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    /**
     * Numbers the stores keep on the post for themselves, such as its row id ("_id").
     */
    public long getLong(String key, long fallback) {
        // Returns the fallback when the map has not been created yet or the key is absent.
        Long value = longExtras == null ? null : longExtras.get(key);
        return value == null ? fallback : value;
    }

    public void putLong(String key, long value) {
        // The map is created lazily on the first put.
        if (longExtras == null) {
            longExtras = new java.util.HashMap<>();
        }
        longExtras.put(key, value);
    }

    private transient java.util.Map<String, Long> longExtras;
}
