/*
 * Checks that the app's res/xml/config.xml declares a RussianTrustedCa feature that Cordova's
 * plugin manager turns into a RussianTrustedCaPlugin, using the same parse, createEngine and init
 * sequence as the app.
 */
package ru.belvevio.uslugirt.russiantrustedca;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RussianTrustedCaPluginTest {
  @Test
  public void cordovaCreatesThePluginFromConfigXml() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ConfigXmlParser parser = new ConfigXmlParser();
    parser.parse(activity);
    CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
    webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());

    // instanceof is false for null, so a missing feature fails the test as well as a wrong class.
    assertTrue(webView.getPluginManager().getPlugin("RussianTrustedCa") instanceof RussianTrustedCaPlugin);
  }
}
