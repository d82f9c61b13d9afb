package app.share;

import org.json.JSONObject;

/**
 * Answer of an AuthApi request. AuthApi sets the HTTP code and message, and when the server sent a
 * body, reads code and msg from it and keeps the rest of the body as data. Failures to send carry a
 * negative code and the name of the exception.
 */
public class ApiResponse extends BaseModel {

    @JsonKey(value = "code")
    private int code;

    @JsonKey(value = "msg")
    private String message;

    private transient JSONObject data;

    private transient String exceptionName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The body without code and msg, or null when the server sent none.
     */
    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", msg=" + message + ", data=" + data + "}";
    }
}
