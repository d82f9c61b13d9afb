/*
 * Maps a control command and its JSON text to a ControlParam of the class that command needs. It
 * returns null when the text is not valid JSON, the command is null or has no case, or the chosen
 * constructor raises JSONException. The text is parsed before the command is checked, so a bad
 * string yields null for any command. JSONException never escapes this method, so callers must
 * check the result for null.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlParamFactory
{
    public static ControlParam fromString(ControlCommand cmd, String param)
    {
        ControlParam r = null;
        try
        {
            JSONObject obj = new JSONObject(param);
            // A null cmd has no case here, so it returns null before the switch.
            if (cmd == null)
            {
                return null;
            }
            switch (cmd)
            {
                // These nine commands carry no fields beyond the base ControlParam.
                case PLAY:
                case PAUSE:
                case RESUME:
                case STOP:
                case NEXT:
                case PREVIOUS:
                case CURSOR_SHOW:
                case CURSOR_HIDE:
                case PRE_PLAY:
                    r = new ControlParam(obj);
                    break;
                case MOVE:
                    r = new ContentParams.MoveParam(obj);
                    break;
                case SAVE:
                    r = new ContentParams.SaveParam(obj);
                    break;
                case SAVE_RESULT:
                    r = new ContentParams.SaveResultParam(obj);
                    break;
                case REMOVE:
                    r = new ContentParams.RemoveParam(obj);
                    break;
                case PLAY_LIST:
                    r = new ContentParams.PlayListParam(obj);
                    break;

                // The six add and remove commands for library, favorite and shared all use the
                // same file path parameter.
                case ADD_TO_LIBRARY:
                case REMOVE_FROM_LIBRARY:
                case ADD_TO_FAVORITE:
                case REMOVE_FROM_FAVORITE:
                case ADD_TO_SHARED:
                case REMOVE_FROM_SHARED:
                    r = new FileParams.FilePathParam(obj);
                    break;
                case REQUEST_PERMIT:
                    r = new FileParams.RequestPermitParam(obj);
                    break;
                case RESPOND_PERMIT:
                    r = new FileParams.RespondPermitParam(obj);
                    break;

                case CURSOR_MOVE:
                    r = new CursorParams.CursorMoveParam(obj);
                    break;

                // Any other command is logged by its code and r stays null.
                default:
                    Logger.d("ControlParamFactory", "ControlParam.fromString(): Don't support the command = " + cmd.getCode());
                    break;
            }
        }
        catch (JSONException e)
        {
            // Reached on bad JSON text or a JSONException from a constructor; the caller gets
            // null, never a partly filled object.
            r = null;
        }
        return r;
    }
}
