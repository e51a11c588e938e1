/*
 * Renders a list of tweet JSON objects into a LinearLayout, inflating one row per tweet. set_view
 * stores the view and its context and, if tweets were given, calls display_tweets. Each row shows
 * the author, a handle with relative time, and the text with its URLs removed. Tapping the content
 * runs RedirectTask on the first link. Tapping the header opens the author's profile through an
 * ACTION_VIEW intent.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.RedirectTask;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTwitter extends ListObject {

	/**
	 * view and ctx stay null until set_view runs; display_tweets and the click handlers read them,
	 * so set_view must come first.
	 */
	private JSONArray tweets_list = null;
	private View view = null;
	private Context ctx = null;
	
	public ListTwitter(JSONArray twitter_feed) {
		tweets_list = twitter_feed;
	}
	
	public void set_view(View v) {
		view = v;
		ctx = v.getContext();
		
		if( tweets_list != null ) {
			display_tweets();
		}
	}
	
	/**
	 * Adds a new row for every tweet on each call, so a second call adds the same rows again
	 * instead of replacing them.
	 */
	public void display_tweets() {
		LinearLayout twitter_wrapper = (LinearLayout)view.findViewById(R.id.twitter_wrapper);
		LayoutInflater infl = LayoutInflater.from(view.getContext());
		
		int c = tweets_list.length();
		for( int i = 0;i < c;i++) {
			try {
				// A JSONException anywhere in the body of this try skips the rest of that tweet,
				// including addView, so a tweet that cannot be read produces no row.
				JSONObject tweet = tweets_list.getJSONObject(i);
				
				RelativeLayout item_wrapper = (RelativeLayout)infl.inflate(R.layout.pl_twitter,null);
				TextView tv_user = (TextView)item_wrapper.findViewById(R.id.twitter_user);
				TextView tv_post_info = (TextView)item_wrapper.findViewById(R.id.twitter_post_info);
				TextView tv_post_txt = (TextView)item_wrapper.findViewById(R.id.twitter_post_txt);
				TextView tv_post_link = (TextView)item_wrapper.findViewById(R.id.twitter_post_link);
				LinearLayout post_content = (LinearLayout)item_wrapper.findViewById(R.id.twitter_content_wrapper);
				RelativeLayout top_wrapper = (RelativeLayout)item_wrapper.findViewById(R.id.twitter_top_wrapper);
				
				// now fill the different views
				String link = null;
				JSONArray links = null;
				
				// Only the first entry in entities.urls supplies the shown link, but remove_links
				// strips every listed URL from the text.
				if( tweet.has("text")){
					if( tweet.has("entities") ) {
						JSONObject entities = tweet.getJSONObject("entities");
						if( entities.has("urls")) {
							links = entities.getJSONArray("urls");
							int l = links.length();
							if( l > 0 ) {
								JSONObject first_url = links.getJSONObject(0);
								if( first_url.has("url")) {
									link = first_url.getString("url");
								}
							}
						}
					}
					
					String text = tweet.getString("text");
					
					// Without a link the text is shown unchanged and the content gets no click
					// listener.
					if( link != null && links != null ) {
						text = remove_links(text,links);
						
						tv_post_txt.setText(text);
						tv_post_link.setText(link);
						
						// The listener gets post_content as v, and process_content_click looks up
						// the link TextView inside that view.
						post_content.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								process_content_click(v);
							}
						});
						
					} else {
						tv_post_txt.setText(text);
					}
				}
				
				if( tweet.has("user")) {
					JSONObject user = tweet.getJSONObject("user");
					String name = null; 
					String screenname = null;
					
					if( user.has("name")) {
						name = user.getString("name");
					}
					if( user.has("screen_name")) {
						screenname = user.getString("screen_name");
					}
					
					// Stays empty when created_at is missing, so the info line then ends after the
					// bullet.
					String time_diff = "";
					if( tweet.has("created_at") ) {
						String date_str = tweet.getString("created_at");				
						// The pattern matches "+0000" as literal text, so only dates given in UTC
						// with that exact offset match it.
						SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd kk:mm:ss +0000 y",Locale.ENGLISH);
						time_diff = Utils.get_time_diff_string(date_str, df, 2);
					}
					
					// String concatenation writes "null" when screen_name is missing, for example
					// "@null • 5m".
					String info = "@"+screenname+" • "+time_diff;
					tv_user.setText(name);
					tv_post_info.setText(info);
					// Copied into a final local so the anonymous listener below can capture it.
					final String screen_name_val = screenname;
					
					top_wrapper.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							process_user_click(screen_name_val);
						}
					});
				}
				
				twitter_wrapper.addView(item_wrapper);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Runs RedirectTask on the thread pool with the link text as its only argument. This needs ctx
	 * to be an RMActivity, or the cast throws ClassCastException.
	 */
	private void process_content_click(View v) {
		TextView tv_link = (TextView)v.findViewById(R.id.twitter_post_link);
		if( tv_link != null ) {
			String[] tv_link_txt_arr = {tv_link.getText().toString()};
			new RedirectTask((RMActivity)ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,tv_link_txt_arr);
		}
	}
	private void process_user_click(String screen_name) {
		if( screen_name != null ) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+screen_name));
			ctx.startActivity(intent);
		}
	}
	
	private String remove_links(String text,JSONArray links) {
		String result = text;
		int c = links.length();
		for( int i = 0;i < c;i++) {
			try {
				JSONObject link = links.getJSONObject(i);
				if( link.has("url")) {
					String link_text = link.getString("url");
					result = result.replace(link_text,"");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int getListType() {
		return List_Type_Twitter;
	}
	
	
}
