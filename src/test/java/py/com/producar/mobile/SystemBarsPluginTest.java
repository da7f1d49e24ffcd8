/*
 * Robolectric tests that drive SystemBarsPlugin through MainActivity and the stub bridge. Each
 * test starts the activity, calls plugin methods by name and idles the main looper so posted work
 * runs. It then checks the answer, the last script sent to the WebView, the saved preferences or
 * the status-bar appearance. Insets are faked by pushing an InsetsState into the window's insets
 * controller.
 */
package py.com.producar.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.WindowInsets.Type;
import android.webkit.WebView;

import androidx.core.view.WindowCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // density 3
public class SystemBarsPluginTest {

  @Before
  public void resetInsets() {
    // Static state on the plugin outlives each test; if it stayed set, the start-up publish could
    // be skipped as unchanged.
    SystemBarsPlugin.lastInsets = null;
  }

  private static void idle() {
    // Runs the tasks queued on the paused main looper, so any work the plugin posts is done before
    // the asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static MainActivity start() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return a;
  }

  private static JSObject call(MainActivity a, String method, JSObject options) {
    PluginCall call = new PluginCall(options);
    a.getBridge().callPluginMethod("PmSystemBars", method, call);
    idle();
    // Null if the method never resolved the call.
    return call.getResult();
  }

  private static String pageJs(MainActivity a) {
    return shadowOf(a.getBridge().getWebView()).getLastEvaluatedJavascript();
  }

  private static boolean lightIcons(MainActivity a) {
    return WindowCompat.getInsetsController(a.getWindow(), a.getWindow().getDecorView())
        .isAppearanceLightStatusBars();
  }

  /** Gives the window a status and a navigation bar (px) and the WebView its whole size. */
  private static WebView bars(MainActivity a, int top, int bottom) {
    var decor = a.getWindow().getDecorView();
    int w = decor.getWidth(), h = decor.getHeight();
    // The status bar covers the top `top` px and the navigation bar the bottom `bottom` px, across
    // the full window width.
    InsetsState state = new InsetsState();
    state.getOrCreateSource(InsetsSource.createId(null, 0, Type.statusBars()), Type.statusBars())
        .setFrame(0, 0, w, top);
    state.getOrCreateSource(InsetsSource.createId(null, 0, Type.navigationBars()),
        Type.navigationBars()).setFrame(0, h - bottom, w, h);
    decor.getViewRootImpl().getInsetsController().onStateChanged(state);
    WebView wv = a.getBridge().getWebView();
    // Sizing the WebView to the whole window makes its overlap with each bar equal to that bar's
    // height.
    wv.setRight(w);
    wv.setBottom(h);
    return wv;
  }

  @Test
  public void startRegistersPluginAndPublishesInsets() {
    MainActivity a = start();
    assertTrue(pageJs(a).contains("__pmSetInsets({\"top\":0,"));
    // No navigation_mode setting has been stored, so nav is expected to be unknown.
    assertEquals("unknown", call(a, "getInsets", new JSObject()).optString("nav"));
  }

  @Test
  public void setStyleSavesStyleAndSetsIcons() {
    MainActivity a = start();
    var p = a.getSharedPreferences("pm_system_bars", 0);
    JSObject r = call(a, "setStyle", new JSObject().put("dark", true).put("color", "#123456"));
    // The answer echoes only dark; color is only saved.
    assertEquals("{\"dark\":true}", r.toString());
    assertTrue(p.getBoolean("dark", false));
    assertEquals("#123456", p.getString("color", null));
    assertFalse(lightIcons(a));

    // Empty options are expected to mean dark false and color #ffffff.
    assertEquals("{\"dark\":false}", call(a, "setStyle", new JSObject()).toString());
    assertEquals("#ffffff", p.getString("color", null));
    assertTrue(lightIcons(a));

    // A string that is not a colour is still saved as given, and the call still resolves.
    assertTrue(call(a, "setStyle", new JSObject().put("color", "no colour")).has("dark"));
    assertEquals("no colour", p.getString("color", null));
  }

  @Test
  public void getInsetsGivesOverlapInDpAndNavMode() {
    MainActivity a = start();
    Settings.Secure.putInt(a.getContentResolver(), "navigation_mode", 2);
    WebView wv = bars(a, 72, 48);
    JSObject r = call(a, "getInsets", new JSObject());
    // At density 3, 72 px and 48 px become 24 and 16 dp; navigation_mode 2 is expected to read as
    // gestures.
    assertEquals("{\"top\":24,\"bottom\":16,\"left\":0,\"right\":0,\"nav\":\"gestures\"}",
        r.toString());
    wv.setTop(72); // below the status bar
    assertEquals(0, call(a, "getInsets", new JSObject()).optInt("top"));
    wv.setTop(0);
    wv.setBottom(0); // no height yet
    assertEquals(0, call(a, "getInsets", new JSObject()).optInt("top"));
  }

  @Test
  public void layoutChangePublishesOnlyChangedInsets() {
    MainActivity a = start();
    WebView wv = bars(a, 72, 0);
    wv.requestLayout();
    idle();
    assertTrue(pageJs(a).contains("({\"top\":24,"));

    // A marker script: a second publish would replace it as the last evaluated script.
    wv.evaluateJavascript("unchanged", null);
    wv.requestLayout();
    idle();
    assertEquals("unchanged", pageJs(a));
  }

  @Test
  public void resumeReappliesSavedStyleOnlyAfterSetStyle() {
    MainActivity first = start();
    assertFalse(lightIcons(first)); // nothing applied before setStyle
    call(first, "setStyle", new JSObject().put("dark", false));
    // A second activity reads the dark false saved in preferences and applies it on resume.
    assertTrue(lightIcons(start()));
  }
}
