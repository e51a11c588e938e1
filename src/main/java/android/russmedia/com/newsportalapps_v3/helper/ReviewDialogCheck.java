/*
 * Empty class with no members; it holds no state and defines no behavior.
 */
package android.russmedia.com.newsportalapps_v3.helper;

public class ReviewDialogCheck {
}
