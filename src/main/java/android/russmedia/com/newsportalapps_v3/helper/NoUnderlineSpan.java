/*
 * Text span that clears the underline flag on the paint whenever the spanned text's draw state is
 * updated.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
