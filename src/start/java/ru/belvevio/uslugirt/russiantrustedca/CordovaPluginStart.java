/*
 * Loads the app's Cordova configuration, lets a Cordova web view's plugin manager build the plugin
 * named by -Dfeature, and prints each configured feature with the class it got. The parser must
 * run first, since its preferences and plugin entries feed both createEngine and init.
 */
package ru.belvevio.uslugirt.russiantrustedca;

import android.app.Activity;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start (c): Cordova's ConfigXmlParser reads the app's res/xml/config.xml, and the PluginManager of
 * a Cordova web view creates the plugin named by -Dfeature (RussianTrustedCa unless given).
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginStart {
  @Test
  public void start() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ConfigXmlParser parser = new ConfigXmlParser();
    parser.parse(activity);
    for (PluginEntry entry : parser.getPluginEntries()) {
      System.out.println("config.xml feature: " + entry.service + " -> " + entry.pluginClass);
    }
    CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
    webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
    String feature = System.getProperty("feature", "RussianTrustedCa");
    // A name absent from the parsed plugin entries yields null, printed as "none".
    CordovaPlugin plugin = webView.getPluginManager().getPlugin(feature);
    System.out.println("plugin " + feature + ": " + (plugin == null ? "none" : plugin.getClass().getName()));
  }
}
