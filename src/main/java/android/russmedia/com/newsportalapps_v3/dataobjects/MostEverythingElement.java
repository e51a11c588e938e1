/*
 * Holds two ranked article lists parsed from a JSON response, one by views and one by comments,
 * and shows one of them at a time inside a two-tab widget. processData fills both lists. setViews,
 * setTabElements and setAct must run before showData or any tab or item click, because fillUi uses
 * the inflater and holder from setViews, setFocus uses the tab texts, and item clicks navigate
 * through act. A tab click swaps the visible underline, animates the tab and its line, and redraws
 * the list. lastState remembers the shown tab so showData can restore it.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostEverythingElement extends ListObject
{
    public TextView mostRead;
    public View underlineRead;
    public TextView mostCommented;
    public View underlineComment;
    public ConstraintLayout mostRead_layout;
    public ConstraintLayout mostCommented_layout;

    private LinearLayout holder;
    public View convertView;
    public LinearLayout list;
    private LayoutInflater inflater;
    public RMActivity act;

    /**
     * Passed unchanged to act.navigateTo on every item click; nothing shown here changes it from
     * 0.
     */
    private int design = 0;

    /**
     * 0 means the most-read tab, 1 the most-commented tab; written by the show methods and read by
     * showData.
     */
    private int lastState = 0;

    private ArrayList<MostReadItem> items_mostRead = new ArrayList<>(0);
    private ArrayList<MostReadItem> items_mostCommented = new ArrayList<>(0);

    /**
     * Becomes true on the first tab or item click that happens while act is set, and is never
     * reset here.
     */
    private Boolean loggedInteraction = false;

    /**
     * A weak reference, so this element does not keep the Context alive. setViews and setFocus
     * dereference get() directly, so the Context must still exist when they run.
     */
    private WeakReference<Context> contextRef;

    public MostEverythingElement(Context ctx)
    {
        contextRef = new WeakReference<>(ctx);
    }

    /**
     * Must run before fillUi: holder is the mostread_everything_list child of view, and each row
     * is inflated into it.
     */
    public void setViews(View view, LinearLayout list)
    {
        this.convertView = view;
        this.list = list;
        this.inflater = LayoutInflater.from(contextRef.get());
        holder = (LinearLayout) convertView.findViewById(R.id.mostread_everything_list);

    }

    public void setAct(RMActivity act)
    {
        this.act = act;
    }

    /**
     * Rebuilds holder from scratch: old rows are removed, then one row is inflated per item in
     * list order and numbered from 1, so index 0 shows "1". An empty list leaves holder empty.
     */
    public void fillUi(ArrayList<MostReadItem> items)
    {
        holder.removeAllViews();
        for(int i = 0; i < items.size(); i++)
        {
            MostReadItem item = items.get(i);
            // Inflated without a parent, so the row root's layout_* attributes are not applied;
            // addView below attaches it with holder's default parameters.
            View itemView = inflater.inflate(R.layout.aufmacher_most_everything_item, null);
            TextView numberText = (TextView) itemView.findViewById(R.id.article_number_large);
            numberText.setText(String.valueOf(i + 1));
            ((TextView) itemView.findViewById(R.id.item_title)).setText(item.getTitle());
            ImageView count_img = (ImageView) itemView.findViewById(R.id.most_everything_item_image);

            TextView count_text = (TextView) itemView.findViewById(R.id.most_everything_item_count);
            // Only most-commented items carry a count, because processData passes null for
            // most-read items, so this check decides which of the two row styles is shown.
            if(item.getComments() != null)
            {
                count_text.setText(item.getComments());
                count_img.setVisibility(View.VISIBLE);
            }
            else
            {
                count_text.setVisibility(View.GONE);
                count_img.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    processInteraction();
                    // The article URL is the url_native_article string followed directly by the
                    // item id, e.g. that prefix plus "123".
                    String url = act.getString(R.string.url_native_article) + item.getId();
                    act.navigateTo(url, null, null, design);
                }
            });
            holder.addView(itemView);
        }
    }

    /**
     * Pulses the tab. It scales X and Y to 0.9 over 200 ms, waits a further 200 ms start delay,
     * then returns to 1 over 200 ms, about 600 ms in total.
     */
    private void setupAnimation(View tab)
    {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(tab, View.SCALE_X, 0.9f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(tab, View.SCALE_Y, 0.9f);
        scaleDownX.setDuration(200);
        scaleDownY.setDuration(200);
        ObjectAnimator scaleDownX_original = ObjectAnimator.ofFloat(tab, View.SCALE_X, 1f);
        ObjectAnimator scaleDownY_original = ObjectAnimator.ofFloat(tab, View.SCALE_Y, 1f);
        scaleDownX_original.setDuration(200);
        scaleDownY_original.setDuration(200);
        AnimatorSet scaleDown = new AnimatorSet();
        AnimatorSet scaleDown_original = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDown_original.play(scaleDownX_original).with(scaleDownY_original);
        scaleDown_original.setStartDelay(200);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playSequentially(scaleDown, scaleDown_original);
        scaleSet.start();
    }

    private void animateLine(View line)
    {
        // Over 500 ms the line slides from half its width to the right back to offset 0 while its
        // horizontal scale grows from 0 to 1.
        ObjectAnimator moveLine = ObjectAnimator.ofFloat(line, "translationX", line.getWidth() / 2.0f, 0f);
        ObjectAnimator scaleLine = ObjectAnimator.ofFloat(line, "scaleX", 0f, 1f);

        AnimatorSet as_line = new AnimatorSet();

        as_line.playTogether(moveLine, scaleLine);
        as_line.setDuration(500);
        as_line.start();
    }

    /**
     * Stores the tab views and wires both clicks. Animations run only when the tapped tab's
     * underline was not already visible. Re-tapping the active tab skips them but still redraws
     * the list and records the interaction.
     */
    public void setTabElements(TextView t_read, View l_read, TextView t_c, View l_c, ConstraintLayout l_read_layout, ConstraintLayout l_c_layout)
    {
        this.mostRead = t_read;
        this.underlineRead = l_read;
        this.mostCommented = t_c;
        this.underlineComment = l_c;
        this.mostRead_layout = l_read_layout;
        this.mostCommented_layout = l_c_layout;

        t_read.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Visibility of the underline serves as the record of which tab is active.
                if(l_read.getVisibility() != View.VISIBLE)
                {
                    l_c.setVisibility(View.INVISIBLE);
                    l_read.setVisibility(View.VISIBLE);
                    setupAnimation(view);
                    animateLine(l_read);
                }
                showMostRead();
                processInteraction();
            }
        });

        t_c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(l_c.getVisibility() != View.VISIBLE)
                {
                    l_read.setVisibility(View.INVISIBLE);
                    l_c.setVisibility(View.VISIBLE);
                    setupAnimation(view);
                    animateLine(l_c);
                }
                showMostCommented();
                processInteraction();
            }
        });
    }

    /**
     * Restores the tab shown last; before any tab was shown lastState is 0, so most-read appears.
     */
    public void showData()
    {
        showLastState(lastState);
    }

    public void showMostRead()
    {
        setFocus(mostRead, mostCommented);
        fillUi(items_mostRead);
        lastState = 0;
    }

    public void showMostCommented()
    {
        setFocus(mostCommented, mostRead);
        fillUi(items_mostCommented);
        lastState = 1;
    }

    /**
     * The parameter shadows the field; values other than 0 or 1 match no case and change nothing.
     */
    public void showLastState(int lastState)
    {
        switch(lastState)
        {
            case 0:
                showMostRead();
                break;
            case 1:
                showMostCommented();
                break;
        }
    }

    /**
     * Walks the top-level "elements" array and picks entries by "type". Items are appended to the
     * existing lists, which are not cleared first. A JSONException, such as a missing key or wrong
     * type, ends parsing at that point and keeps the items already added.
     */
    public void processData(JSONObject object)
    {
        try
        {
            JSONArray elements = object.getJSONArray("elements");
            for(int i = 0; i < elements.length(); i++)
            {
                JSONObject obj = elements.getJSONObject(i);
                if(obj.getString("type").equals("mostviewedarticles"))
                {
                    JSONObject config = obj.getJSONObject("config");
                    String title = config.getString("title");
                    JSONArray a_elements = obj.getJSONArray("elements");
                    for(int j = 0; j < a_elements.length(); j++)
                    {
                        JSONObject array_element = a_elements.getJSONObject(j);
                        // Titles arrive HTML-escaped, e.g. "&amp;" becomes "&".
                        MostReadItem item = new MostReadItem(array_element.getString("id"), StringEscapeUtils.unescapeHtml4(array_element.getString("title")), null);
                        items_mostRead.add(item);
                    }
                }

                if(obj.getString("type").equals("mostcommentedarticles"))
                {
                    JSONObject config = obj.getJSONObject("config");
                    String title = config.getString("title");
                    JSONArray a_elements = obj.getJSONArray("elements");
                    for(int j = 0; j < a_elements.length(); j++)
                    {
                        JSONObject array_element = a_elements.getJSONObject(j);
                        // Each most-commented entry needs a "meta" object with "comment-count",
                        // read as a string. Without it the exception ends the whole parse.
                        JSONObject meta = array_element.getJSONObject("meta");
                        String commentCount = meta.getString("comment-count");
                        MostReadItem item = new MostReadItem(array_element.getString("id"), StringEscapeUtils.unescapeHtml4(array_element.getString("title")), commentCount);
                        items_mostCommented.add(item);
                    }

                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If act is null the flag stays false, so a later call can still set it.
     */
    public void processInteraction()
    {
        if(!loggedInteraction)
        {
            if(act != null)
            {
                loggedInteraction = true;
            }
        }
    }

    @Override
    public int getListType()
    {
        return List_Type_MostEverything;
    }

    /**
     * Both texts get R.color.black from the Context's resources, so the Context behind contextRef
     * must not yet have been collected.
     */
    public void setFocus(TextView focus, TextView unfocus)
    {
        focus.setTextColor(contextRef.get().getResources().getColor(R.color.black));
        unfocus.setTextColor(contextRef.get().getResources().getColor(R.color.black));
    }

}
