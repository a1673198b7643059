package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

/**
 * The outcome of an in-app billing operation: the store's response code
 * (or one of IabHelper's own negative codes) and a message for the log.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The code is appended to the text: 0 with "Setup successful" gives "Setup successful
        // (response: 0)".
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    /**
     * Only response 0 is success. Every other code, including the negative ones, is a failure.
     */
    public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + message; }
}
