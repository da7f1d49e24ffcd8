// Stand-in for Capacitor's Bridge: holds the activity and its WebView, creates the plugins and
// runs the page's calls on them.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

  private final Activity activity;
  private final WebView webView;
  private final Map<String, Plugin> plugins = new HashMap<>();

  Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
    this.activity = activity;
    this.webView = webView;
    try {
      for (Class<? extends Plugin> c : pluginClasses) {
        Plugin p = c.getDeclaredConstructor().newInstance();
        p.bridge = this;
        plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public Activity getActivity() {
    return activity;
  }

  public WebView getWebView() {
    return webView;
  }

  public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
    Plugin p = plugins.get(pluginId);
    // An unknown plugin throws here, where Capacitor reports it through the call instead.
    if (p == null) throw new IllegalArgumentException("No plugin " + pluginId);
    try {
      Method m = p.getClass().getMethod(methodName, PluginCall.class);
      if (!m.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
      // Runs the method at once on the calling thread, where Capacitor posts it to its plugin
      // thread.
      m.invoke(p, call);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot call " + pluginId + "." + methodName, e);
    }
  }
}
