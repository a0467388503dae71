/*
 * Wraps a numeric billing response code with its message; a code of zero alone counts as success,
 * and toString joins the message and the code for display.
 */
package jn.app.multiapkmanager.Constant.PurchaseUtils;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return mMessage + " (response " + mResponse + ")";
    }
}
