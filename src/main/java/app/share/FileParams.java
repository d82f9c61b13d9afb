/*
 * Holds three ControlParam subclasses for file commands: a permit request, its response, and a
 * file path with an optional media type. Each override calls its super version first. The two
 * permit classes write the type as the string of MediaType.FILE whatever was read, and never read
 * type back.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileParams
{
    //对于文件相关的权限请求
    public static class RequestPermitParam extends ControlParam
    {
        private int permit;

        public RequestPermitParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // permit is a required integer; a missing key fails the parse.
            permit = obj.getInt("permit");
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            obj.put("type", MediaType.FILE.toString());
            obj.put("permit", permit);
        }
    }

    //对于文件相关的权限响应
    public static class RespondPermitParam extends ControlParam
    {
        private int permit;
        private int result;

        public RespondPermitParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            permit = obj.getInt("permit");
            // Both permit and result are required integers.
            result = obj.getInt("result");
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            obj.put("type", MediaType.FILE.toString());
            obj.put("permit", permit);
            obj.put("result", result);
        }
    }

    //本地文件或其他文件相关的请求，如移入收藏夹或其他文件夹
    public static class FilePathParam extends ControlParam
    {
        private MediaType type;
        private String filepath;

        public FilePathParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // filepath is required, while a missing type passes null to MediaType.fromString
            // instead of the empty string the other params pass.
            filepath = obj.getString("filepath");
            type = MediaType.fromString(obj.optString("type", null));
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            // A null type is left out of the output.
            if(type != null) {
                obj.put("type", type.toString());
            }
            obj.put("filepath", filepath);
        }
    }
}
