/*
 * Holds the ControlParam subclasses for content commands: a paged media list, a play list built on
 * it, a move, a save request, its result and a remove. Each constructor only passes the JSON
 * object to ControlParam, and each fromJSON and toJSON override calls its super version first, so
 * base keys are handled before the subclass adds its own; PlayListParam in this way reads and
 * writes every ListParam key too. Keys fetched with getInt or getString are required and a missing
 * one raises JSONException, while has checks and opt calls mark the optional ones.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentParams
{
    //播放列表参数
    public static class PlayListParam extends ListParam
    {
        private int playIndex;
        private int width;
        private int height;

        public PlayListParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // play_index is required, so a list without it fails to parse with JSONException.
            playIndex = obj.getInt("play_index");
            // A missing width reads as 0, and toJSON writes only positive sizes, so a width of -5
            // is dropped on write and comes back as 0.
            if (obj.has("width"))
            {
                width = obj.getInt("width");
            }
            else
            {
                width = 0;
            }

            // Height follows the same rule as width, so 0 stands for no size sent.
            if (obj.has("height"))
            {
                height = obj.getInt("height");
            }
            else
            {
                height = 0;
            }
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            obj.put("play_index", playIndex);
            // Zero counts as unset, which keeps sizes out of the output that the reader would
            // default to 0 anyway.
            if(width > 0) {
                obj.put("width", width);
            }

            if(height > 0) {
                obj.put("height", height);
            }
        }
    }

    public static class ListParam extends ControlParam
    {
        private MediaType type;
        private List<MediaItem2> items;
        private String listId;
        /**
         * count and both indexes are stored as sent and not derived from items, so count can
         * differ from items.size().
         */
        private int count;
        private int startIndex;
        private int endIndex;

        public ListParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // optString returns an empty string when type is absent, and that empty string is what
            // MediaType.fromString receives.
            type = MediaType.fromString(obj.optString("type"));
            // Items are read back as toJSON writes them; one of an unknown type is skipped.
            items = new ArrayList<MediaItem2>();
            // items is required; getJSONArray throws when the key is missing or does not hold an
            // array.
            JSONArray list = obj.getJSONArray("items");
            for (int i = 0; i < list.length(); i ++)
            {
                ContentEntry item = ContentProvider.parse(list.getJSONObject(i));
                if(item instanceof MediaItem2) {
                    items.add((MediaItem2) item);
                }
            }
            // toJSON leaves out a null list_id, so it may be absent.
            listId = obj.optString("list_id", null);
            // count, start_index and end_index are all required integers.
            count = obj.getInt("count");
            startIndex = obj.getInt("start_index");
            endIndex = obj.getInt("end_index");
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            // A null type is left out of the output rather than written.
            if(type != null) {
                obj.put("type", type.toString());
            }
            addItems(obj, items);
            obj.put("list_id", listId);
            obj.put("count", count);
            obj.put("start_index", startIndex);
            obj.put("end_index", endIndex);
        }

        /**
         * Builds the items array from each item's toJSONObject and skips null results, so three
         * items with one null result write an array of two.
         */
        private void addItems(JSONObject obj, List<MediaItem2> items) throws JSONException {
            JSONArray list = new JSONArray();
            for (int i = 0; i < items.size(); i ++)
            {
                JSONObject o = items.get(i).toJSONObject();
                if(o != null) {
                    list.put(o);
                }
            }
            obj.put("items", list);
        }
    }

    //移动
    public static class MoveParam extends ControlParam
    {
        private MediaType type;
        private int position;
        private int width;
        private int height;

        public MoveParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            type = MediaType.fromString(obj.optString("type"));
            // position is required; width and height default to 0 and are written only when
            // positive, as in PlayListParam.
            position = obj.getInt("position");
            if (obj.has("width"))
            {
                width = obj.getInt("width");
            }
            else
            {
                width = 0;
            }

            if (obj.has("height"))
            {
                height = obj.getInt("height");
            }
            else
            {
                height = 0;
            }
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            // A null type is omitted, and fromJSON then passes the empty default string to
            // MediaType.fromString.
            if(type != null) {
                obj.put("type", type.toString());
            }
            obj.put("position", position);
            if(width > 0) {
                obj.put("width", width);
            }
            if(height > 0) {
                obj.put("height", height);
            }

        }

    }

    //保存
    public static class SaveParam  extends ControlParam
    {
        /**
         * Built by ContentProvider.parse; toJSON needs it set, since it calls getType and
         * toJSONObject on it.
         */
        private ContentEntry content;

        public SaveParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // fromJSON expects content as a string holding JSON text and parses that text into an
            // object before ContentProvider.parse sees it.
            content = ContentProvider.parse(new JSONObject(obj.getString("content")));
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            // type is taken from the content itself and fromJSON does not read it back.
            obj.put("type", content.getType().toString());
            obj.put("content", content.toJSONObject());
        }
    }

    //保存的结果
    public static class SaveResultParam  extends ControlParam
    {
        private String contentId;
        private String filePath;
        private int result;

        public SaveResultParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // All three keys are required; any missing one fails the whole parse.
            contentId = obj.getString("content_id");
            filePath = obj.getString("file_path");
            result = obj.getInt("result");
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            obj.put("content_id", contentId);
            obj.put("file_path", filePath);
            obj.put("result", result);
        }
    }

    //删除
    public static class RemoveParam  extends ControlParam {
        private MediaType type;
        private String listId;
        private String contentId;

        public RemoveParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            type = MediaType.fromString(obj.optString("type"));
            // A missing list_id is stored as an empty string, never null, and toJSON then omits
            // it, so its absence survives a round trip.
            if(obj.has("list_id")) {
                listId = obj.getString("list_id");
            } else {
                listId = "";
            }
            contentId = obj.getString("content_id");
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            if(type != null) {
                obj.put("type", type.toString());
            }
            if(StringUtils.isNotEmpty(listId)) {
                obj.put("list_id", listId);
            }
            obj.put("content_id", contentId);
        }
    }

}
