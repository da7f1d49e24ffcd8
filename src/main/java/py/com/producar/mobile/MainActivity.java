/*
 * Hosts the Capacitor WebView and hooks SystemBarsPlugin into start-up and each resume.
 */
package py.com.producar.mobile;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins must be registered before super.onCreate builds the bridge.
    registerPlugin(SystemBarsPlugin.class);
    super.onCreate(savedInstanceState);
    SystemBarsPlugin.watchInsets(getBridge().getWebView());
  }

  @Override
  public void onResume() {
    super.onResume();
    SystemBarsPlugin.reapply(this);
  }
}
