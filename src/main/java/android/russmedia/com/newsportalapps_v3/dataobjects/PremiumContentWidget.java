/*
 * Wraps a widget JSON block as one list entry: an optional title from its "config" object and the
 * child list objects that JsonParser.getListElements builds from the same block. Both are read
 * once in the constructor, and title stays null when "config" is absent.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class PremiumContentWidget extends ListObject
{

    private String title;
    private ArrayList<ListObject> elements;

    public PremiumContentWidget(JSONObject response_object, RMActivity act, ArticleDetailCache cache)
    {
        JSONObject config = JsonParser.getJSONObject(response_object, "config");
        if (config != null)
        {
            this.title = JsonParser.getString(config, "title");
        }
        // act must be non-null: it supplies the advertisement, the article_template_add_ext string
        // and the redesign_aufmacher flag handed to the parser.
        this.elements = JsonParser.getListElements(act, cache, null, "unknown", response_object, false, act.getAdvertisement(), act.getString(R.string.article_template_add_ext), act.getResources().getBoolean(R.bool.redesign_aufmacher));
    }


    public String getTitle()
    {
        return title;
    }

    public ArrayList<ListObject> getElements()
    {
        return elements;
    }

    @Override
    public int getListType()
    {
        return List_Type_PremiumContent;
    }
}
