/* Stand-in for the INFOnline IOL SDK (not served): the privacy modes a session can run in. */
package de.infonline.lib;

public enum IOLSessionPrivacySetting {
    LIN, PIO
}
