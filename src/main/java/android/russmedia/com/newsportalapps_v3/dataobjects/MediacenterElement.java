/*
 * Builds a swipeable carousel of videos from a JSON feed, grouped under up to three category tabs,
 * with one indicator dot per video. processData fills the video list and the link URL. initialize
 * then derives the category order, and the setters bind the views. setItemPicker builds the
 * adapter that the tabs, arrows, dots and focus logic all read. Scroll callbacks keep the active
 * tab, its underline and the highlighted dot in step with the centred video, and tab or arrow
 * clicks scroll the carousel back. So processData must run before the view setters, and
 * setItemPicker before any click or scroll handling.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.misc.MediaCenterAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediacenterElement extends ListObject {
    View underlineVol;
    View underlineSport;
    TextView e1_textView;
    TextView e2_textView;
    TextView e3_textView;
    ConstraintLayout e1_outerLayout;
    ConstraintLayout e2_outerLayout;
    ConstraintLayout e3_outerLayout;
    ConstraintLayout picker_goleft;
    ConstraintLayout picker_goright;
    ImageView logo_background;
    RelativeLayout baseLayout;
    LinearLayout dotsLayout;
    /**
     * Videos in feed order; only processData appends to it, and the carousel, dots and categories
     * are all built from it.
     */
    ArrayList<MediaCenterItem> items = new ArrayList<MediaCenterItem>();
    /**
     * Distinct categories in order of first appearance; index 0, 1 and 2 belong to the first,
     * second and third tab.
     */
    ArrayList<String> categories = new ArrayList<String>();
    private DiscreteScrollView itemPicker;
    private InfiniteScrollAdapter infiniteAdapter;
    /**
     * Last dot that was filled, reused when a requested dot index has no view.
     */
    private Integer currentDotPosition = 0;
    /**
     * Read when the video button is clicked, not when the listener is set, so a later processData
     * still takes effect.
     */
    String videoURL = null;
    Button showVideos;
    Boolean user_interacted = false;
    MediaCenterAdapter mca = null;
    /**
     * Index of the centred video's category in categories, or -1 when it is not found.
     */
    int cat_pos;
    /**
     * Used for colours and for creating dot views.
     */
    WeakReference<Context> contextRef;
    /**
     * Adapter position of the last settled item, which can exceed the item count because the
     * adapter repeats items.
     */
    int current_position;
    RMActivity act;


    /**
     * The context must be an RMActivity or the cast throws ClassCastException; it is kept weakly
     * for resources and strongly as act for navigation.
     */
    public MediacenterElement(Context context) {
        contextRef = new WeakReference<>(context);
        act = (RMActivity) context;
    }


    public void setUnderlines(View underlineVol, View underlineSport) {
        this.underlineVol = underlineVol;
        this.underlineSport = underlineSport;
    }


    public void setTextViews(TextView e1_textView, TextView e2_textView, TextView e3_textView) {
        this.e1_textView = e1_textView;
        this.e2_textView = e2_textView;
        this.e3_textView = e3_textView;
    }


    /**
     * The log shows the URL at bind time, while the click checks it again and does nothing while
     * it is still null.
     */
    public void setVideoButton(Button showVideos) {
        Log.d("GotVideoUrl", "Got: " + videoURL);
        this.showVideos = showVideos;
        this.showVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoURL != null)
                    act.navigateTo(videoURL, null, null, 0);
            }
        });
    }


    /**
     * Rebuilds the dots, one per video, with the first one filled; an empty list leaves the
     * container empty.
     */
    private void addBottomDots() {
        dotsLayout.removeAllViews();
        Log.d("HowManyItemsWeHave", "GOT: " + items.size());
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                ImageView dot = new ImageView(contextRef.get());
                dot.setImageResource(R.drawable.empty_dot);
                dot.setPadding(15, 15, 15, 15);
                dotsLayout.addView(dot);
            }
            setHighlightedDot(0);
        }

    }


    /**
     * Grays every dot, then fills the requested one, or else the previously filled one.
     */
    private void setHighlightedDot(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            if (dotsLayout.getChildAt(i) != null && dotsLayout.getChildAt(i) instanceof ImageView) {
                ((ImageView) dotsLayout.getChildAt(i)).setImageResource(R.drawable.empty_dot_gray);
            }
        }
        Log.d("PositionOfDot", "Got " + position);
        // ViewGroup.getChildAt returns null for an index outside the children, so an out-of-range
        // position keeps the old highlight instead of throwing.
        if (dotsLayout.getChildAt(position) != null) {
            currentDotPosition = position;
            ((ImageView) dotsLayout.getChildAt(position)).setImageResource(R.drawable.filled_dot);
        } else {
            // currentDotPosition only changes when a valid position arrives, so this refills the
            // dot the graying loop just cleared.
            if (dotsLayout.getChildAt(currentDotPosition) != null)
                ((ImageView) dotsLayout.getChildAt(currentDotPosition)).setImageResource(R.drawable.filled_dot);
        }
    }


    /**
     * Reads items, so it must run after processData, or the block is hidden even if videos arrive
     * later.
     */
    public void setBaseLayout(RelativeLayout baseLayout) {
        this.baseLayout = baseLayout;

        // Zero height with full width collapses the block so it takes no space; the visible branch
        // leaves the existing layout params untouched.
        ConstraintLayout.LayoutParams params_bl =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        if (items.isEmpty()) {
            Log.d("EmptyItemsOrNot", "Is list empty: " + items.isEmpty());
            baseLayout.setVisibility(View.INVISIBLE);
            baseLayout.setLayoutParams(params_bl);
        } else
            baseLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Stores the container and draws the dots at once, so items must already be filled.
     */
    public void setDotsBackground(LinearLayout dotsLayout) {
        this.dotsLayout = dotsLayout;
        addBottomDots();
    }


    /**
     * Arrow clicks wrap around the real item list. Any exception from the adapter is logged and
     * the click has no effect.
     */
    public void setPickerNavElements(ConstraintLayout picker_goleft, ConstraintLayout picker_goright, ImageView logo_background) {
        this.picker_goleft = picker_goleft;
        this.picker_goright = picker_goright;
        this.logo_background = logo_background;

        this.picker_goleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemPicker != null) {
                    itemPicker.setItemTransitionTimeMillis(120);
                    try {
                        // Left steps back one real item, and from the first item goes to the last;
                        // getClosestPosition picks the nearest adapter copy so the scroll stays
                        // short.
                        if (infiniteAdapter.getRealCurrentPosition() != 0)
                            itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(infiniteAdapter.getRealCurrentPosition() - 1));
                        else
                            itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(infiniteAdapter.getRealItemCount() - 1));
                    } catch (IndexOutOfBoundsException | NullPointerException | ArithmeticException e) {
                        Log.e("ErrorClickingLeft", "Got: " + e);
                    }
                }
            }
        });

        this.picker_goright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemPicker != null) {
                    itemPicker.setItemTransitionTimeMillis(120);
                    try {
                        // Right steps forward one real item, and from the last item returns to the
                        // first, e.g. with 5 videos real position 4 goes to 0.
                        if (infiniteAdapter.getRealCurrentPosition() != infiniteAdapter.getRealItemCount() - 1)
                            itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(infiniteAdapter.getRealCurrentPosition() + 1));
                        else
                            itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(0));
                    } catch (IndexOutOfBoundsException | NullPointerException | ArithmeticException e) {
                        Log.e("ErrorClickingLeft", "Got: " + e);
                    }
                }
            }
        });

    }


    /**
     * Tab clicks set the focus at once and then scroll, and onScrollEnd confirms the focus through
     * processFocus; itemPicker must already be set.
     */
    public void setConstraintLayouts(ConstraintLayout e1_outerLayout, ConstraintLayout e2_outerLayout, ConstraintLayout e3_outerLayout) {
        this.e1_outerLayout = e1_outerLayout;
        this.e2_outerLayout = e2_outerLayout;
        this.e3_outerLayout = e3_outerLayout;

        this.e1_outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemPicker.setItemTransitionTimeMillis(100);
                setFocus(e1_textView, e2_textView, e3_textView, underlineVol, underlineSport);

                try {
                    // Categories follow first appearance, so the first video always belongs to the
                    // first category and position 0 is that tab's start.
                    itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(0));
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    Log.e("ErrorWhenChosingTitle", e.toString());
                }
            }
        });

        this.e2_outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemPicker.setItemTransitionTimeMillis(100);
                setFocus(e2_textView, e1_textView, e3_textView, underlineSport, underlineVol);

                try {
                    // A tab jumps to the first video of its category.
                    itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(firstPosition(1)));
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    Log.e("ErrorWhenChosingTitle", e.toString());
                }
            }
        });

        this.e3_outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemPicker.setItemTransitionTimeMillis(100);
                // With null underlines, setFocus hides both lines.
                setFocus(e3_textView, e2_textView, e1_textView, null, null);
                try {
                    itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(firstPosition(2)));
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    Log.e("ErrorWhenChosingTitle", e.toString());
                }
            }
        });

    }


    /**
     * The position of the first video of the tab's category. Throws IndexOutOfBoundsException
     * for a tab without a category.
     */
    private int firstPosition(int tab) {
        // Throws IndexOutOfBoundsException when fewer than tab+1 categories exist; the click
        // handlers catch it.
        String category = categories.get(tab);
        int position = 0;
        // Objects.equals also matches a null category. Each category came from some item, so the
        // loop stops inside the list once initialize has run on the same items.
        while (!java.util.Objects.equals(items.get(position).getCategory(), category)) {
            position++;
        }
        return position;
    }


    /**
     * The line scales from 0 to full width while sliding from half its width to its place over 500
     * ms; for a 200 px line the slide starts 100 px to the right.
     */
    private void animateLine(View line) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(line, "translationX", line.getWidth() / 2.0f, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(line, "scaleX", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, scaleX);
        animatorSet.setDuration(500);
        animatorSet.start();
    }


    /**
     * The first view gets the active colour and the other two the inactive colour.
     */
    public void setFocus(TextView tv_btn_1, TextView tv_btn_2, TextView tv_btn_3, View underlinePlus, View underlineMinus) {
        // Without underlines (the third tab has no line of its own) both lines are hidden.
        if (underlinePlus != null && underlineMinus != null) {
            // The underlines are swapped and animated only when the target line is hidden, so
            // refocusing the same tab during a scroll does not restart the animation.
            if (underlinePlus.getVisibility() == View.INVISIBLE) {
                underlineMinus.setVisibility(View.INVISIBLE);
                underlinePlus.setVisibility(View.VISIBLE);
                animateLine(underlinePlus);
            }
        } else if (underlineVol != null && underlineSport != null) {
            underlineVol.setVisibility(View.INVISIBLE);
            underlineSport.setVisibility(View.INVISIBLE);
        }

        tv_btn_1.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.most_everything_tab_active));
        tv_btn_2.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.most_everything_tab_inactive));
        tv_btn_3.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.most_everything_tab_inactive));
    }


    /**
     * Maps the adapter position to the real item, then that item's category to a tab;
     * infiniteAdapter must exist, so this needs setItemPicker first.
     */
    public void processFocus(int position) {
        Log.d("ItemsForProcess", "Got: Items= " + items);
        Log.d("ItemsForProcess", "Got: IARP= " + infiniteAdapter.getRealPosition(position));
        Log.d("ItemsForProcess", "Got: IARPC= " + items.get(infiniteAdapter.getRealPosition(position)).getCategory());
        // For example, adapter position 12 with 5 videos maps to real item 2; if that item's
        // category is the second in categories, cat_pos is 1.
        cat_pos = categories.indexOf(items.get(infiniteAdapter.getRealPosition(position)).getCategory());

        switch (cat_pos) {
            case 0:
                setFocus(e1_textView, e2_textView, e3_textView, underlineVol, underlineSport);
                break;

            case 1:
                setFocus(e2_textView, e1_textView, e3_textView, underlineSport, underlineVol);
                break;

            case 2:
                setFocus(e3_textView, e2_textView, e1_textView, null, null);
                break;

            // A category index of -1 or above 2 has no tab, so the current focus stays as it is.
            default:
                break;

        }
    }


    /**
     * Appends each category not yet present, so repeated calls add no duplicates and a null
     * category appears once.
     */
    public void getCategories(ArrayList<MediaCenterItem> items) {
        for (int i = 0; i < items.size(); i++) {
            String tmp = items.get(i).getCategory();
            Boolean contained = false;
            try {
                contained = categories.contains(tmp);
            } catch (Exception e) {
            }
            if (!contained) {
                categories.add(tmp);
            }
        }
        Log.d("Categories", "Got: " + categories);
    }


    /**
     * Returns false until createAdapter has built the adapter.
     */
    public boolean setFullscreen(Boolean b) {
        if (mca != null) {
            return mca.setFullscreen(b);
        } else return false;
    }


    /**
     * Each call builds a new adapter and adds another scroll listener to the view.
     */
    public void setItemPicker(DiscreteScrollView itemPicker) {
        this.itemPicker = itemPicker;
        createAdapter();
    }


    /**
     * The tabs are disabled while a scroll runs, so a tap cannot start a second scroll during the
     * first.
     */
    public void enableTitles(Boolean b) {
        e1_textView.setEnabled(b);
        e1_outerLayout.setEnabled(b);
        e2_textView.setEnabled(b);
        e2_outerLayout.setEnabled(b);
        e3_textView.setEnabled(b);
        e3_outerLayout.setEnabled(b);
    }


    /**
     * Wraps MediaCenterAdapter in InfiniteScrollAdapter so the carousel repeats items endlessly;
     * the rest of the class converts adapter positions to real list indices through
     * infiniteAdapter.
     */
    public void createAdapter() {
        if (itemPicker != null) {
            if (items == null) {
                return;
            }
            itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
            // Without slide on fling, a fling moves by one item at a time.
            itemPicker.setSlideOnFling(false);
            itemPicker.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
                @Override
                public void onScrollStart(final RecyclerView.ViewHolder currentItemHolder, final int adapterPosition) {

                }

                @Override
                public void onScrollEnd(final RecyclerView.ViewHolder currentItemHolder, final int adapterPosition) {
                    // Once the carousel settles, the tabs are enabled again and the tab, dot and
                    // stored position follow the centred item.
                    enableTitles(true);
                    processFocus(adapterPosition);
                    setSelector(adapterPosition);
                    current_position = adapterPosition;
                    processPosition(current_position);
                }

                @Override
                public void onScroll(
                        final float scrollPosition,
                        final int currentPosition,
                        final int newPosition,
                        final RecyclerView.ViewHolder currentHolder,
                        final RecyclerView.ViewHolder newCurrent) {
                    enableTitles(false);
                    logScroll();
                    // Past a quarter of the item distance in either direction the incoming item
                    // counts as current, so the tab switches before the scroll ends.
                    if (scrollPosition > 0.25 || scrollPosition < -0.25) {
                        enableTitles(false);
                        processFocus(newPosition);
                        setSelector(newPosition);
                    }
                }
            });

            // The adapter gets the list itself and the URL's current value, so processData must
            // have run first.
            mca = new MediaCenterAdapter(items, contextRef.get(), videoURL, act);

            infiniteAdapter = InfiniteScrollAdapter.wrap(mca);

            itemPicker.setAdapter(infiniteAdapter);

            // The centred item keeps full size and the others shrink to 90 percent around their
            // bottom centre.
            itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.0f)
                    .setMinScale(0.9f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.BOTTOM)
                    .build());
        }
    }


    /**
     * The dot index is the real position, e.g. adapter position 7 with 5 videos fills dot 2.
     */
    public void processPosition(Integer i) {
        Log.d("GotCurrentPostion", "Got: "+i % items.size());

        // The dot index is the item's real position in the list.
        setHighlightedDot(infiniteAdapter.getRealPosition(i));
    }


    /**
     * The flag is set on the first scroll and stays true after that.
     */
    public void logScroll() {
        if (!user_interacted) {
            user_interacted = true;
        }
    }


    /**
     * Appends one item per complete video to items and takes the link URL from config.url. A
     * NullPointerException or IndexOutOfBoundsException stops the parse but keeps the items
     * already added.
     */
    public void processData(JSONObject json) {
        Log.d("VideoJson", "GOT: " + json.toString());
        try {
            JSONObject config = JsonParser.getJSONObject(json, "config");
            // Stored for the video button and passed to the adapter built later.
            videoURL = JsonParser.getString(config, "url");

            JSONArray elements = JsonParser.getJSONArray(json, "elements");

            if (elements != null) {
                for (int j = 0; j < elements.length(); j++) {
                    JSONObject element = JsonParser.getJSONObject(elements, j);

                    String category = JsonParser.getString(element, "category");

                    JSONArray videos = JsonParser.getJSONArray(element, "video");

                    // An element without a "video" array adds no videos.
                    for (int k = 0; videos != null && k < videos.length(); k++) {
                        JSONObject video = JsonParser.getJSONObject(videos, k);
                        String publishDate = JsonParser.getString(video, "publishedAt");
                        if (publishDate != null) {
                            // Keeps only the text before the first T of a timestamp; text without
                            // a T is kept whole.
                            int index = publishDate.indexOf("T");
                            if (index != -1)
                                publishDate = publishDate.substring(0, index);
                        }
                        // The image URL is nested under image, then imagedetails, then src.
                        String imageSrc = JsonParser.getString(JsonParser.getJSONObject(JsonParser.getJSONObject(video, "image"), "imagedetails"), "src");

                        String videoTitle = JsonParser.getString(video, "title");
                        String videoDuration = JsonParser.getString(video, "duration");
                        String videoSrc = JsonParser.getString(JsonParser.getJSONObject(video, "video"), "src");

                        // Both null and the literal text "null" count as missing; the category is
                        // not checked, so it may be null.
                        if (video != null && publishDate != null
                                && imageSrc != null && videoTitle != null
                                && videoDuration != null
                                && videoSrc != null
                                && !publishDate.equals("null") && !videoTitle.equals("null")
                                && !videoDuration.equals("null")
                                && !imageSrc.equals("null")
                                && !videoSrc.equals("null")
                                ) {

                            MediaCenterItem mci = new MediaCenterItem(category, videoTitle, videoDuration, imageSrc, videoSrc, publishDate);
                            // Items keep feed order, and that order sets the category order and
                            // the dot order.
                            items.add(mci);

                        } else {
                            Log.d("NullcheckVideoElements", "video: " + (video != null) + video);
                            Log.d("NullcheckVideoElements", "category: " + (category != null) + category);
                            Log.d("NullcheckVideoElements", "videoTitle: " + (videoTitle != null) + videoTitle);
                            Log.d("NullcheckVideoElements", "videoDuration: " + (videoDuration != null) + videoDuration);
                            Log.d("NullcheckVideoElements", "imageSrc: " + (imageSrc != null) + imageSrc);
                            Log.d("NullcheckVideoElements", "videoSrc: " + (videoSrc != null) + videoSrc);
                            Log.d("NullcheckVideoElements", "publishDate: " + (publishDate != null) + publishDate);
                        }

                    }
                }
            }

        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // A failure partway through keeps the items parsed so far.
            Log.e("ErrorProcessingVideo", "GOT: " + e);
            e.printStackTrace();
        }
    }


    /**
     * Must run after processData and before any tab click or processFocus, which index categories.
     */
    public void initialize() {
        getCategories(items);
    }


    public void setSelector(int id) {

    }

    /**
     * Tells the list which layout type this entry uses.
     */
    @Override
    public int getListType() {
        return List_Type_Mediacenter;
    }
}
