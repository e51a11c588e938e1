/* Stand-in for the consentmanager SDK (not served): global settings for showing the consent layer. */
package net.consentmanager.sdk.consentlayer.model;

public class CmpUIConfig {
    public static boolean outsideTouchable = true;
    public static CmpUIStrategy uiStrategy = CmpUIStrategy.FRAGMENT;
    public static int fragmentContainerId;
}
