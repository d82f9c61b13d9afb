/*
 * Parses a JSON string into a read-only banner model: every field is read once in the constructor,
 * an absent key gives 0 for uuid or an empty string for the text fields, and the getters only
 * return what was stored.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo extends BaseModel{
    private long uuid;
    private String title;
    private String coverUrl;
    private String description;
    private String jumpUrl;
    private String btnText1;
    private String btnText2;
    private String btnJumpUrl1;
    private String btnJumpUrl2;

    public BannerInfo(String src) {
        super();
        // If src is not valid JSON, or any read throws, the exception is printed and the
        // constructor still returns. Fields assigned before the throw keep their values, and the
        // rest stay at Java defaults: null for the strings and 0 for uuid. Callers can therefore
        // get null from a getter even though a missing key alone never yields null.
        try{
            JSONObject jsonObject=new JSONObject(src);
            uuid = !jsonObject.has("uuid")?0:jsonObject.getLong("uuid");
            title = !jsonObject.has("title")?"":jsonObject.getString("title");
            coverUrl = !jsonObject.has("coverUrl")?"":jsonObject.getString("coverUrl");
            description = !jsonObject.has("description")?"":jsonObject.getString("description");
            jumpUrl = !jsonObject.has("jumpUrl")?"":jsonObject.getString("jumpUrl");
            btnText1 = !jsonObject.has("btnText1")?"":jsonObject.getString("btnText1");
            btnText2 = !jsonObject.has("btnText2")?"":jsonObject.getString("btnText2");
            btnJumpUrl1 = !jsonObject.has("btnJumpUrl1")?"":jsonObject.getString("btnJumpUrl1");
            btnJumpUrl2 = !jsonObject.has("btnJumpUrl2")?"":jsonObject.getString("btnJumpUrl2");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public long getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getBtnText1() {
        return  btnText1;
    }

    public String getBtnJumpUrl1() {
        return btnJumpUrl1;
    }
}
