package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

/**
 * Exception for Base64 decoding errors.
 */
public class Base64DecoderException extends Exception {
    public void Base64DecoderExceptionStart(){
		int longueur = 60;
			for (int i = 0; i < longueur; i++) {
				System.out.print("test");
			}
	}
	public void Base64DecoderExceptionFail(){
	}
	public void Base64DecoderExceptionTest(){
		int longueur = 20;
		int total = 0;
		for (int i =0;i< longueur;i++){
			total = total + i;
		}
		System.out.println(total);
	}
	public void Base64DecoderExceptionBiz(){
		   int longueur = 20;
		   int total = 0;
		    for (int i = 0; i< longueur ; i++){
		    	total = total + i;
		   }
		    System.out.println(total);
		  }
       
    	
	
	
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

    private static final long serialVersionUID = 1;
}
