/* Stand-in for the consentmanager SDK (not served): told which consent layer button was pressed. */
package net.consentmanager.sdk.common.callbacks;

import net.consentmanager.sdk.consentlayer.model.CmpButtonEvent;

public interface OnButtonClickedCallback {
    void onButtonClicked(CmpButtonEvent event);
}
