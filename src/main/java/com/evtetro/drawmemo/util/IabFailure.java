package com.evtetro.drawmemo.util;

/**
 * The outcome of an in-app billing call: a billing response code (0 is success) or one of
 * IabHelper's own codes, with a message.
 */
public class IabFailure {
   private final int response;
   private final String message;

   public IabFailure(int response, String message) {
      this.response = response;
      this.message = message;
   }

   public String getMessage() { return message; }
   public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
   public boolean isFailure() { return !isSuccess(); }

   @Override
   public String toString() { return "IabFailure: " + message + " (response " + response + ")"; }
}
