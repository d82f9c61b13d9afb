/*
 * A notice response carrying one user profile under the "userInfo" key.
 */
package app.share;

public class UserInfoResponse extends NoticeBase {

    @JsonKey(name = "userInfo")
    public UserProfile userInfo;
}
