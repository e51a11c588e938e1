/* Stand-in for the consentmanager SDK (not served): result of CmpManager.importCmpString. */
package net.consentmanager.sdk.common.callbacks;

public interface CmpImportCallback {
    void onImportResult(boolean success, String message);
}
