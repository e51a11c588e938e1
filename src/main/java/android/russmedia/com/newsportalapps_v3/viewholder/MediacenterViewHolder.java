/*
 * Binds a MediacenterElement into its row after checking whether the saved user must first consent
 * to YouTube content. setCurrentItem either calls init at once or shows a consent blocker. Each of
 * the blocker's two buttons records consent, saves the user, sends the settings through
 * ApiCommunicator, hides the blocker and then calls init. init looks up the row's views and hands
 * them to the element through its setters. The other holder callbacks do nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.ref.WeakReference;

public class MediacenterViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    public View convertView;
    WeakReference<Context> contextRef;

    ListObject lo;
    MediacenterElement mce;

    ConstraintLayout mediacenterMainLayout;
    TextView e1_textView, e2_textView, e3_textView;
    ConstraintLayout e1_outerLayout, e2_outerLayout, e3_outerLayout;
    Button showVideos;
    private DiscreteScrollView itemPicker;
    ImageView logo_background;
    RelativeLayout baseLayout;

    ConstraintLayout picker_goleft, picker_goright;

    @Override
    public void setCurrentItem(int position, ListObject lo) {
        mce = (MediacenterElement) lo;
        // Reads the saved user for this view's context. A null user skips the consent check
        // entirely.
        UserObject user = User.getUserData(convertView.getContext());
        // A blocker left from an earlier bind is hidden; the check below shows it again if needed.
        convertView.findViewById(R.id.article_pur_blocker_mediacenter).setVisibility(View.GONE);
        // The blocker can only apply when the user exists, has user_pur set and has a consent map.
        // In every other case init runs directly with no blocker.
        if (user != null && user.user_pur && user.user_pur_consent_int != null) {
            // init runs directly only when User.getProvider reports true for "youtube". Otherwise
            // the element stays uninitialised until one of the blocker buttons is pressed.
            if (User.getProvider(user, "youtube")) {
                init();
            } else {
                // show the consent blocker until the user allows youtube content
                LinearLayout pur_blocker = convertView.findViewById(R.id.article_pur_blocker_mediacenter);
                pur_blocker.setVisibility(View.VISIBLE);
                TextView tv_privacy_hint = convertView.findViewById(R.id.textview_pur_privacy);
                TextView tv_pur_headline = pur_blocker.findViewById(R.id.textview_pur_headline);
                Button btn_block_all = pur_blocker.findViewById(R.id.button_pur_all);
                Button btn_block_specific = pur_blocker.findViewById(R.id.button_pur_specific);

                Utils.setTextViewHTML((RMActivity)convertView.getContext(), tv_privacy_hint, convertView.getContext().getString(R.string.privacy_hint_text_pur_blocker), false);
                tv_pur_headline.setText("Ja, ich möchte Inhalte von Youtube angezeigt bekommen.");
                // Allows only the "youtube" key by setting it to 1. The user is then persisted
                // locally and sent to the server before the blocker is hidden and the element
                // initialised.
                btn_block_specific.setOnClickListener(v -> {
                    user.user_pur_consent_int.put("youtube", 1);

                    User.saveCurrentUser(convertView.getContext(), user);
                    ApiCommunicator.update_pur_settings(convertView.getContext(), user.user_pur_consent_int, user.hash, user.token);
                    pur_blocker.setVisibility(View.GONE);
                    init();
                });
                // Sets every provider key listed in embed_provider to 1, so consent covers all
                // listed providers at once. The same save, update, hide and init order follows.
                btn_block_all.setOnClickListener(v -> {
                    for (EmbedProviderModel provider : user.embed_provider) {
                        user.user_pur_consent_int.put(provider.getKey(), 1);
                    }
                    User.saveCurrentUser(convertView.getContext(), user);
                    ApiCommunicator.update_pur_settings(convertView.getContext(), user.user_pur_consent_int, user.hash, user.token);
                    pur_blocker.setVisibility(View.GONE);
                    init();
                });
            }
        } else {
            init();
        }
    }

    private void init() {
        // init depends on mce having been set by setCurrentItem, since every step hands views to
        // that element.
        mce.setUnderlines(convertView.findViewById(R.id.Voralberg_underline_view), convertView.findViewById(R.id.Sport_underline_view));

        e1_textView = convertView.findViewById(R.id.mediacenter_title_t1);
        e2_textView =  convertView.findViewById(R.id.mediacenter_title_t2);
        e3_textView =  convertView.findViewById(R.id.mediacenter_title_t3);
        mce.setTextViews(e1_textView, e2_textView, e3_textView);

        e1_outerLayout =  convertView.findViewById(R.id.mediacenter_e1_outerLayout);
        e2_outerLayout =  convertView.findViewById(R.id.mediacenter_e2_outerLayout);
        e3_outerLayout =  convertView.findViewById(R.id.mediacenter_e3_outerLayout);
        mce.setConstraintLayouts(e1_outerLayout, e2_outerLayout, e3_outerLayout);

        showVideos = convertView.findViewById(R.id.mediacenter_showVideos);
        mce.setVideoButton(showVideos);

        itemPicker = convertView.findViewById(R.id.picker);
        mce.setItemPicker(itemPicker);

        picker_goleft = convertView.findViewById(R.id.picker_goleft);
        picker_goright = convertView.findViewById(R.id.picker_goright);

        logo_background = convertView.findViewById(R.id.mediacenter_background_logo);
        mce.setPickerNavElements(picker_goleft,picker_goright,logo_background);
        mce.setBaseLayout((RelativeLayout) convertView.findViewById(R.id.base_layout_mediacenter));
        mce.setDotsBackground((LinearLayout) convertView.findViewById(R.id.pageIndicatorView));
        // initialize runs last, after every setter above has supplied its views.
        mce.initialize();
    }

    /**
     * Only keeps the row view and a weak reference to its context; no element is bound until
     * setCurrentItem.
     */
    public MediacenterViewHolder(View v) {
        super(v);
        contextRef = new WeakReference<>(v.getContext());
        convertView = v;
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void translate(boolean animate) {

    }

    @Override
    public void on_reload() {

    }
}
