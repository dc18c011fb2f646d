package evratix.um.net.newbean;

import java.io.Serializable;

/**
 * A server answer: whether the call succeeded, and the message when it did not.
 */
public class BaseRes implements Serializable {
    private boolean Success;

    private String ErrorMessage;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }
}
