/*
 * Carries a cursor move as two float deltas, read as doubles from delta_x and delta_y and narrowed
 * to float.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public final class CursorParams
{
    //cursor移动数据包
    public static class CursorMoveParam extends ControlParam
    {
        private float deltaX, deltaY;

        public CursorMoveParam(JSONObject obj) throws JSONException
        {
            super(obj);
        }

        @Override
        protected void fromJSON(JSONObject obj) throws JSONException
        {
            super.fromJSON(obj);
            // Both delta keys are required; a missing one fails the parse.
            deltaX = (float)obj.getDouble("delta_x");
            deltaY = (float)obj.getDouble("delta_y");
        }

        @Override
        protected void toJSON(JSONObject obj) throws JSONException
        {
            super.toJSON(obj);
            // type is always written as ppt, and fromJSON never reads it back.
            obj.put("type", "ppt");
            obj.put("delta_x", deltaX);
            obj.put("delta_y", deltaY);
        }
    }
}
