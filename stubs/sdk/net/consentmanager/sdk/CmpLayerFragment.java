/* Stand-in for the consentmanager SDK (not served): the consent layer, a short text in a CmpWebView
 * and two buttons. A choice is stored through CmpManager and the layer removes itself. */
package net.consentmanager.sdk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import net.consentmanager.sdk.consentlayer.ui.consentLayer.CmpWebView;

public class CmpLayerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        CmpWebView web = new CmpWebView(requireContext());
        // Fixed text replaces the consent page, which the real consentmanager layer loads from the
        // consentmanager service for the configured CMP id.
        web.loadDataWithBaseURL(null, "<p>Wir und unsere Partner verwenden Cookies und ähnliche Techniken."
                + " Sie können zustimmen oder ablehnen.</p>", "text/html", "UTF-8", null);
        layout.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(button("Alle akzeptieren", "accept-all"));
        layout.addView(button("Ablehnen", "reject-all"));
        return layout;
    }

    private Button button(String text, String choice) {
        Button b = new Button(requireContext());
        b.setText(text);
        b.setOnClickListener(v -> {
            CmpManager.storeChoice(requireContext(), choice);
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
        return b;
    }
}
