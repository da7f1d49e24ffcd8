// Stand-in for Capacitor's Plugin: a plugin answers from the bridge that loaded it.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

  Bridge bridge; // set by Bridge

  public Bridge getBridge() {
    return bridge;
  }

  public Context getContext() {
    return bridge.getActivity();
  }

  public Activity getActivity() {
    return bridge.getActivity();
  }
}
