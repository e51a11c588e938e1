/* Stand-in for the consentmanager SDK (not served): the consent layer button that was pressed. */
package net.consentmanager.sdk.consentlayer.model;

public enum CmpButtonEvent {
    ACCEPT_ALL, REJECT_ALL
}
