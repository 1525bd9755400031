package ru.belvevio.uslugirt.russiantrustedca;

import org.apache.cordova.CordovaPlugin;

/**
 * No-op Cordova plugin.
 */
public class RussianTrustedCaPlugin extends CordovaPlugin {
}
