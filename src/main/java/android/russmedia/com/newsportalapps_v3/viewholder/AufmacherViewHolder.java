/*
 * Binds one ListNews teaser into a RecyclerView row and handles taps on it. The constructor keeps
 * the page, design and host activity and sets a row click handler that reads the item bound at tap
 * time. setCurrentItem runs on every bind. It resets and fills the headline, badges, provider
 * label, media icon row, extra article cards, picture or muted looping GIF, and play button. The
 * GIF uses the application's single ExoPlayer and a static listener shared by all holders.
 * translate and clicks read fields that setCurrentItem sets, so a bind must come first.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGirls;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.customviews.HeadlineTextView;
import android.russmedia.com.newsportalapps_v3.dataobjects.AddArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.CacheDataSourceFactory;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.TormetoApplication;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Row holder for one teaser. Every view is reset on each bind, because the RecyclerView reuses the
 * same holder for different items and would otherwise keep the earlier item's visibilities and
 * texts.
 */
public class AufmacherViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    /**
     * Item of the latest bind, cast from the ListObject. The click listener reads it at tap time,
     * so it follows rebinding; it is null until the first setCurrentItem.
     */
    private ListNews currentItem;
    private View view;
    /**
     * Adapter position stored on each bind; nothing in this class reads it.
     */
    public int position;
    /**
     * Copied from the bound item on each bind. translate, media row rules, extra article cards,
     * default pictures and thumbnail cropping all branch on it.
     */
    int listType;
    /**
     * The Radio page shows the excerpt instead of the title and never fills the media row, because
     * mediaObject stays null there.
     */
    private RMFragment.Page page;
    /**
     * Host activity, cast from the row view's context in the constructor. A view whose context is
     * not an RMActivity fails with ClassCastException at construction.
     */
    private final RMActivity activity;
    /**
     * Looked up again on every bind. Until the first bind imageView is null, so translate does
     * nothing.
     */
    ImageView imageView, girls_gradient_bottom;
    ImageView girls_gradient_top;
    /**
     * Passed through to navigateTo on every tap. It also picks the default picture variant: 0 and
     * 1 have their own drawables, and other values set none.
     */
    private int design;
    /**
     * Girls teaser views are only looked up when an item with article id -10 is bound. They stay
     * null until then, which is what the later else branch tests before hiding them.
     */
    TextView girls_description, girls_gimmick, girls_showAll;
    /** The listener of the app's shared GIF player, set by the holder that prepared its clip last. */
    private static Player.Listener gifListener;

    /**
     * The lifecycle hooks of RMRVViewHolder are empty because the holder keeps no state that
     * depends on attachment.
     */
    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    /**
     * Parallax for the big list type: the image moves opposite to the row by a thirtieth of its Y.
     * A row at y = 300 gives translationY −10, and a row at y = −150 gives +5. The isBig argument
     * is not used.
     */
    @Override
    public void translate(boolean isBig) {
        if (imageView != null) {
            if (listType == ListObject.List_Type_Big) {
                float scroll = -view.getY()/30;
                imageView.setTranslationY(scroll);
            }
        }
    }

    /**
     * Deferred data that arrives after display is ignored; the row shows only what setCurrentItem
     * bound.
     */
    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

    }

    /**
     * Only stores its arguments and sets the row click; view lookups wait for setCurrentItem,
     * because the inflated content of the row changes per bind.
     */
    public AufmacherViewHolder(View v,  RMFragment.Page page, int design) {
        super(v);
        this.view = v;
        this.page = page;
        this.design = design;
        this.activity = (RMActivity) view.getContext();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing follows a fixed priority. An external permalink wins and opens in
                // webview mode. Otherwise id -10 opens ActivityGirls, and any other id opens the
                // native article.
                int aid = currentItem.get_article_id();
                String extPerma = currentItem.getExternalPermalink();
                String caption = null;
                // Only iframe title links pass their banner as caption; otherwise navigateTo gets
                // null.
                if(currentItem.isTitlelink_iframe()) caption = currentItem.getTitlelink_banner();
                if(extPerma!=null){
                    activity.navigateTo(extPerma, "webview", caption, design);
                } else if(aid == -10){
                    Intent intent = new Intent(view.getContext(), ActivityGirls.class);
                    view.getContext().startActivity(intent);
                } else {
                    // The native article URL is the string resource with the id appended. For id
                    // 123 it is that resource followed by "123".
                    String url = activity.getString(R.string.url_native_article)+aid;
                    activity.navigateTo(url, null, null, design);
                }
            }
        });
    }

    @Override
    public void setCurrentItem(int position, ListObject listObject) {
        this.position = position;
        this.currentItem = (ListNews) listObject;
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        listType = listObject.getListType();

        // Some row layouts have no pl_media container. Everything that touches the media icons is
        // guarded by ll1 != null, and those icon views come from the inflated pl_aufmacher_media
        // layout.
        LinearLayout ll1 = view.findViewById(R.id.pl_media);
        // The media row is inflated on the first bind only; a recycled holder resets the one it has.
        if(ll1 != null && ll1.getChildCount() == 0) {
            inflater.inflate(R.layout.pl_aufmacher_media, ll1, true);
        }
        MediaObject mediaObject = null;



        TextView gimmickView = view.findViewById(R.id.badge);
        ImageView aboView = view.findViewById(R.id.abo);
        TextView textView = view.findViewById(R.id.headline);
        TextView aufmacher_gimmick = view.findViewById(R.id.gimmick);
        ImageView aufmacher_provider_icon = view.findViewById(R.id.providerLogo);
        ImageView aufmacher_external_logo = view.findViewById(R.id.externalProviderLogo);
        ImageView aufmacher_video_icon =  view.findViewById(R.id.a_media_video);
        ImageView aufmacher_gallery_icon =  view.findViewById(R.id.a_media_gallery);
        ImageView aufmacher_A_icon =  view.findViewById(R.id.a_media_article);
        ImageView aufmacher_label_icon =  view.findViewById(R.id.mediaLabelImage);
        ImageView aufmacher_comment_icon =  view.findViewById(R.id.a_media_comment);
        TextView aufmacher_comment_count =  view.findViewById(R.id.a_media_comment_count);
        TextView aufmacher_date =  view.findViewById(R.id.a_media_date);
        PlayerView gif_player = view.findViewById(R.id.gif_icon);
        TextView gif_copyright = view.findViewById(R.id.gif_icon_copyright);
        LinearLayout providerLayout = view.findViewById(R.id.provider_holder_linear_layout);
        TextView providerText = view.findViewById(R.id.provider_text_view);
        // Transforms for small thumbnails. They are applied centre crop first, then rounded
        // corners with a 16 px radius, so the corners are cut from the already cropped picture.
        RoundedCorners roundedCorners = new RoundedCorners(16);
        CenterCrop centercrop = new CenterCrop();


        // Reformats the item date from year-month-day hour:minute:second to day.month.year. A
        // missing, empty or unparseable date leaves the empty string, which keeps the date label
        // hidden.
        String aufmacherDate ="";
        if(currentItem.get_date()!=null && !currentItem.get_date().isEmpty()) {
            try {
                // Both formats use the default locale and time zone, so parsing and formatting do
                // not shift the day.
                SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat dt2 = new SimpleDateFormat("dd.MM.yyyy");
                aufmacherDate = dt2.format(dt1.parse(currentItem.get_date()));
            } catch (ParseException e) {
                aufmacherDate = "";
            }
        }

        if(page == RMFragment.Page.Radio) {
            textView.setText(currentItem.get_excerpt());
            processGimmick(aufmacher_gimmick, aboView, currentItem);
        } else{
            // Marquee titles of at most 65 characters get 26 sp text, unless the new dashboard
            // flag is on. A 60-character title is enlarged, and a 70-character one keeps the
            // layout size.
            if (listType == ListObject.List_Type_Marquee){
                String text = currentItem.get_title();
                if (text.length() <= 65 && !SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)){
                    textView.setTextSize(26);}
                textView.setText(text);
            } else {
                textView.setText(currentItem.get_title());
                // Paid items in the first big slot get a white underline, but only when the
                // headline view is the custom HeadlineTextView.
                if(currentItem.isPaid() && currentItem.getListType() == ListObject.List_Type_Big_First){
                    if(textView instanceof HeadlineTextView) {
                        HeadlineTextView headlineTextView = (HeadlineTextView) textView;
                        headlineTextView.setUnderLineColor(activity.getResources().getColor(R.color.white));
                    }
                }
            }

            processGimmick(aufmacher_gimmick, aboView, currentItem);
        }
        // Runs for Radio items too, so provider and election label rules hold on every page.
        processMediaLabel(currentItem,providerLayout, providerText, aufmacher_label_icon);

        imageView = view.findViewById(R.id.icon);

        // New dashboard with a portrait picture: the image takes the full display height. A
        // black-to-transparent gradient is drawn from the bottom, and the gallery and comment
        // icons and count turn white so they read on the photo.
        if(SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)&&currentItem.get_picurlPortrait()!=null){

            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            int height = display.getHeight();
            imageView.getLayoutParams().height = height;

            imageView.requestLayout();

            View story_gradient_bottom = view.findViewById(R.id.story_gradient_bottom);

            if (story_gradient_bottom != null){
                // Opaque black at the bottom fades to fully transparent at the top, with square
                // corners.
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation
                        .BOTTOM_TOP, new int [] {0xFF000000,0x00000000});
                gradient.setCornerRadius(0f);
                story_gradient_bottom.setBackground(gradient);
            }
            int color = Color.parseColor("#FFFFFF");

            if (aufmacher_gallery_icon != null){
                aufmacher_gallery_icon.setColorFilter(color);
            }
            if (aufmacher_comment_icon != null){
                aufmacher_comment_icon.setColorFilter(color);
            }
            if (aufmacher_comment_count != null){
                aufmacher_comment_count.setTextColor(color);
            }
        }

        // Marquee rows reuse the gimmick view as a ticker. In the new dashboard they also load the
        // animated breaking news drawable at display size. A later Glide load into the same
        // imageView during this bind replaces that request.
        if(listType == ListObject.List_Type_Marquee){
            TextView  ticker = view.findViewById(R.id.gimmick);
            String tickerText = activity.getString(R.string.aufmacher_marquee_txt);
            if(SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)){
                tickerText = activity.getString(R.string.aufmacher_marquee_txt_tiktok);
                WindowManager wm = activity.getWindowManager();
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int defaultboarderimagesize = display.getHeight();
                Glide.with(view.getContext())
                        .asGif()
                        .load(R.drawable.breaking_news)
                        .apply(new RequestOptions().override(width, defaultboarderimagesize))
                        .into(imageView);
            }

            ticker.setText(tickerText);
            ticker.setVisibility(View.VISIBLE);
        }

        // Outside the Radio page the media summary drives the icon row; on Radio mediaObject stays
        // null and the row stays hidden.
        if(page != RMFragment.Page.Radio) mediaObject = currentItem.get_media();

        // All icons start hidden on each bind, and each is then shown only when its count is
        // positive.
        if(ll1!=null) {
            aufmacher_video_icon.setVisibility(View.GONE);
            aufmacher_gallery_icon.setVisibility(View.GONE);
            aufmacher_A_icon.setVisibility(View.GONE);
            aufmacher_comment_icon.setVisibility(View.GONE);
            aufmacher_comment_count.setVisibility(View.GONE);
            aufmacher_date.setVisibility(View.GONE);
            // The additional article rows of the previous item go too; types 8 and 9 add this
            // item's below.
            LinearLayout aufmacherMore = view.findViewById(R.id.aufmacher_more);
            if(aufmacherMore != null) {
                aufmacherMore.removeAllViews();
            }

            // Small list types never show the media row, even when the item carries media data.
            if(mediaObject !=null && listType!=ListObject.List_Type_Small) {
                ll1.setVisibility(View.VISIBLE);
                int video_count = mediaObject.video_count;
                int gallery_count = mediaObject.galleryimages_count;
                int comment_count = mediaObject.comment_count;
                int article_count = mediaObject.article_count;

                if(video_count > 0) {
                    aufmacher_video_icon.setVisibility(View.VISIBLE);
                }
                if(gallery_count > 0){
                    aufmacher_gallery_icon.setVisibility(View.VISIBLE);
                }
                if( comment_count > 0){
                    aufmacher_comment_icon.setVisibility(View.VISIBLE);
                    aufmacher_comment_count.setVisibility(View.VISIBLE);
                    // The count is shown with a trailing label, for example 5 becomes "5
                    // Kommentare ".
                    aufmacher_comment_count.setText(Integer.toString(comment_count) + " Kommentare ");
                }
                if(aufmacherDate!=""){
                    aufmacher_date.setText(aufmacherDate);
                    aufmacher_date.setVisibility(View.VISIBLE);
                }

                // Extra article cards are built only for the Special and Special_Visual list
                // types, and only when the media carries at least one additional article.
                if(currentItem.get_media().addArticles.size()>0 && (listType==ListObject.List_Type_Special_Visual || listType==ListObject.List_Type_Special)){

                    LinearLayout aufmacherMoreLay = view.findViewById(R.id.aufmacher_more_no_click);
                    LinearLayout aufmacherMoreLayClick = view.findViewById(R.id.aufmacher_more);

                    if(aufmacherMoreLay == null || aufmacherMoreLayClick == null){
                        // If either container is missing, setCurrentItem returns here, so the
                        // image, GIF and play button below are not bound for this item.
                        return;
                    }

                    // The empty listener makes this container clickable and consumes taps, so taps
                    // on it do not reach the row's click handler.
                    aufmacherMoreLay.setOnClickListener(v -> {

                    });

                    aufmacherMoreLayClick.removeAllViews();

                    List<AddArticleDetail> additionalArticles = currentItem.get_media().addArticles;

                    // Type 8 shows the additional articles as tiny rows, type 9 as small cards
                    for (AddArticleDetail item : additionalArticles) {
                        LayoutInflater inflaterNew = null;
                        View moreView;
                        // The Special type uses the tiny row layout. Every row except the last
                        // shows a divider. The check uses equals against the last element, so any
                        // row equal to the last one also has no divider.
                        if (listType == ListObject.List_Type_Special) {
                            inflaterNew = LayoutInflater.from(view.getContext());
                            moreView = inflaterNew.inflate(R.layout.aufmacher_tiny, null);

                            if(!item.equals(currentItem.get_media().addArticles.get(currentItem.get_media().addArticles.size()-1))) {
                                moreView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Both branches inflate the same small card layout whatever the number
                            // of additional articles.
                            if (currentItem.get_media().addArticles.size() == 2) {
                                inflaterNew = LayoutInflater.from(view.getContext());
                                moreView = inflaterNew.inflate(R.layout.aufmacher_small, null);
                            } else {
                                inflaterNew = LayoutInflater.from(view.getContext());
                                moreView = inflaterNew.inflate(R.layout.aufmacher_small, null);
                            }
                            // Cards are drawn at 95% size inside their slot, which leaves a
                            // visible gap around each one.
                            moreView.setScaleX(0.95f);
                            moreView.setScaleY(0.95f);
                            moreView.setBackgroundColor(activity.getResources().getColor(R.color.rm_article_background));

                            TextView gimmickSmall;
                            gimmickSmall = moreView.findViewById(R.id.gimmick);
                            ImageView thumbnail;
                            thumbnail = moreView.findViewById(R.id.icon);
                            ImageView abo;
                            abo = moreView.findViewById(R.id.abo);
                            // A card's category fills its gimmick badge, and a premium card shows
                            // its abo icon.
                            if (item.getCategory() != null) {
                                gimmickSmall.setText(item.getCategory());
                            }
                            if (item.getImageUrl() != null) {
                                Glide.with(view.getContext())
                                        .load(item.getImageUrl())
                                        .transform(centercrop, roundedCorners)
                                        .into(thumbnail);
                            }
                            if (item.getPremium() != null && item.getPremium()) {
                                abo.setVisibility(View.VISIBLE);
                            }

                            // Special_Visual cards use the theme colour as background and a white
                            // badge with black text, overriding the article background set above.
                            if (listType == ListObject.List_Type_Special_Visual) {
                                moreView.setBackgroundColor(activity.getResources().getColor(R.color.rm_theme_color));
                                gimmickSmall.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
                                gimmickSmall.setTextColor(activity.getResources().getColor(R.color.black));
                            }
                            // The comment row is inflated into the card only when a comment count
                            // is present. Only the comment icon is made visible, with the raw
                            // count as text.
                            if (item.getCommentCount() != null) {
                                LinearLayout linearLayout1;
                                linearLayout1 = moreView.findViewById(R.id.pl_media);
                                inflaterNew.inflate(R.layout.pl_aufmacher_media, linearLayout1, true);
                                ImageView comment;
                                comment = linearLayout1.findViewById(R.id.a_media_comment);
                                TextView commentCount;
                                commentCount = linearLayout1.findViewById(R.id.a_media_comment_count);
                                comment.setVisibility(View.VISIBLE);
                                commentCount.setText(item.getCommentCount().toString());
                            }
                        }
                        TextView headlineMore;
                        headlineMore = moreView.findViewById(R.id.headline);
                        ImageView providerLogoMore;
                        providerLogoMore = moreView.findViewById(R.id.providerLogo);

                        if (item.getTitle() != null) {
                            headlineMore.setText(item.getTitle());
                        }

                        LinearLayout moreProviderlayoutText;
                        moreProviderlayoutText = moreView.findViewById(R.id.provider_holder_linear_layout);
                        TextView moreProviderText;
                        moreProviderText = moreView.findViewById(R.id.provider_text_view);

                        // Card branding applies only when a premium flag is present. "vol" in any
                        // case shows "VOL.AT", and "vn" or "neue" shows the upper-cased brand. Any
                        // other brand becomes INVISIBLE, which keeps its space. Without a
                        // provider, a card with a premium flag shows "VOL.AT".
                        if (item.getProvider() != null) {
                            String brand = item.getProvider();
                            if (brand != null && !brand.isEmpty() && item.getPremium() != null) {
                                String test = brand.toUpperCase();
                                moreProviderlayoutText.setVisibility(View.VISIBLE);
                                moreProviderText.setVisibility(View.VISIBLE);
                                if (test.equals("VOL")) {
                                    moreProviderText.setText("VOL.AT");
                                } else if (test.equals("VN") || test.equals("NEUE")) {
                                    moreProviderText.setText(brand.toUpperCase());
                                } else {
                                    moreProviderlayoutText.setVisibility(View.INVISIBLE);
                                    moreProviderText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (item.getPremium() != null) {
                            Log.d("GotProviderForArticleSCI", "No branding, Got: " + item.getProvider());
                            moreProviderlayoutText.setVisibility(View.VISIBLE);
                            moreProviderText.setVisibility(View.VISIBLE);
                            moreProviderText.setText("VOL.AT");
                        }
                        // Cards without an id get no click listener of their own.
                        if (item.getId() != null) {

                            View.OnClickListener onVolClickListener = view1 -> {
                                String url = activity.getString(R.string.url_native_article)+item.getId();
                                activity.navigateTo(url, null, null, design);
                            };
                            moreView.setOnClickListener(onVolClickListener);
                        }
                        // Cards are appended in the order of the additional articles list.
                        aufmacherMoreLayClick.addView(moreView);
                    }
                }
            }
        }

        if(imageView != null){
            String imageUrl;
            // The new dashboard prefers the portrait picture. Otherwise Utils.get_thumburl derives
            // the URL from the picture URL and list type.
            if(SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)&&currentItem.get_picurlPortrait()!=null) {
                imageUrl = currentItem.get_picurlPortrait();
            } else {
                imageUrl = Utils.get_thumburl(view.getContext(), currentItem.get_picurl(), currentItem.getListType());
            }
            // Article id -10 replaces the headline with the girls overlays and moves the title
            // into girls_description. This is the same id the click handler sends to
            // ActivityGirls.
            if(currentItem.get_article_id()==-10){
                girls_gimmick = view.findViewById(R.id.girls_gimmick);
                girls_showAll = view.findViewById(R.id.girls_showAll);
                girls_description = view.findViewById(R.id.girls_description);
                girls_gradient_bottom = view.findViewById(R.id.girls_gradient_bottom);
                girls_gradient_bottom = view.findViewById(R.id.girls_gradient_bottom);
                girls_gradient_top = view.findViewById(R.id.girls_gradient_top);
                girls_description.setVisibility(View.VISIBLE);
                girls_gimmick.setVisibility(View.VISIBLE);
                girls_showAll.setVisibility(View.VISIBLE);
                girls_gradient_bottom.setVisibility(View.VISIBLE);
                girls_gradient_top.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                girls_description.setText(currentItem.get_title());
            } else if(girls_description != null) {
                // A holder that showed the girls teaser before hides its overlays again and shows
                // the headline.
                girls_description.setVisibility(View.GONE);
                girls_gimmick.setVisibility(View.GONE);
                girls_showAll.setVisibility(View.GONE);
                girls_gradient_bottom.setVisibility(View.GONE);
                girls_gradient_top.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }

            // Hidden before deciding what to show, so a recycled holder never keeps the previous
            // item's video or its copyright visible. They are made visible again only if this
            // item's GIF is played.
            if (gif_player != null){
                gif_player.setVisibility(View.INVISIBLE);
            }
            if (gif_copyright != null){
                gif_copyright.setVisibility(View.GONE);
            }

            // When there is neither an image nor a GIF, a default picture is chosen. In the new
            // dashboard it is full screen. Otherwise it depends on list type 0 or 2 and design 0
            // or 1, and any other combination leaves the view as it is.
            if( imageUrl==null && (currentItem.getGifImageUrl() == null)){
                if(SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)) {
                    if (listType != ListObject.List_Type_Marquee) {
                        WindowManager wm = activity.getWindowManager();
                        Display display = wm.getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        Glide.with(view.getContext())
                                .load(R.drawable.default_dashboard_tiktok)
                                .apply(new RequestOptions().override(width, height).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .into(imageView);
                    }
                }else{
                    if(listType == ListObject.List_Type_Big){
                        if(design == 0)imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_big));
                        else if (design == 1)imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_big_1));
                    } else if(listType == ListObject.List_Type_Small){
                        if(design == 0)imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_small));
                        else if (design == 1)imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_small_1));
                    }
                }
            } else {
                // The GIF plays when a GIF URL and a player view exist. In the new dashboard it
                // also needs portrait media; landscape media there falls through to the still
                // image.
                if(currentItem.getGifImageUrl() != null && gif_player != null  && !(SharedPreferencesCache.getBoolean(activity, "dashboard_new", false) && !currentItem.is_media_portrait_mode())){
                    gif_player.setVisibility(View.VISIBLE);
                    // There is one player for the whole application, so binding it here takes it
                    // over for this row's view.
                    ExoPlayer player = TormetoApplication.getExoPlayer(activity);
                    gif_player.setPlayer(player);
                    // Muted: the volume is set to 0 before the clip is prepared.
                    player.getAudioComponent().setVolume(0);
                    gif_player.setDefaultArtwork(activity.getResources().getDrawable(R.drawable.default_article));

                    Uri normalVideoUri = Uri.parse(currentItem.getGifImageUrl());
                    CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(activity, 30000000L, 30000000L);
                    ProgressiveMediaSource loopingMediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(normalVideoUri);
                    // Preparing a new source replaces whatever clip the shared player was playing
                    // for another holder.
                    player.prepare(loopingMediaSource);
                    // REPEAT_MODE_ALL loops the single clip endlessly; play starts as soon as it
                    // is ready.
                    player.setRepeatMode(Player.REPEAT_MODE_ALL);
                    player.setPlayWhenReady(true);
                    // The player is shared, so only the holder that prepared its clip listens to it.
                    if (gifListener != null) player.removeListener(gifListener);
                    // The listener captures this bind's gif_player, so a playback error hides this
                    // row's video view.
                    gifListener = new Player.Listener() {
                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            Player.Listener.super.onPlayerError(error);
                            gif_player.setVisibility(View.INVISIBLE);
                        }
                    };
                    player.addListener(gifListener);
                    if (currentItem.getGifImageCopyright() != null){
                        gif_copyright.setVisibility(View.VISIBLE);
                        gif_copyright.setText("©" + currentItem.getGifImageCopyright());
                    }
                    // In the new dashboard the video view takes the full display height, matching
                    // the portrait picture.
                    if(SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)){

                        WindowManager wm = activity.getWindowManager();
                        Display display = wm.getDefaultDisplay();
                        int height = display.getHeight();
                        gif_player.getLayoutParams().height = height;

                        gif_player.requestLayout();
                    }}
                else {
                    // A picture URL is loaded in one of four ways. New dashboard portrait pictures
                    // are sized to the display. Small and Small_Half types are centre cropped with
                    // rounded corners. Other types load unchanged.
                    if(imageUrl!=null) {
                        Log.v("AufmacherView/Glide", imageUrl);
                        if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false) && currentItem.get_picurlPortrait() != null) {
                            WindowManager wm = activity.getWindowManager();
                            Display display = wm.getDefaultDisplay();
                            int width = display.getWidth();
                            int defaultboarderimagesize = display.getHeight();
                            if(listType != ListObject.List_Type_Small && listType != ListObject.List_Type_Small_Half){
                                Glide.with(view.getContext())
                                        .load(imageUrl)
                                        .apply(new RequestOptions().override(width, defaultboarderimagesize).dontAnimate())
                                        .into(imageView);
                            } else {
                                Glide.with(view.getContext())
                                        .load(imageUrl)
                                        .transform(centercrop, roundedCorners)
                                        .apply(new RequestOptions().override(width, defaultboarderimagesize).dontAnimate())
                                        .into(imageView);
                            }
                        } else {
                            if(listType != ListObject.List_Type_Small && listType != ListObject.List_Type_Small_Half){
                                Glide.with(view.getContext())
                                        .load(imageUrl)
                                        .into(imageView);
                            } else {
                                Glide.with(view.getContext())
                                        .load(imageUrl)
                                        .transform(centercrop, roundedCorners)
                                        .into(imageView);
                            }
                        }
                    }
                }
                // Without a gimmick the image gets a 30 px bottom margin. This works for
                // RelativeLayout and ConstraintLayout parameters only; other parameter types are
                // left as they are.
                if(currentItem.get_gimmick()==null) {
                    if (imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutView = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutView.setMargins(0, 0, 0, 30);
                        imageView.setLayoutParams(layoutView);
                    } else if (imageView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                        ConstraintLayout.LayoutParams layoutView = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                        layoutView.setMargins(0, 0, 0, 30);
                        imageView.setLayoutParams(layoutView);
                    }
                }
            }

        }

        // The play button uses INVISIBLE rather than GONE when off, so the layout does not move
        // between items.
        ImageView playbutton = view.findViewById(R.id.video_icon);
        if(playbutton!=null){
            if(currentItem.get_playbutton()) {
                playbutton.setVisibility(View.VISIBLE);
            } else {
                playbutton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the election label image and the provider text. After the null checks it reads the
     * field currentItem, not listNews.
     */
    private void processMediaLabel(ListNews listNews, LinearLayout mediaIconLayout, TextView providerTextView, ImageView mediaLabelImageView){

        if (listNews == null || mediaIconLayout == null || providerTextView == null) return;

        String provider = currentItem.getProvider();

        String mediaLabel = currentItem.getMediaLabelImage();
        // The label checks are case-sensitive substring tests, and "NRW" is tested first. A label
        // containing both "NRW" and "LTW" shows the NRW badge.
        if(mediaLabel!=null && mediaLabel.contains("NRW")){
            if(mediaLabelImageView!=null) {
                mediaLabelImageView.setVisibility(View.VISIBLE);
                mediaLabelImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.election_nwa));
            }
        } else if(mediaLabel!=null && mediaLabel.contains("LTW")) {
            if (mediaLabelImageView != null) {
                mediaLabelImageView.setVisibility(View.VISIBLE);
                mediaLabelImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.badge_election_2));
            }
        }


        if(provider != null && !provider.isEmpty()) {
            Log.d("ProviderDev", provider.toString());
            String test = provider.toUpperCase();
            mediaIconLayout.setVisibility(View.VISIBLE);
            providerTextView.setVisibility(View.VISIBLE);
            // The provider is upper-cased for display. "vol" shows "VOL.AT", and "vn" shows "VN".
            // A paid item without a provider still shows "VOL.AT".
            if(test.equals("VOL")){
                providerTextView.setText("VOL.AT");
            } else {
                providerTextView.setText(provider.toUpperCase());
            }
        } else {
            if( currentItem.isPaid() ){
                mediaIconLayout.setVisibility(View.VISIBLE);
                providerTextView.setVisibility(View.VISIBLE);
                providerTextView.setText("VOL.AT");
            } else {
                mediaIconLayout.setVisibility(View.INVISIBLE);
                providerTextView.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Shows the trimmed gimmick text, so "  Live " becomes "Live". Null or blank text makes the
     * badge INVISIBLE, keeping its space. The abo icon is shown for paid items and otherwise GONE.
     */
    private void processGimmick(TextView gimmick, ImageView abo, ListNews currentItem) {
        String gimmickText = currentItem.get_gimmick();

        if (gimmickText == null || gimmickText.trim().length() == 0) {
            gimmick.setVisibility(View.INVISIBLE);
        } else {
            gimmick.setVisibility(View.VISIBLE);
            gimmick.setText(gimmickText.trim());
        }

        if (currentItem.isPaid()) {
            abo.setVisibility(View.VISIBLE);
        } else {
            abo.setVisibility(View.GONE);
        }
    }
}
