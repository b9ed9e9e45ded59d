/*
 * Bundles an action name, a string and a Bitmap into one object whose public fields anyone may
 * reassign.
 */
package com.evsatro.helperinfo;

import android.graphics.Bitmap;

public class MessageEvent {
   public String action;
   public String s;
   public Bitmap bitmap;
   public MessageEvent(String action, String s,Bitmap bitmap){
      this.action = action;
      this.s = s;
      this.bitmap = bitmap;
   }
}
