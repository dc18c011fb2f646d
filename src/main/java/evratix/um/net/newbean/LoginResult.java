package evratix.um.net.newbean;

/**
 * The answer of a log-on or of a checked identify code; UserID names the account.
 */
public class LoginResult extends BaseRes {
    private String UserID;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
