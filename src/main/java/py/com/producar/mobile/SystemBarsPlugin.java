package py.com.producar.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Barras del sistema + insets SAFE-AREA para el WebView.
 *
 * Status bar: usa WindowInsetsControllerCompat.setAppearanceLightStatusBars
 * (iconos oscuros para contraste sobre superficies claras) + el color de la
 * barra (solo por debajo de API 35).
 *
 * INSETS: measure() calcula el solapamiento REAL de los system bars SOBRE el
 * WebView en px → dp y lo envía a window.__pmSetInsets vía evaluateJavascript
 * solo si cambió. nav solo informativo.
 *
 * Persistencia: el último estilo se guarda en SharedPreferences y reapply()
 * lo vuelve a aplicar.
 */
@CapacitorPlugin(name = "PmSystemBars")
public class SystemBarsPlugin extends Plugin {

  static final String PREFS = "pm_system_bars";
  static volatile JSObject lastInsets; // último measure() — evita re-publicar si no cambió

  static void apply(Activity activity, boolean dark, String color) {
    if (activity == null) return;
    try {
      Window w = activity.getWindow();
      int parsed;
      try {
        // An unparseable color throws and falls back to the default for that mode.
        parsed = Color.parseColor(color == null || color.isEmpty() ? (dark ? "#102019" : "#ffffff") : color);
      } catch (Exception e) {
        parsed = dark ? Color.parseColor("#102019") : Color.WHITE;
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) { // API 35 ignora setStatusBarColor
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(parsed);
      }
      // false = iconos CLAROS (sobre zebra oscuro) · true = iconos OSCUROS (sobre seccion clara)
      WindowInsetsControllerCompat ic = WindowCompat.getInsetsController(w, w.getDecorView());
      ic.setAppearanceLightStatusBars(!dark);
    } catch (Exception ignored) { /* nunca romper el arranque por la barra */ }
  }

  /** Re-aplica lo último persistido. */
  static void reapply(Activity activity) {
    if (activity == null) return;
    SharedPreferences p = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // Nothing is applied until setStyle has saved a style once.
    if (p.contains("dark"))
      apply(activity, p.getBoolean("dark", false), p.getString("color", ""));
  }

  /** Modo de navegación: 0/1 botones, 2 gestos, otro → unknown. */
  static String navMode(Context ctx) {
    try {
      int nav = Settings.Secure.getInt(ctx.getContentResolver(), "navigation_mode", -1);
      if (nav == 2) return "gestures"; // NAV_BAR_MODE_GESTURAL
      if (nav == 0 || nav == 1) return "buttons"; // 3BUTTON / 2BUTTON
      return "unknown"; // -1 leer falló o modo desconocido
    } catch (Exception e) {
      return "unknown";
    }
  }

  /**
   * Área REAL cubierta por cada system bar (y recorte de pantalla) SOBRE el
   * WebView, medida desde sus bordes vía getRootWindowInsets y devuelta en dp.
   */
  static JSObject measure(WebView wv) {
    JSObject o = new JSObject();
    int top = 0, bottom = 0, left = 0, right = 0;
    try {
      WindowInsetsCompat wi = ViewCompat.getRootWindowInsets(wv);
      View root = wv.getRootView();
      // Height 0 means the WebView is not laid out yet, so zeros are reported.
      if (wi != null && root != null && wv.getHeight() > 0) {
        Insets ins = wi.getInsets(
            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int[] loc = new int[2];
        wv.getLocationInWindow(loc); // origen del WebView en coords de ventana
        // The top bar counts only where it overlaps the WebView. With ins.top 72 and the WebView
        // at y=0 this is 72 px. With the WebView starting at y=72 it is 0, never negative.
        top = Math.max(0, ins.top - loc[1]);
        // Overlap is how far the WebView's bottom edge reaches past the top of the bottom bar.
        // Example: root 2400 px, ins.bottom 48, WebView at y=0 and 2400 px tall gives 48 px, which
        // is 16 dp at density 3. A WebView ending at 2352 gives 0.
        bottom = Math.max(0, (loc[1] + wv.getHeight()) - (root.getHeight() - ins.bottom));
        left = Math.max(0, ins.left - loc[0]);
        right = Math.max(0, (loc[0] + wv.getWidth()) - (root.getWidth() - ins.right));
      }
    } catch (Exception ignored) { /* fallback a ceros */ }
    // px → dp
    float density = wv.getResources().getDisplayMetrics().density;
    o.put("top", Math.round(top / density));
    o.put("bottom", Math.round(bottom / density));
    o.put("left", Math.round(left / density));
    o.put("right", Math.round(right / density));
    o.put("nav", navMode(wv.getContext()));
    return o;
  }

  /** Publica los insets al WebView vía window.__pmSetInsets, solo si cambiaron. */
  static void publishInsets(WebView wv) {
    if (wv == null) return;
    // Posting runs the measurement on the UI thread after the pending layout pass, when sizes are
    // current.
    wv.post(() -> {
      JSObject o = measure(wv);
      // The check compares serialized JSON. With no previous value, prev is "", which never equals
      // an object string, so the first publish always reaches JS.
      String prev = lastInsets == null ? "" : lastInsets.toString();
      lastInsets = o;
      if (!o.toString().equals(prev)) // sin cambio real no toca el DOM
        wv.evaluateJavascript("window.__pmSetInsets&&window.__pmSetInsets(" + o.toString() + ")", null);
    });
  }

  /** Re-publica en cada cambio de layout del WebView (giro, adjustResize, etc.). */
  static void watchInsets(WebView wv) {
    if (wv == null) return;
    wv.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> publishInsets(wv));
    publishInsets(wv); // publish INICIAL
  }

  /** Insets en dp + navMode. */
  @PluginMethod
  public void getInsets(PluginCall call) {
    WebView wv = getBridge() == null ? null : getBridge().getWebView();
    if (wv == null) {
      call.resolve(lastInsets != null ? lastInsets : new JSObject()); // último conocido o vacío
      return;
    }
    wv.post(() -> {
      // Storing this result also makes a later publishInsets skip an identical JS call.
      lastInsets = measure(wv);
      call.resolve(lastInsets);
    });
  }

  @PluginMethod
  public void setStyle(PluginCall call) {
    // getBoolean may return null; equals maps that to false.
    boolean dark = Boolean.TRUE.equals(call.getBoolean("dark", false));
    String color = call.getString("color", dark ? "#102019" : "#ffffff");

    // The style is persisted before the activity check, so reapply can use it later even if no
    // activity exists now.
    getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit().putBoolean("dark", dark).putString("color", color).apply();

    Activity act = getActivity();
    if (act == null) { call.resolve(); return; }
    act.runOnUiThread(() -> {
      apply(act, dark, color);
      JSObject r = new JSObject();
      r.put("dark", dark);
      call.resolve(r);
    });
  }
}
