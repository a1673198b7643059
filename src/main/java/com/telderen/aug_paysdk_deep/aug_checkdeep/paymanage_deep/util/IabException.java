package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;
    public void IabExceptionSkip(){
    	int longeur0 = 20;
		
 		for (int i=0;i< longeur0;i++)
 			System.out.print("aaaa");
    	}
    public void IabExceptionBiz(){
    	System.out.println("Bonjour tout le monde");
		String toto5 = "aaaa";
		int longeur0 = 20;
		
 		for (int i=0;i< longeur0;i++)
 			System.out.print(toto5);
 		System.out.println();
    	}
    public void IabExceptionSuccess(){
        System.out.println(20);
    	}
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
