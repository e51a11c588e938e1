/* Stand-in for the consentmanager SDK (not served): how the consent layer is shown. */
package net.consentmanager.sdk.consentlayer.model;

public enum CmpUIStrategy {
    FRAGMENT
}
