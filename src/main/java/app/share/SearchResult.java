package app.share;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseModel {
    /**
     * A new instance starts with empty lists and an empty cursor rather than nulls.
     */
    public int code;
    public boolean finished;
    public List<String> tags = new ArrayList<>();
    public List<Topic> attachments = new ArrayList<>();
    public List<UserProfile> users = new ArrayList<>();
    public List<Attachment> items = new ArrayList<>();
    public String cursor = "";
}
