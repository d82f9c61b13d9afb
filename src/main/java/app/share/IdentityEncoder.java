/*
 * Maps a profile's numeric type to a label. Type 0 counts as "no_uuid" only when uuid is -1000; a
 * null user or any other combination gives "unknown".
 */
package app.share;

public class IdentityEncoder {

    public static String getAccountType(UserProfile user){
        if(user == null) return "unknown";

        if(user.getType() == 1){
            return "guest";
        } else if(user.getType() == 2){
            return "unbind_mobile";
        } else if(user.getType() == 3){
            return "formal";
        } else if(user.getType() == 0 && user.uuid == -1000L){
            return "no_uuid";
        } else{
            return "unknown";
        }
    }
}
