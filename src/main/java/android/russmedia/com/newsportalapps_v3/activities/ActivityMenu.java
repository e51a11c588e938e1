/*
 * Shows a full-screen menu list and hands the user's choice back to the calling activity as a
 * result Intent, then finishes. onCreate reads the cube position, design and service from the
 * launch extras and loads the matching menu from the app config. It trims and recolors that menu
 * and binds it to a ListView through an inline ArrayAdapter, whose getView draws search fields,
 * locate rows, headlines and plain items. When the first row is a search field, typed text starts
 * a remote lookup whose JSON reply rebuilds the list with result rows. Short text shows recent
 * picks kept in shared preferences, and empty text restores the saved menu. Picks from the list,
 * the tab bar and the action bar go through selectItem, which copies view tags into the result; a
 * locate row returns only a flag.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.tormeto.engagement.EngagementEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getAppConfig and getRemoteBool are inherited from RMActivity; this class overrides that base's
 * set_actionbar, apiResponseReceived, getTag and navigateTo hooks.
 */
public class ActivityMenu extends RMActivity {

    /**
     * Name of a non-cube menu from the extras; when null, the menu comes from the cube at
     * cube_position, both in onCreate and in has_searchfield.
     */
    private String service;

    private static final String DELIMITER = "/";
    /**
     * Internal codes for searchtype, chosen by set_searchtype from a search field's view_type and
     * used by apiResponseReceived to decide how result objects are read.
     */
    public static final int SEARCHTYPE_WEATHER = 0;
    public static final int SEARCHTYPE_GEMEINDE = 1;
    private int searchtype;
    /**
     * A search field's view_type must equal one of these strings to set a search type; any other
     * value leaves searchtype and search_key as they were.
     */
    public static final String STR_SEARCHTYPE_WEATHER = "weather";
    public static final String STR_SEARCHTYPE_GEMEINDE = "news";
    /**
     * Token in URL templates that is replaced by the URL-encoded term or result name; a template
     * ending in q=%%KEYWORD%% with the term "a b" becomes q=a+b.
     */
    public static final String PLACEHOLDER = "%%KEYWORD%%";

    /**
     * Cap on stored recent picks per search type; add_to_cache drops the oldest entry to keep the
     * history at this length.
     */
    static final int MAX_SEARCH_SUGGESTIONS = 5;

    // search item
    private String search_key = null;
    /**
     * Set by getView when it draws the searchfield row; the history and result lists put it back
     * as their first row so the field stays visible while results change.
     */
    private MenuItem search_field;
    /**
     * Latest text of the search field, kept so a rebuilt search row can show it again; null until
     * the first edit.
     */
    private String search_term = null;
    private int search_field_position = -1;
    /**
     * Set when a tap on an empty field rebuilds the list, so the next searchfield getView
     * refocuses the freshly inflated EditText; getView then clears it.
     */
    private boolean searchfield_touched = false;
    private ArrayList<MenuItem> list_before_search = null;
    /**
     * Cube index from the extras; it picks the cube menu and the underlined tab, and is 0 when the
     * extra is missing.
     */
    private int cube_position;

    //user
    HashMap<String, String> loginItem_hm = new HashMap<String, String>();
    /**
     * Login row built by generateLoginMenuItem with loginItem_hm as its title map;
     * requestUsernameClick reads its url, view_type and title.
     */
    MenuItem loginItem;



    MenuItem kategorien_title, services_title;
    MenuItem search_noResults;

    private ArrayAdapter<MenuItem> menuAdapter;
    private EditText searchText = null;
    private View searchView = null;
    private TextView hint = null;
    private ListView menu_list_view = null;

    /**
     * Design index from the extras; it is copied into every result Intent as a string and chooses
     * the settings icon.
     */
    private int design = 0;
    /**
     * Result of checkGPS; decides whether a locate row is removed from the menu.
     */
    private Boolean hasGPS = true;


    private ConstraintLayout menuTabBar;
    private ConstraintLayout menu_home, menu_gemeinde, menu_social, menu_wetter, menu_laendlekicker;
    private ConstraintLayout menu_artikelsuche, menu_leserreporter, menu_einstellungen;
    private View menu_home_underline, menu_gemeinde_underline, menu_wetter_underline, menu_social_underline, menu_laendlekicker_underline;
    private ImageView menu_einstellungen_img, menu_leserreporter_img;
    /**
     * Color, font color and URL template for result rows, taken from the first searchfield drawn
     * and kept after that; the history and result builders create no rows while any of them is
     * null.
     */
    private String searchresult_color = null;
    private String searchresult_fontColor = null;
    private String searchresult_url = null;
    private ConstraintLayout menu_laendlekicker_layout;
    /**
     * Login state read once in onCreate; the action bar click handlers use it to choose between
     * the login flow and the user screen, and nothing here refreshes it later.
     */
    Boolean userLoggedIn = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        overridePendingTransition(R.anim.bottom_in, R.anim.stay_in_place);

        View activityMain = findViewById(android.R.id.content);
        activityMain.setBackgroundColor(getAppConfig().getBaseColor());

        // Builds loginItem before any action bar click can reach requestUsernameClick.
        generateLoginMenuItem();
        userLoggedIn = User.isUserLoggedin(this);

        // These views must be found before setMenuItemSelected, write_topMenu_tags and
        // set_actionbar use them further down.
        menu_home = (ConstraintLayout) findViewById(R.id.menu_home_layout);
        menu_gemeinde = (ConstraintLayout) findViewById(R.id.menu_gemeinde_layout);
        menu_wetter = (ConstraintLayout) findViewById(R.id.menu_wetter_layout);
        menu_social = (ConstraintLayout) findViewById(R.id.menu_social_layout);
        menu_laendlekicker = (ConstraintLayout) findViewById(R.id.menu_laendlekicker_layout);

        menu_artikelsuche = (ConstraintLayout) findViewById(R.id.menu_artikelsuche);
        menu_leserreporter = (ConstraintLayout) findViewById(R.id.menu_leserreporter);
        menu_einstellungen = (ConstraintLayout) findViewById(R.id. menu_einstellungen);
        menu_leserreporter_img = (ImageView) findViewById(R.id.menu_leserreporter_img);
        menu_einstellungen_img = (ImageView) findViewById(R.id.menu_einstellungen_img);

        menu_home_underline = findViewById(R.id.menu_home_underline);
        menu_gemeinde_underline = findViewById(R.id.menu_gemeinde_underline);
        menu_wetter_underline = findViewById(R.id.menu_wetter_underline);
        menu_social_underline = findViewById(R.id.menu_social_underline);
        menu_laendlekicker_underline = findViewById(R.id.menu_laendlekicker_underline);

        menuTabBar = (ConstraintLayout)findViewById(R.id.menuTabBar);

        // The launch Intent must carry extras, because getExtras returns null without them and the
        // next line would throw. A missing int reads as 0 and a missing service as null.
        Bundle extras = this.getIntent().getExtras();
        cube_position = extras.getInt("cube_position");
        // Depends on the underline views found above; it makes this cube's tab underline visible.
        setMenuItemSelected(cube_position);
        design = extras.getInt("design");
        service = extras.getString("service");
        final boolean show_cubenav = getResources().getBoolean(R.bool.show_cubenav);

        // Runs after service and cube_position are read, because has_searchfield inside it uses
        // both to fetch the same menu that onCreate shows.
        this.set_actionbar(null, design);

        final ActivityMenu activitycontext = this;
        menu_list_view = (ListView)findViewById(R.id.menu_items);
        // Lets child views such as the search EditText take focus before the list itself does.
        menu_list_view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        hint = (TextView)findViewById(R.id.hint);

        final String app_name = getString(R.string.app_name);
        // Apps are told apart by their app_name string; for this name the menu config is changed
        // before any menu is read from it.
        if(app_name.equals("Radio FM1")) {
            radiofm1_no_api_hack();
        }

        // For these two app names the bottom tab bar is hidden.
        if(app_name.equals("VIENNA.AT") || app_name.equals("Kassel Live")) {
            menuTabBar.setVisibility(View.GONE);
        }

        final ArrayList<MenuItem> menu_items;
        // A named service selects a non-cube menu. Otherwise the cube menu at cube_position is
        // used, and the tab bar is wired up only when the show_cubenav resource is true.
        if(service != null) {
            menu_items = getAppConfig().getMenuConfig().getNonCubeMenu(service);
        } else {
            if(show_cubenav) {
                write_topMenu_tags();
            }
            menu_items = getAppConfig().getMenuConfig().getCubeMenu(cube_position);
        }

        // Runs before the clone below, so a locate row removed on a device without GPS is not
        // brought back when set_menuitems restores the menu.
        checkGPS(menu_items);

        // Shallow copy of the list, taken after GPS filtering, before color overrides and headline
        // rewriting. The adapter is built on menu_items itself, so its clear() and addAll()
        // rewrite that list. This copy is what set_menuitems puts back when the search text is
        // emptied. The MenuItem objects are shared, so later color changes also show in the
        // restored items.
        list_before_search = (ArrayList)menu_items.clone();

        /* overwriting colors with the ones from the resources */
        ArrayList<MenuItem> modmenu_item = menu_items; /* menu_items is not cloned since it needs to be modified */
        // overwriteColors edits the items in place and returns the list it was given, so
        // modmenu_item still points at the same list as menu_items.
        if(!app_name.equals("Kassel Live") && getRemoteBool("override_menu_colors")) {
            modmenu_item = overwriteColors(menu_items);
        }

        /* generate titleitem using item from menu_items */
        if(!has_searchfield()){
            // Without a search field at the top, a leading login row is dropped and menuheadline
            // rows become titleitem rows; both edits change menu_items itself.
            modmenu_item = makeHeadlines(removeMenuLoginItem(modmenu_item));
        }

        // getView reads menu_items rather than getItem, which matches only because the adapter's
        // backing list is that same object, rewritten by clear and addAll during a search.
        menuAdapter = new ArrayAdapter<MenuItem>(this, R.layout.drawer_list_item, modmenu_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                MenuItem menu_item  = menu_items.get(position);
                if(menu_item == null) return null;

                // The search row is rebuilt on every getView call, with a fresh view, a fresh
                // EditText and a fresh TextWatcher, and each call also refreshes the search fields
                // of this activity from the item.
                if(menu_item.type.equals("searchfield")){
                    final String search_url = menu_item.url;
                    search_field = menu_item;
                    search_field_position = position;
                    // Also sets search_key, so history is only read and written after this row has
                    // been drawn at least once.
                    set_searchtype(menu_item.view_type);
                    searchView = inflater.inflate(R.layout.drawer_list_search, parent, false);
                    ImageButton btnDeleteTerm = (ImageButton) searchView.findViewById(R.id.delete_searchterm);
                    searchText = (EditText)searchView.findViewById(R.id.search_view);
                    set_searchfield_props(searchView, search_field);
                    // Only the first call fills the result templates; later calls keep them.
                    set_searchresult_props(menu_item);
                    if(search_term != null) {
                        // The text is restored before the watcher is attached, so putting it back
                        // does not start a new search or rebuild the list.
                        searchText.setText(search_term);
                        searchText.requestFocus();
                        // The clear button shows only while the field has text.
                        if(search_term.length() == 0){
                            btnDeleteTerm.setVisibility(View.GONE);
                        }
                        else{
                            btnDeleteTerm.setVisibility(View.VISIBLE);
                        }
                    }
                    if(searchfield_touched){
                        searchfield_touched = false;
                        searchText.requestFocus();
                    }

                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Two or more characters query the server, exactly one shows recent
                            // picks, and an empty field restores the original menu. For example,
                            // typing "a" lists history, "ab" sends a request, and deleting both
                            // restores list_before_search.
                            int txt_len = s.length();
                            search_term = s.toString();
                            if(txt_len >= 2) {
                                do_search(s, search_url);
                            } else {
                                if(txt_len == 0){
                                    set_menuitems();
                                }
                                else {
                                    add_former_search_results();
                                }
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void afterTextChanged(Editable s) { }
                    });

                    searchText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg, MotionEvent motionEvent) {
                            int action = motionEvent.getAction();
                            // On finger lift in an empty field, history is shown and the flag
                            // makes the rebuilt row take focus. Returning false leaves the touch
                            // to the EditText, so it still gets the cursor and keyboard.
                            if((search_term == null || search_term.equals("") ) && action== MotionEvent.ACTION_UP){
                                add_former_search_results();
                                searchfield_touched = true;
                            }
                            return false;
                        }
                    });
                    return searchView;
                }
                else if(menu_item.type.equals("locateitem")) {
                    // A locate row uses the search result color once a search field has set it,
                    // else its own color, else the layout's default.
                    View locate_view;
                    locate_view = inflater.inflate(R.layout.drawer_list_locate, parent, false);
                    TextView tv = (TextView) locate_view.findViewById(R.id.locate_text);
                    tv.setText(menu_item.title);

                    if(searchresult_color != null){
                        locate_view.setBackgroundColor(Color.parseColor(searchresult_color));
                    }
                    else{
                        if(menu_item.color != null) {
                            locate_view.setBackgroundColor(Color.parseColor(menu_item.color));
                        }
                    }
                    return locate_view;
                }
                else {
                    View item_view;
                    if (menu_item.type.equals("titleitem")) {
                        item_view = inflater.inflate(R.layout.drawer_list_item_title, parent, false);
                    } else {
                        item_view = inflater.inflate(R.layout.drawer_list_item, parent, false);
                    }

                    // For this app name, three fixed titles are drawn with the title layout even
                    // when their type is a plain item.
                    if (getString(R.string.app_name).equals("Kassel Live")) {
                        if (menu_item.title.equals("Social Media") || menu_item.title.equals("Service") || menu_item.title.equals("Stadtteile")) {
                            item_view = inflater.inflate(R.layout.drawer_list_item_title, parent, false);
                        }
                    }

                    TextView tv = (TextView) item_view.findViewById(R.id.link_text);

                    // Both colors must be strings Color.parseColor accepts; a malformed one makes
                    // it throw while the row is drawn.
                    tv.setText(UtilsMenu.getItemText(activitycontext, menu_item));
                    tv.setTextColor(Color.parseColor(menu_item.font_color));
                    tv.setBackgroundColor(Color.parseColor(menu_item.color));
                    // selectItem reads these tags back on click; the url and viewtype tags must be
                    // present or it throws.
                    item_view.setTag(R.string.menu_item_url_tag, menu_item.url);
                    item_view.setTag(R.string.menu_item_viewtype_tag, menu_item.view_type);
                    item_view.setTag(R.string.menu_item_title_tag, menu_item.title);
                    item_view.setTag(R.string.menu_item_design_tag, Integer.toString(design));

                    return item_view;
                }
            }
        };

        menu_list_view.setAdapter(menuAdapter);
        menu_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so during a search it is a result or history
                // row, not an original menu row.
                MenuItem menu_item = (MenuItem) parent.getItemAtPosition(position);
                // A locate row returns only a boolean true under the locate tag key and closes the
                // menu.
                if(menu_item.type.equals("locateitem")) {
                    Intent i = new Intent();
                    i.putExtra(ActivityMenu.this.getString(R.string.menu_item_locate_tag), true);
                    setResult(RESULT_OK, i);
                    ActivityMenu.this.finish();
                }
                else {
                    // Only live search results are added to history. History rows are typed
                    // menuitem, so picking one again selects it without adding it a second time.
                    if (menu_item.type.equals("searchitem")) {
                        String v_title = menu_item.title;
                        String v_name = menu_item.name;
                        add_to_cache(v_title, v_name);
                    }
                    // Other types, such as titleitem and searchfield rows, do nothing on click.
                    if (menu_item.type.equals("menuitem") || menu_item.type.equals("searchitem") || menu_item.type.equals("loginitem")) {
                        selectItem(view);
                    }
                }
            }
        });
    }

    /**
     * Paints the search row with the app base color, and uses the item title as the hint and its
     * font color for the typed text.
     */
    private void set_searchfield_props(View sview, MenuItem sitem){
        // Setting the search field properties
        String stitle = sitem.title;
        String scolor = sitem.color;
        String sfont_color = sitem.font_color;

        sview.setBackgroundColor(getAppConfig().getBaseColor());
        EditText edtText = (EditText) sview.findViewById(R.id.search_view);
        edtText.setHint(stitle);
        edtText.setTextColor(Color.parseColor(sfont_color));
    }

    /**
     * Example: view_type "weather" gives search_key "weather0" and "news" gives "news1", so each
     * search type keeps its own history.
     */
    private void set_searchtype(String stype){
        // Setting, what's searched for
        if(stype.equals(STR_SEARCHTYPE_WEATHER)) {
            searchtype = SEARCHTYPE_WEATHER;
            search_key = "weather" + SEARCHTYPE_WEATHER;
        }
        else if (stype.equals(STR_SEARCHTYPE_GEMEINDE)) {
            searchtype = SEARCHTYPE_GEMEINDE;
            search_key = "news" + SEARCHTYPE_GEMEINDE;
        }
    }

    /**
     * Builds the result URL template from the versioned API base followed by the item's
     * search_result_url. The body runs only while one of the three template fields is null, so the
     * values stay fixed after the first search row.
     */
    private void set_searchresult_props(MenuItem item){
        // Setting the result properties
        if(searchresult_color == null || searchresult_fontColor == null || searchresult_url == null) {
            searchresult_color = item.color;
            searchresult_fontColor = item.font_color;
            searchresult_url = item.search_result_url;
            String base_url = getString(R.string.url_api_base);
            // The devApiActive preference is passed to get_versioned_url, just as in do_search.
            Boolean is_dev_enabled = SharedPreferencesCache.getBoolean(this, "devApiActive", false);
            String api_url = Utils.get_versioned_url(this, base_url, is_dev_enabled);
            searchresult_url = api_url + searchresult_url;
        }
    }

    /**
     * Clearing the text fires the TextWatcher with length 0, which restores the full menu.
     */
    public void delete_search(View v){
        // Deleting the search term
        if(searchText != null) {
            searchText.setText("");
        }
    }

    /**
     * Calls swap_entries on the menu config; onCreate runs this before reading any menu, so the
     * read sees the change.
     */
    private void radiofm1_no_api_hack() {
        /* Swapping the menu entries */
        getAppConfig().getMenuConfig().swap_entries();
    }

    /**
     * Keeps a JSON array of at most MAX_SEARCH_SUGGESTIONS entries under search_key, oldest first.
     * A duplicate entry leaves the array unchanged; when the array is full, index 0 is dropped and
     * the new entry is appended. Example: [a,b,c,d,e] plus f gives [b,c,d,e,f].
     */
    private void add_to_cache(String v_title, String v_name){
        JSONArray cache_data = null;
        String former_cache = SharedPreferencesCache.getString(this, search_key, null);
        // Entry format is title, slash, name; add_former_search_results splits on the same
        // delimiter.
        String new_item = v_title+DELIMITER+v_name;
        if(former_cache == null){
            cache_data = new JSONArray();
            cache_data.put(new_item);
        }
        else{
            try {
                cache_data = new JSONArray(former_cache);
                if(! Utils.contains(new_item, cache_data)){
                    if (cache_data.length() < MAX_SEARCH_SUGGESTIONS) {
                        cache_data.put(new_item);
                    }
                    else{
                        JSONArray cache_data_cpy = new JSONArray();
                        for(int i = 0; i < cache_data.length(); i++){
                            if(i > 0) {
                                cache_data_cpy.put(cache_data.get(i));
                            }
                        }
                        cache_data_cpy.put(new_item);
                        cache_data = cache_data_cpy;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When the stored value cannot be parsed, cache_data stays null, so the old value is
        // neither replaced nor cleared.
        if(cache_data != null) {
            if (cache_data.length() > 0) {
                SharedPreferencesCache.putString(this, search_key, cache_data.toString());
            }
        }
    }

    /**
     * Returns null when no history is stored or the stored value is not a JSON array.
     */
    private JSONArray get_from_cache(){
        JSONArray cache_data = null;
        String former_cache = SharedPreferencesCache.getString(this, search_key, null);
        if(former_cache != null){
            try {
                cache_data = new JSONArray(former_cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cache_data;
    }

    /**
     * url_pre is the search field's URL; a relative one gets the versioned API base put in front,
     * then the encoded term replaces PLACEHOLDER.
     */
    private void do_search(CharSequence s, String url_pre){
        String urlApiBase = getString(R.string.url_api_base);
        Boolean dev = SharedPreferencesCache.getBoolean(this, "devApiActive", false);
        String urlBase = Utils.get_versioned_url(this, urlApiBase, dev);
        if(!url_pre.startsWith(urlBase)){ //Prefix the URL with the configured API base if it does not start with it
            url_pre = urlBase + url_pre;
        }
        try {
            // If encoding fails, the raw term is used in the URL.
            s = URLEncoder.encode(s.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url_pre = url_pre.replace(PLACEHOLDER, s);
        // Fires the request and returns at once; in this class only apiResponseReceived turns a
        // JSON reply into result rows.
        ApiCommunicator.get_json(ActivityMenu.this, url_pre);
    }

    /**
     * Puts the saved menu back; clear and addAll write into menu_items, the adapter's own list.
     */
    private void set_menuitems(){
        menuAdapter.clear();
        menuAdapter.addAll(list_before_search);
        menuAdapter.notifyDataSetChanged();
    }

    private void clear_menuitems(){
        ArrayList<MenuItem> set_search_field = new ArrayList<MenuItem>();
        set_search_field.add(search_field);
        menuAdapter.clear();
        menuAdapter.addAll(set_search_field);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the search field followed by stored picks, newest first, because it walks the array
     * from the end. The name part of each entry fills the result URL template.
     */
    private void add_former_search_results(){
        ArrayList<MenuItem> result_items = new ArrayList<MenuItem>();
        result_items.add(search_field);
        JSONArray former_results = get_from_cache();
        if(former_results != null) {
            int results_size = former_results.length();
            boolean has_templates = (
                searchresult_url != null &&
                searchresult_color != null &&
                searchresult_fontColor != null
            );
            if(results_size > 0 && has_templates){
                for(int i = results_size; i > 0; --i) {
                    try {
                        String result_data = former_results.getString(i - 1);
                        // An entry without a slash throws on parsed_data[1]; the exception is
                        // caught and that entry is left out.
                        String[] parsed_data = result_data.split(DELIMITER);
                        String r_title = parsed_data[0];
                        String r_name = parsed_data[1];
                        String new_url = searchresult_url.replace(PLACEHOLDER, URLEncoder.encode(r_name, "UTF-8"));
                        MenuItem menu_item = new MenuItem(r_title, r_name, "menuitem", new_url, searchresult_color, searchresult_fontColor, "nativeview", false, null, null, null);
                        result_items.add(menu_item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Replacing the adapter contents removes the original menu rows while history is shown.
        menuAdapter.clear();
        menuAdapter.addAll(result_items);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void apiResponseReceived(String responseString, int reqTag) {
        // Only responses tagged 19 are handled, and only while a search term is typed; every other
        // tag, and a late answer after the field was cut below two characters, is ignored.
        if(reqTag == 19 && search_term != null && search_term.length() >= 2) {
            try {
                // A reply that is not a JSON array is caught below and leaves the list as it was.
                JSONArray results = new JSONArray(responseString);
                int num_results = results.length();
                if (num_results > 0){
                    ArrayList<String> titles, townships;
                    titles = new ArrayList<String>(0);
                    townships = new ArrayList<String>(0);
                    for (int i = 0; i < num_results; i++) {
                        JSONObject obj = results.getJSONObject(i);
                        String title;
                        // For weather, an object with "name" uses it as both title and township.
                        // Any other object adds its title and its township only when it has both.
                        if(searchtype == SEARCHTYPE_WEATHER){
                            if(obj.has("name")){
                                title = obj.getString("name");
                                titles.add(title);
                                townships.add(title);
                            }
                            else{
                                if(obj.has("title") && obj.has("township")) {
                                    titles.add(obj.getString("title"));
                                    townships.add(obj.getString("township"));
                                }
                            }
                        }
                        else if (searchtype == SEARCHTYPE_GEMEINDE){
                            if(obj.has("title") && obj.has("township")) {
                                titles.add(obj.getString("title"));
                                townships.add(obj.getString("township"));
                            }
                        }
                    }
                    // If no object gave a title, the list is left as it was; only an empty array
                    // cuts it down to the search field.
                    int menu_items = titles.size();
                    if(menu_items > 0) {
                        ArrayList<MenuItem> result_items = new ArrayList<MenuItem>();
                        if(search_field != null) {
                            result_items.add(search_field);
                        }
                        boolean has_templates = (
                            searchresult_url != null &&
                            searchresult_color != null &&
                            searchresult_fontColor != null
                        );
                        // Titles and townships are paired by index; an object without both was
                        // left out above, so they line up.
                        for(int i = 0; i < menu_items; i++){
                            // Without templates no result rows are added, so the list shrinks to
                            // the search field alone.
                            if(has_templates) {
                                try {
                                    String r_title = titles.get(i);
                                    String r_name = townships.get(i);
                                    // Example: with a template ending in loc=%%KEYWORD%% and the
                                    // township "a b", the row's URL ends in loc=a+b.
                                    String new_url = searchresult_url.replace(PLACEHOLDER, URLEncoder.encode(r_name, "UTF-8"));
                                    MenuItem menu_item = new MenuItem(r_title, r_name, "searchitem", new_url, searchresult_color, searchresult_fontColor, "nativeview", false, null, null, null);
                                    result_items.add(menu_item);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        menuAdapter.clear();
                        menuAdapter.addAll(result_items);
                        menuAdapter.notifyDataSetChanged();
                    }
                }
                else{
                    // An empty reply keeps only the search field, so results from an earlier term
                    // disappear.
                    ArrayList<MenuItem> result_items = new ArrayList<MenuItem>();
                    if(search_field != null) {
                        result_items.add(search_field);
                    }
                    menuAdapter.clear();
                    menuAdapter.addAll(result_items);
                    menuAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Sub Menu
    private void write_topMenu_tags(){
        // Tabs 0 to 4 get their cube index as the url tag and "cube" as the viewtype, and each
        // label takes the config title at that index. Their click listeners are set here too, so
        // tabs do nothing when this method is skipped.
        menu_home.setTag(R.string.menu_item_url_tag, "0");
        menu_gemeinde.setTag(R.string.menu_item_url_tag, "1");
        menu_wetter.setTag(R.string.menu_item_url_tag, "2");
        menu_social.setTag(R.string.menu_item_url_tag, "3");
        menu_laendlekicker.setTag(R.string.menu_item_url_tag, "4");
        menu_home.setTag(R.string.menu_item_viewtype_tag, "cube");
        menu_gemeinde.setTag(R.string.menu_item_viewtype_tag, "cube");
        menu_wetter.setTag(R.string.menu_item_viewtype_tag, "cube");
        menu_social.setTag(R.string.menu_item_viewtype_tag, "cube");
        menu_laendlekicker.setTag(R.string.menu_item_viewtype_tag, "cube");

        ((TextView)findViewById(R.id.menu_home)).setText(getAppConfig().getMenuConfig().get_title(0));
        ((TextView)findViewById(R.id.menu_gemeinde)).setText(getAppConfig().getMenuConfig().get_title(1));
        ((TextView)findViewById(R.id.menu_wetter)).setText(getAppConfig().getMenuConfig().get_title(2));
        ((TextView)findViewById(R.id.menu_social)).setText(getAppConfig().getMenuConfig().get_title(3));
        ((TextView)findViewById(R.id.menu_laendlekicker)).setText(getAppConfig().getMenuConfig().get_title(4));

        menu_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_home);
            }
        });

        menu_gemeinde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_gemeinde);
            }
        });

        menu_social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_social);
            }
        });

        menu_wetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_wetter);
            }
        });

        menu_laendlekicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_laendlekicker);
            }
        });
    }

    /**
     * Copies the url and viewtype tags, the optional title and the design into the result Intent,
     * keyed by the same string resources, then finishes. A missing url or viewtype tag makes
     * toString throw on null.
     */
    private void selectItem(View view) {
        String view_url = view.getTag(R.string.menu_item_url_tag).toString();
        String view_viewtype = view.getTag(R.string.menu_item_viewtype_tag).toString();
        Object title = view.getTag(R.string.menu_item_title_tag);

        Intent i = new Intent();
        i.putExtra(getString(R.string.menu_item_url_tag), view_url);
        i.putExtra(getString(R.string.menu_item_viewtype_tag), view_viewtype);
        i.putExtra(getString(R.string.menu_item_design_tag), String.valueOf(design));
        if(title != null){
            String item_title = title.toString();
            i.putExtra(getString(R.string.menu_item_title_tag), item_title);
        }
        setResult(RESULT_OK, i);

        finish();
    }

    /**
     * Fetches the same menu onCreate uses and checks only its first entry; an empty menu makes
     * get(0) throw.
     */
    private boolean has_searchfield(){
        boolean result = false;
        ArrayList<MenuItem> menu_items = null;
        if(service != null) {
            menu_items = getAppConfig().getMenuConfig().getNonCubeMenu(service);
        } else {
            menu_items = getAppConfig().getMenuConfig().getCubeMenu(cube_position);
        }
        MenuItem menu_item = menu_items.get(0);
        if(menu_item.type.equals("searchfield")){
            result = true;
        }
        return result;
    }

    @Override
    public void set_actionbar(String subtitle, int design){
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setElevation(0);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.action_bar_menu, null);
        mCustomView.setBackgroundColor(getAppConfig().getBaseColor());

        ImageButton menu = (ImageButton) mCustomView.findViewById( R.id.navbar_menu);
        LinearLayout backImageButton = (LinearLayout) mCustomView.findViewById(R.id.navbar_menu_layout);
        ImageView userIcon = (ImageView) mCustomView.findViewById(R.id.navbar_userIcon);
        ImageView navbar_logInOut = (ImageView) mCustomView.findViewById(R.id.navbar_logInOut);
        ConstraintLayout  logInOut_layout = (ConstraintLayout) mCustomView.findViewById(R.id.logInOut_layout);
        // The icon shows the login state at the time the bar is built.
        setLogInOutImage(navbar_logInOut);
        TextView usernameTextView = (TextView) mCustomView.findViewById(R.id.navbar_username);
        // All four login controls follow one rule: when logged out they return the login item
        // through requestUsernameClick, and when logged in they open ActivityUser and leave this
        // menu open.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!userLoggedIn){
                    requestUsernameClick();
                } else {
                    Intent intent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(intent);
                }
            }
        });

        navbar_logInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!userLoggedIn){
                    requestUsernameClick();
                } else {
                    Intent intent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(intent);
                }
            }
        });

        usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!userLoggedIn){
                    requestUsernameClick();
                } else {
                    Intent intent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(intent);
                }
            }
        });

        logInOut_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!userLoggedIn){
                    requestUsernameClick();
                } else {
                    Intent intent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(intent);
                }
            }
        });

        usernameTextView.setText(getUserName());

        // Both close controls finish without setting a result.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMenu.this.finish();
            }
        });

        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMenu.this.finish();
            }
        });

        // A menu that starts with a search field shows the search icon on the close button.
        if(has_searchfield()) {
            menu.setImageResource(R.drawable.search_icon);
        }

        ArrayList<PagerItemConfig> PagerItems = getAppConfig().getNonCubePageConfig();
        for (int i = 0; i < PagerItems.size(); i++) {
            String name = PagerItems.get(i).getName();
            // todayreporter is treated as leserreporter, so either name, or mitmachen, shows the
            // reporter entry, which returns services/leserreporter.
            if (name.equals("todayreporter")) {
                name = "leserreporter";
            }
            if (name.equals("leserreporter") || name.equals("mitmachen")) {
                menu_leserreporter.setVisibility(View.VISIBLE);
                menu_leserreporter.setTag(R.string.menu_item_url_tag, "services/leserreporter");
                menu_leserreporter.setTag(R.string.menu_item_viewtype_tag, "nativeview");
                menu_leserreporter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(v);
                    }
                });
            }
            if (name.equals("einstellungen")) {
                menu_einstellungen.setTag(R.string.menu_item_url_tag, "services/settings");
                menu_einstellungen.setTag(R.string.menu_item_viewtype_tag, "nativeview");
                // Only designs 0 and 1 choose a settings icon; other values keep the layout's
                // image.
                if (design == 0) {
                    menu_einstellungen_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings));
                } else if (design == 1) {
                    menu_einstellungen_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings_1));
                }
                menu_einstellungen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(v);
                    }
                });
                getString(R.string.app_name).equals("Radio FM1");
            }
        }

        ViewGroup eeGroupNavMenu = (ViewGroup)mCustomView.findViewById(R.id.ee_wrapper_nav_menu);
        // With engagement on, the engine adds its currency view to the wrapper; otherwise the
        // wrapper stays in the layout but is hidden.
        if(getAppConfig().cfg().useEngagement()){
            // Coins
            EngagementEngine.getInstance().addCurrencyView(eeGroupNavMenu);
        }else{
            eeGroupNavMenu.setVisibility(View.INVISIBLE);
        }

        ab.setCustomView(mCustomView);
        Utils.removeActionbarMargin(mCustomView);
    }

    /**
     * Only makes one underline visible and never hides the others; here it is called once, from
     * onCreate.
     */
    public void setMenuItemSelected(int cube_position){
        View menuItem = getMenuUnderlineItemAtCubePos(cube_position);
        menuItem.setVisibility(View.VISIBLE);
    }

    private View getMenuUnderlineItemAtCubePos(int cube_position){
        View menuItem;
        // Positions 0 to 4 map to the home, gemeinde, wetter, social and laendlekicker underlines.
        // Any other position falls back to home.
        switch (cube_position) {
            case 0:
                menuItem = menu_home_underline;
                break;
            case 1:
                menuItem = menu_gemeinde_underline;
                break;
            case 2:
                menuItem = menu_wetter_underline;
                break;
            case 3:
                menuItem = menu_social_underline;
                break;
            case 4:
                menuItem = menu_laendlekicker_underline;
                break;
            default:
                menuItem = menu_home_underline;
        }
        return menuItem;
    }

    @Override
    public void navigateTo(String url_path, String url, String view_type, int design) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks the name, not the type, of the first item only, and removes it from the list it is
     * given.
     */
    private ArrayList<MenuItem> removeMenuLoginItem(ArrayList<MenuItem> menu_items){
        if(menu_items.get(0).name.equals("loginitem") ) {
            menu_items.remove(0);
        }
        return menu_items;
    }

    private ArrayList<MenuItem> overwriteColors(ArrayList<MenuItem> menu_items) {

        if(getResources().getBoolean(R.bool.override_colors)) {
            for(int i=0; i<menu_items.size(); i++){
                menu_items.get(i)
                        .setColor(colorIntToString(getResources().getColor(R.color.list_items_background)));
                menu_items.get(i)
                        .setFontColor(colorIntToString(getResources().getColor(R.color.list_title_font)));
            }
        }
        return menu_items;
    }

    /**
     * Replaces a menuheadline row with a titleitem copy at the same index. Example: [A, H, B]
     * becomes [A, H', H, B] after the insert, then [A, H', B] after the remove.
     */
    private ArrayList<MenuItem> makeHeadlines(ArrayList<MenuItem> menu_items){
        for (int i = 0; i < menu_items.size(); i++) {
            if(menu_items.get(i).type.equals("menuheadline")) {
                // The insert moves the original one place right; stepping i onto it lets the
                // remove drop it.
                menu_items.add(i, generateHeadlineMenuItem(menu_items.get(i)));
                i++;
                menu_items.remove(i);
            }
        }
        return menu_items;
    }

    /**
     * Logged in shows the stored nice name; otherwise the localized login label is shown.
     */
    private String getUserName(){

        if(User.isUserLoggedin(this)) {
            return User.getUserData(this).user_nice_name;
        } else {
            return getResources().getString(R.string.forum_login);
        }
    }

    /**
     * Wraps loginItem's fields in a detached View's tags, so login goes through selectItem like
     * any list row and returns services/login.
     */
    private void requestUsernameClick() {

        View listView = new View(this);
        listView.setTag(R.string.menu_item_url_tag, loginItem.url);
        listView.setTag(R.string.menu_item_viewtype_tag, loginItem.view_type);
        listView.setTag(R.string.menu_item_title_tag, loginItem.title);
        listView.setTag(R.string.menu_item_design_tag, Integer.toString(design));
        selectItem(listView);
    }

    private void setLogInOutImage(ImageView drawer){
        if(User.isUserLoggedin(this)) {
            drawer.setImageDrawable(getResources().getDrawable(R.drawable.menu_logout));
        } else {
            drawer.setImageDrawable(getResources().getDrawable(R.drawable.menu_login));
        }
    }
    /**
     * The login row has url services/login, empty color strings and loginItem_hm as its title map.
     */
    private void generateLoginMenuItem(){
        /* generating MenuItem for User at drawer_list */
        loginItem_hm.put("logoutTitle", "Logout %");
        loginItem_hm.put("loginTitle", "Login / Registrieren");
        loginItem = new MenuItem(" ", "loginitem", "loginitem", "services/login", "", "",
                                    "nativeview", false, null,
                                    null, loginItem_hm);
    }

    /**
     * With the remote override on, the headline uses the title fill and title font resource
     * colors; otherwise it keeps the item's colors. The url is carried over in both cases.
     */
    private MenuItem generateHeadlineMenuItem(MenuItem item){

        if(getRemoteBool("override_menu_colors")) {

            MenuItem headline = new MenuItem(item.title,
                    "titleitem",
                    "titleitem",
                    item.url,
                    colorIntToString(getResources().getColor(R.color.list_title_fill)),
                    colorIntToString(getResources().getColor(R.color.list_title_font)),
                    "nativeview",
                    false,
                    null,
                    null,
                    null);
            return headline;
        } else { //keeps the colors of the item
            return new MenuItem(item.title, "titleitem", "titleitem",
                    item.url, item.color, item.font_color, "nativeview", false, null, null, null );
        }
    }

    /**
     * Example: the opaque color 0xFF336699 becomes "#ff336699", the ARGB form that
     * Color.parseColor reads.
     */
    public String colorIntToString(int color) {
        return "#" + Integer.toHexString(color);
    }

    public void checkGPS(ArrayList<MenuItem> menu_items){
        //check if device has gps-chip, remove 'locate' if not
        hasGPS = Utils.hasGPSDevice(this);
        // Removes only the first locateitem, and only when Utils reports no GPS device; the list
        // is changed in place.
        if(!hasGPS){
            for(int i=0; i<menu_items.size(); i++){
                if(menu_items.get(i).type.equals("locateitem")){
                    menu_items.remove(i);
                    break;
                }
            }
        }
    }
}
