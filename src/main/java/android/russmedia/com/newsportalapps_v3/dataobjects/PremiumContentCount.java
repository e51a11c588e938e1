/*
 * Reads one count from the response's "elements" object. It is set once in the constructor, and
 * getCount returns 0 when that object or its "count" key is missing.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import org.json.JSONObject;

public class PremiumContentCount extends ListObject
{
    private int count = 0;

    public PremiumContentCount(JSONObject response)
    {
        JSONObject elements = JsonParser.getJSONObject(response, "elements");
        if (elements != null)
        {
            if (elements.has("count"))
            {
                count = JsonParser.getInt(elements, "count");
            }
        }
    }

    public int getCount()
    {
        return count;
    }

    @Override
    public int getListType()
    {
        return List_Type_PremiumContentCount;
    }
}
