/*
 * Builds a settings screen from the app config page named "einstellungen", filling four containers
 * with switch rows: personal options, tracking options, push categories and embed-provider
 * consent. Push categories take two steps. build_page queues the config's "option" items other
 * than ivw and ga in push_items, and onCreate asks the server for the current notification states
 * when a push token is stored. apiResponseReceived then turns each queued item into a switch whose
 * state comes from the reply, so it relies on push_items being filled first. Provider switches
 * read and change the consent map of the shared UserObject uo and send it to the server after a
 * user tap.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.listeners.OnPushSettingChange;
import android.russmedia.com.newsportalapps_v3.listeners.SettingsOnCheckedChangeTracking;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormeto.engagement.EngagementEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettings extends RMActivity {
	private String TAG = "Settings";
	/**
	 * Config "option" entries other than ivw and ga, waiting for server states; build_page fills
	 * it, and apiResponseReceived and find_action_by_name read it.
	 */
	private ArrayList<JSONObject> push_items = new ArrayList<JSONObject>();
	/**
	 * The only two states change_category_switches acts on; any other string leaves every switch
	 * as it is.
	 */
	public static final String SWITCH_OFF = "OFF";
	public static final String SWITCH_ON = "ON";
	/**
	 * Set in build_page; the provider switch listeners read and mutate its consent map, so a null
	 * here makes those listeners do nothing.
	 */
	UserObject uo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		set_actionbar(null, 0);
		
		// Without a stored token the server is never asked, so no queued category ever becomes a
		// row.
		String push = SharedPreferencesCache.getString(this, "pushtoken", "");
		if (!push.equals("")) {
			ApiCommunicator.pushnotification_get(this, getString(R.string.setting_push_service),push);
		}
		
		ArrayList<PagerItemConfig> plc = getAppConfig().getNonCubePageConfig();
		if (plc != null) {

			// Each page config named "einstellungen" is built, so two such entries would add every
			// row twice.
			for (int i = 0, k = plc.size(); i < k; i++) {
				PagerItemConfig pic = plc.get(i);
				if (pic.getName().equals("einstellungen")) {
					JSONObject pageConfig = pic.getConfig();
					if (pageConfig.has("elements")) {
						// The row list sits one level deeper, in the "elements" array inside the
						// "elements" object.
						JSONObject elements = JsonParser.getJSONObject(pageConfig, "elements");
						JSONArray pageItems = JsonParser.getJSONArray(elements, "elements");
						if (pageItems != null && pageItems.length() > 0) {
							build_page(pageItems);
						}
					}
				}

			}
		}
	}

	private void build_page(JSONArray jitems) {
		
		String app_name = getString(R.string.app_name);
		// The story-mode switch needs both the remote flag and this exact app name.
		if (getRemoteBool("portrait_mode_is_available")&&app_name.equals("PORTAL.EXAMPLE")) {
			
			process_personal_settings_ui_item("Story-Modus", "dashboard_new");
			
		}
		
		if (PushWoosh.is_push_enabled(this)) {
			// push_items is only reset here, so with push disabled the field keeps its initial
			// empty list and items are still queued below.
			push_items = new ArrayList<JSONObject>();
			boolean global = PushWoosh.user_enabled_push(this);
			// The global switch uses the same string as label and key, and that label is what
			// process_push_category_ui_item matches to render it bold.
			process_push_category_ui_item(getString(R.string.setting_push_global), getString(R.string.setting_push_global), global);
		} 
		
		for (int i = 0; i < jitems.length(); i++) {
			try {

				JSONObject item = jitems.getJSONObject(i);
				String type = "";
				if (item.has("type")) {
					type = item.getString("type");
				}
				String name="";
				if (item.has("name")){
					name = item.getString("name");
				}
				
				// ivw and ga become tracking switches that default to on when nothing is stored,
				// other options are queued for push categories, and items of any other type are
				// ignored.
				if (type.equals("option") && name.equals("ivw")) {
					
					boolean istracking = SharedPreferencesCache.getBoolean(this, "TRACKIVW", true);
					SettingsOnCheckedChangeTracking soc = new SettingsOnCheckedChangeTracking(TrackingTask.TYPE_IVW, this);
					process_tracking_item(item,istracking,soc);
				} else if (type.equals("option") && name.equals("ga")) {
					
					boolean istracking = SharedPreferencesCache.getBoolean(this, "TRACKGA", true);
					SettingsOnCheckedChangeTracking soc = new SettingsOnCheckedChangeTracking(TrackingTask.TYPE_GA, this);
					process_tracking_item(item,istracking,soc);
				} else if (type.equals("option")){
					push_items.add(item);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (EngagementEngine.getInstance().getUserDate() != null&&EngagementEngine.getInstance().getUserDate().is_pushes_available()) {
			// The engagement row takes its label from the currency name and its key from a fixed
			// string resource, not from the config.
			process_push_category_ui_item(EngagementEngine.getInstance().getUserDate().get_currency_name(), getString(R.string.setting_push_tee), EngagementEngine.getInstance().getUserDate().is_pushes_enabled());
		}

		uo = User.getUserData(this);
		// The consent section appears only for a user with user_pur set and a provider list.
		if (uo != null && uo.user_pur && uo.embed_provider != null){
			findViewById(R.id.headline_pur_settings).setVisibility(View.VISIBLE);

			// "*" stands for all embed providers at once
			boolean isAllEnabled = User.allProvider(uo);
			process_user_settings_ui_item("Alle","*", isAllEnabled?1:0);

			for (EmbedProviderModel embedProvider:uo.embed_provider) {
				boolean isProviderEnabled = User.getProvider(uo, embedProvider.getKey());
				process_user_settings_ui_item(embedProvider.getName(), embedProvider.getKey(), isProviderEnabled?1:0);
			}
		}
	}

	/**
	 * Label and key stay null when the config lacks them, and the row is still added with those
	 * nulls.
	 */
	private void process_tracking_item(JSONObject item, boolean istracking, CompoundButton.OnCheckedChangeListener soc) {
		String label = null;
		String key = null;
		try {
			if (item.has("config")) {
				JSONObject config = item.getJSONObject("config");
				if(config.has("title")) {
					label = config.getString("title");
				}
			}
			if (item.has("name")) {
				key = item.getString("name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LinearLayout track = (LinearLayout)findViewById(R.id.settings_track);
		track.addView(get_switch_item(label,key,istracking,soc));
	}

	private View get_switch_item(String label, String key, boolean switch_state, CompoundButton.OnCheckedChangeListener listener) {
		// The row is inflated without a parent and only attached by the caller. The two keyed tags
		// let the listener read the setting's key and label back from the Switch.
		View i = LayoutInflater.from(getBaseContext()).inflate(R.layout.settings_switch, null);
		TextView tlabel = i.findViewById(R.id.setting_label);
		tlabel.setText(label);
		Switch sw = i.findViewById(R.id.setting_switch);
		sw.setChecked(switch_state);
		sw.setTag(R.string.setting_push_tag, key);
		sw.setTag(R.string.setting_push_tag_title, label);
		sw.setOnCheckedChangeListener(listener);
		return i;
	}

	private void process_push_category_json_item(JSONObject item, JSONObject remote_items) {
		String i_name =null;
		String i_ui_title = null;
		String i_action = null;
		try {
			if (item.has("name")) {
				i_name = item.getString("name");
			}

			if (item.has("config")) {
				JSONObject i_config = item.getJSONObject("config");
				if (i_config.has("title")) {
					i_ui_title = i_config.getString("title");
				}

				if (i_config.has("action")) {
					i_action = i_config.getString("action");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A row is created only when name, title and action are all present. The switch is on when
		// the server value for the action contains "1": "1" gives on, "0" gives off, and an action
		// missing from the reply also gives off.
		if (i_name != null && i_ui_title != null && i_action != null) {
			boolean ui_switch_state = false;
			if (remote_items.has(i_action)) {
				try {
					ui_switch_state = remote_items.getString(i_action).contains("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			process_push_category_ui_item(i_ui_title, i_name, ui_switch_state);
		}
	}

	/**
	 * Returns the action of the first queued item whose name matches, or null when none matches or
	 * that item has no config action.
	 */
	public String find_action_by_name(String name) {
		for (int i = 0,j =push_items.size();i<j;i++) {
			JSONObject item = push_items.get(i);
			if (item.has("config")) {
				try {
					JSONObject config = item.getJSONObject("config");
					String item_name = "";
					if (item.has("name")){
						item_name = item.getString("name");
					}
					if (name.equals(item_name)&&config.has("action")) {
						return config.getString("action");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	private void process_push_category_ui_item(String label, String pushName, boolean switch_state) {

		LinearLayout push = (LinearLayout)findViewById(R.id.settings_push);
		View i = LayoutInflater.from(getBaseContext()).inflate(R.layout.settings_switch, null);
		TextView tlabel = i.findViewById(R.id.setting_label);
		String stringGlobal = getString(R.string.setting_push_global);
		// Only the global row is bold. Every other row is indented through adjustPaddingLeft.
		if(label.equals(stringGlobal)){
			tlabel.setTypeface(null, Typeface.BOLD);
		} else {
			adjustPaddingLeft(tlabel);
		}

		tlabel.setText(label);
		Switch sw = i.findViewById(R.id.setting_switch);
		sw.setChecked(switch_state);
		sw.setTag(R.string.setting_push_tag, pushName);
		sw.setTag(R.string.setting_push_tag_title,label);
		sw.setOnCheckedChangeListener(new OnPushSettingChange(this));
		push.addView(i);
	}
	private void process_personal_settings_ui_item(String label, final String item_name) {

		LinearLayout push = (LinearLayout)findViewById(R.id.settings_per);
		View i = LayoutInflater.from(getBaseContext()).inflate(R.layout.settings_switch, null);
		TextView tlabel = i.findViewById(R.id.setting_label);
		String stringGlobal = getString(R.string.setting_push_global);
		if(label.equals(stringGlobal)){
			tlabel.setTypeface(null, Typeface.BOLD);
		} else {
			adjustPaddingLeft(tlabel);
		}

		tlabel.setText(label);
		Switch sw = i.findViewById(R.id.setting_switch);
		// The state is read from the stored boolean under item_name, default false, and the
		// listener writes each change back under the same key, for example "dashboard_new".
		sw.setChecked(SharedPreferencesCache.getBoolean(this, item_name, false));
		sw.setTag(R.string.setting_push_tag, item_name);
		sw.setTag(R.string.setting_push_tag_title,label);

		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				SharedPreferencesCache.putBoolean(ActivitySettings.this, item_name, isChecked, true);
			}
		});
		push.addView(i);
	}
	private void process_user_settings_ui_item(String label, final String item_name, int isActive) {

		final LinearLayout settings_push = (LinearLayout)findViewById(R.id.settings_pur);
		View i = LayoutInflater.from(getBaseContext()).inflate(R.layout.settings_switch, null);
		TextView tlabel = i.findViewById(R.id.setting_label);
		String stringGlobal = getString(R.string.setting_push_global);
		if(label.equals(stringGlobal)){
			tlabel.setTypeface(null, Typeface.BOLD);
		} else {
			adjustPaddingLeft(tlabel);
		}

		tlabel.setText(label);
		Switch sw = i.findViewById(R.id.setting_switch);
		sw.setChecked(isActive == 1);
		// The plain tag is what findViewWithTag matches, so the listeners can find each provider
		// switch by its key and the "*" switch by "*". The keyed tags play no part in that lookup.
		sw.setTag(item_name);
		sw.setTag(R.string.setting_push_tag, item_name);
		sw.setTag(R.string.setting_push_tag_title,label);

		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Changes are ignored unless the user has PUR and a consent map exists.
				if (uo != null && uo.user_pur && uo.user_pur_consent_int != null) {
					if ("*".equals(item_name)) {
						// isPressed tells a user tap from the setChecked calls these listeners
						// make on other switches. Those calls fire the other switches' listeners,
						// which then do nothing, so no update loop starts.
						if (button.isPressed()) {
							for (EmbedProviderModel embedProvider : uo.embed_provider) {
								Switch itemSetting = settings_push.findViewWithTag(embedProvider.getKey());
								itemSetting.setChecked(isChecked);
								uo.user_pur_consent_int.put(embedProvider.getKey(), isChecked ? 1 : 0);
								// The request sits inside the loop, so with three providers three
								// updates are sent, each with the map changed so far.
								ApiCommunicator.update_pur_settings(ActivitySettings.this, uo.user_pur_consent_int, uo.hash, uo.token);
							}
						}
					} else {
						if (button.isPressed()) {
							uo.user_pur_consent_int.put(item_name, isChecked ? 1 : 0);
							// Setting "*" to the result of allProvider re-checks it only when
							// every provider is now on; that call is not a tap, so it sends
							// nothing.
							Switch itemSetting = settings_push.findViewWithTag("*");
							itemSetting.setChecked(User.allProvider(uo));
							ApiCommunicator.update_pur_settings(ActivitySettings.this, uo.user_pur_consent_int, uo.hash, uo.token);
						}
					}
				}
			}
		});
		settings_push.addView(i);
	}
	public void enable_push_category(final String name, String action) {
		String push = SharedPreferencesCache.getString(this, "pushtoken", "");
		// Nothing is sent without a stored push token. With a logged-in user the login goes with
		// the request, otherwise the call without it is used.
		if (!push.equals("")) {
			final UserObject userData = User.getUserData(this);

			if (userData != null && userData.user_login != null) {
				ApiCommunicator.pushnotification_add(ActivitySettings.this, name, action, push, userData.user_login);
			} else {
				ApiCommunicator.pushnotification_add(ActivitySettings.this, name, action, push);
			}
		}
	}

	public void disable_push_category(String action) {
		String push = SharedPreferencesCache.getString(this, "pushtoken", "");
		// Uses the same token and login rules as enable_push_category, but disables the category
		// by its action.
		if (!push.equals("")) {
			final UserObject userData = User.getUserData(this);

			if (userData != null && userData.user_login != null) {
				ApiCommunicator.pushnotification_disable(ActivitySettings.this, action, push, userData.user_login);
			} else {
				ApiCommunicator.pushnotification_disable(ActivitySettings.this, action, push);
			}
		}
	}
	public void change_category_switches(String state) {
		// Sets every switch in the push container, the global one included. Children that are not
		// ConstraintLayout are skipped through the caught ClassCastException.
		LinearLayout push = (LinearLayout)findViewById(R.id.settings_push);

		for(int i =0,j = push.getChildCount();i<j;i++) {
			try {
				ConstraintLayout inner = (ConstraintLayout)push.getChildAt(i);
				Switch push_switches = inner.findViewById(R.id.setting_switch);
				if (state.equals(SWITCH_OFF)) {
					push_switches.setChecked(false);
				} else if (state.equals(SWITCH_ON)) {
					push_switches.setChecked(true);
				}
			} catch(ClassCastException e) {

			}
		}
	}
	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void navigateTo(String target, String ressort_screen_name, String prev_id, int uri_id) {

	}


	@Override
	public void apiResponseReceived(String result, int api_call_id) {
		switch (api_call_id) {
			// response to pushnotification_get
			case 20:
				try {
					// Expected shape: an object "notificationStates" holding "remotely-pushed",
					// which maps each action to a value string. Any parse failure is logged and no
					// category rows are added.
					JSONObject remote_items = new JSONObject(result);
					if (remote_items.has("notificationStates")) {
						JSONObject settings = remote_items.getJSONObject("notificationStates");
						if(settings.has("remotely-pushed")) {
							JSONObject options = settings.getJSONObject("remotely-pushed");
							for(int i =0,j = push_items.size();i<j;i++) {
								process_push_category_json_item(push_items.get(i), options);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

		}
	}
	public void adjustPaddingLeft(TextView textView) {
		// Adds 25 pixels to the existing left padding and keeps the other sides, so calling it
		// twice on one view indents it by 50.
		int paddingLeft = textView.getPaddingLeft()+25;
		int paddingTop = textView.getPaddingTop();
		int paddingRight = textView.getPaddingRight();
		int paddingBottom = textView.getPaddingBottom();

		textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	public void onBackPressed() {
		// The activity is finished before the default back handling runs.
		finish();
		super.onBackPressed();
	}
}
