/* Stand-in for the INFOnline IOL SDK (not served): the measurement systems. */
package de.infonline.lib;

public enum IOLSessionType {
    SZM, OEWA
}
