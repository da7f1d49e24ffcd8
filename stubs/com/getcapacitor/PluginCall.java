// Stand-in for Capacitor's PluginCall: the options of one page call and its answer.
package com.getcapacitor;

public class PluginCall {

  private final JSObject data;
  private JSObject result;

  public PluginCall(JSObject data) {
    this.data = data;
  }

  public Boolean getBoolean(String name, Boolean defaultValue) {
    return data.opt(name) instanceof Boolean ? (Boolean) data.opt(name) : defaultValue;
  }

  public String getString(String name, String defaultValue) {
    return data.opt(name) instanceof String ? (String) data.opt(name) : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    result = data;
  }

  /** The answer; null until resolved. */
  public JSObject getResult() {
    return result;
  }
}
