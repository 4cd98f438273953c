/*
 * A checked exception that carries an IabFailure. The failure's message becomes the exception
 * message, and getResult returns the failure itself.
 */
package com.evtetro.drawmemo.util;

public class IabException extends Exception {

   IabFailure result;

   public IabException(IabFailure r) {
      this(r, null);
   }
   /**
    * A response code and message are wrapped in a new IabFailure.
    */
   public IabException(int response, String message) {
      this(new IabFailure(response, message));
   }
   public IabException(IabFailure r, Exception cause) {
      super(r.getMessage(), cause);
      result = r;
   }

   public IabException(int response, String message, Exception cause) {
      this(new IabFailure(response, message), cause);
   }

   public IabFailure getResult() { return result; }
}
