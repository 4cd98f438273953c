/*
 * Checked exception for Base64 decoding errors, with an optional message.
 */
package com.evtetro.drawmemo.util;

public class Base64DecoderException extends Exception {
   public Base64DecoderException() {
      super();
   }

   public Base64DecoderException(String s) {
      super(s);
   }
}
