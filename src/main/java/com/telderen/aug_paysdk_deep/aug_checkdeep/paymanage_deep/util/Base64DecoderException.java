/*
 * A checked exception for Base64 decoding errors, created with or without a message.
 */
package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

/**
 * Exception for Base64 decoding errors.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

    private static final long serialVersionUID = 1;
}
