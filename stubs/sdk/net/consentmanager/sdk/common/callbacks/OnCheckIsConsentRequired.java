/* Stand-in for the consentmanager SDK (not served): result of CmpManager.check. */
package net.consentmanager.sdk.common.callbacks;

public interface OnCheckIsConsentRequired {
    void onCheckIsConsentRequired(boolean isConsentRequired);
}
