package fr.galmezo.objects;

/**
 * Result of a server call: the user infos received, or the exception met.
 */
public class UserResponse {
    private UserInfo userInfos;
    private Exception exception;

    public UserInfo getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(UserInfo userInfos) {
        this.userInfos = userInfos;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
