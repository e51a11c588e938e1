/*
 * Base activity that shared screens extend, with loading of the app configuration, tracking setup,
 * navigation, deep-link handling and Firebase Remote Config reads. onCreate drives startup:
 * fetchAppConfig takes the page config from JsonCache or from a Volley request with tag 26, and
 * jsonReceived turns it into AppConfig, ad settings and tracking. The navigateTo overloads and
 * checkDeeplinkFromIntent send URLs, push payloads and app links to the matching activity or
 * browser. Subclasses supply getTag, navigateTo and apiResponseReceived. Several paths act
 * differently or cast to CubeActivity when getTag returns "CubeActivity".
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.GetGoogleAdIdTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.caching.AdCache;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ActivityMessage;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.AppConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ApplinkResult;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.EmailData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.TrackingSetup;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.Glimr;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import ch.apgsga.apgconnect.APGSDKManager;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.tormeto.engagement.EngagementEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
Activity with all basic Functions
 */
public abstract class RMActivity extends AppCompatActivity {

  /**
   * The NAVIGATION_TYPE values go into the navigation_types argument of the six-argument
   * navigateTo. Only NAVIGATION_TYPE_VIEWCLIENT turns on the tel: and mailto: handling.
   */
  public static final int NAVIGATION_TYPE_UNKNOWN = 0;
  public static final int NAVIGATION_TYPE_VIEWCLIENT = 1;
  /**
   * The ACTION_BAR values choose the layout in set_actionbar. Any value other than BACK or NONE
   * gets the plain action_bar_back layout.
   */
  public static final int ACTION_BAR_HOME = 0;
  public static final int ACTION_BAR_BACK = 1;
  public static final int ACTION_BAR_NONE = 2;
  private String TAG;
  private JsonCache jsonCache;
  /**
   * Empty until initRemoteConfig fills it, so getRemoteDefaults_length returns 0 before the first
   * remote-config call. The same map is handed to Firebase as its defaults.
   */
  HashMap<String, Object> remote_defaults = new HashMap<>();
  /**
   * Created on the first getJson call with a 10 MB disk cache and reused for all later requests of
   * this activity.
   */
  private RequestQueue queue;
  /**
   * Replaced each time jsonReceived handles a tag-26 config. getAppConfig builds it from the cache
   * only while it is still null.
   */
  private AppConfig appConfig;
  private ActivityMessage activityMessage;
  private Advertisement advertisement;
  private AdCache adCache;
  private RMLocationManager locationManager;
  private ProgressDialog progressDialog;
  /**
   * Private and not assigned in this class, so it keeps its default of 0 wherever
   * checkDeeplinkFromIntent and on_view_click pass it on.
   */
  private int design;
  private String googleAdId;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Stays null if the Glimr constructor throws in onCreate; getGlimrAdString then returns null.
   */
  private Glimr glimr;

  /**
   * Hook for subclasses; nothing in this class calls it.
   */
  public abstract void apiResponseReceived(String result, int requestTag);

  /**
   * Called from onCreate through fetchAppConfig, so it must work before subclass fields are set
   * up. The value "CubeActivity" switches on the cube-specific config handling and casts.
   */
  public abstract String getTag();

  /**
   * Routing hook for subclasses. checkDeeplinkFromIntent calls it with type "push" and
   * on_view_click calls it with a null type.
   */
  public abstract void navigateTo(String url, String type, String title, int design);

  /**
   * Looks in three places: the in-memory field, then the "googleAdId" preference, then a
   * background GetGoogleAdIdTask. The task's result is never awaited, so a call that reaches the
   * task always returns the fixed fallback id below.
   */
  public String getGoogleAdId() {
    if (googleAdId != null) {
      return googleAdId;
    } else {
      String id = SharedPreferencesCache.getString(this, "googleAdId", null);
      if (id != null) {
        return id;
      } else {
        // A RuntimeException while starting the task is swallowed, so this getter never throws.
        try {
          GetGoogleAdIdTask gid = new GetGoogleAdIdTask(this);
          gid.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RuntimeException e) {
          // ignored, the default id below is returned
        }
        return "00000000-0000-0000-0000-000000000000";
      }
    }
  }

  public void setGoogleAdId(String googleAdId) {
    this.googleAdId = googleAdId;
  }

  /**
   * Must be called with this activity as the lifecycle owner, as onCreate does, so the observer
   * stops with the activity. Each event carries a type and a JSON string.
   */
  public void initObservers() {
    EventModel viewModel = ViewModelProviders.of(this).get(EventModel.class);

    viewModel.getRequest().observe(this, data -> {
      int eventType = data.getEventType();
      JSONObject json = JsonParser.JSONObject(data.getEventData());

      // Only events of type 2 lead to a tracking call; every other type is dropped without any
      // effect.
      if (eventType == 2) {
        track_view(json);
      }
    });
  }

  public Advertisement getAdvertisement() {
    return advertisement;
  }

  public void setAdvertisement(Advertisement advertisement) {
    this.advertisement = advertisement;
  }

  /**
   * Created lazily so activities that never ask for location never build a manager.
   */
  public RMLocationManager getLocationManager() {
    if (locationManager == null)
      locationManager = new RMLocationManager(this);
    return locationManager;
  }

  /**
   * If no config has been loaded yet, it is rebuilt from the cached page config. That cached
   * object is null when nothing has been stored, and it is passed to AppConfig as it is.
   */
  public AppConfig getAppConfig() {
    if (appConfig == null) {
      JSONObject configObj = getAppconfigFromCache();
      appConfig = new AppConfig(this, configObj);
    }
    return appConfig;
  }

  public AdCache getAdCache() {
    if (adCache == null)
      adCache = new AdCache();
    return adCache;
  }

  public JsonCache getJsonCache() {
    if (jsonCache == null) {
      jsonCache = new JsonCache(this);
    }
    return jsonCache;
  }

  /**
   * Each call builds a new dialog and overwrites the field. A dialog still showing is no longer
   * referenced and cannot be dismissed through hideProgressDialog. The dialog is not cancelable,
   * so callers must pair this with hideProgressDialog.
   */
  public void showProgressDialog(String mesg) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    if (mesg != null) {
      progressDialog.setMessage(mesg);
    }
    progressDialog.show();
  }

  /**
   * Clearing the field makes repeated calls harmless.
   */
  public void hideProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Click handler that set_actionbar attaches to the navbar back button; the view argument is only
   * there to fit the click-listener signature.
   */
  public void onNavBarBackClick(View view) {
    onBackPressed();
  }

  public void requestLocation(LocationResult result) {
    getLocationManager().getLocation(this, result);
  }

  /**
   * Opens the gallery by id. The JSON overload below carries the whole gallery payload instead,
   * under the "json" key.
   */
  public void openGalleryLink(String galleryid, int pageNr, int design, boolean showAds) {
    Intent intent = new Intent(this, ActivityGallery.class);
    Bundle bundle = new Bundle();
    bundle.putString("galleryid", galleryid);
    bundle.putInt("page_nr", pageNr);
    bundle.putInt("design", design);
    bundle.putBoolean("showAds", showAds);
    intent.putExtras(bundle);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  public void openGalleryLink(JSONObject json, int pageNr, int design, boolean showAds) {
    Intent intent = new Intent(this, ActivityGallery.class);
    Bundle bundle = new Bundle();
    // A JSONObject cannot go into a Bundle directly, so it travels as its string form. json must
    // not be null.
    bundle.putString("json", json.toString());
    bundle.putInt("page_nr", pageNr);
    bundle.putInt("design", design);
    bundle.putBoolean("showAds", showAds);
    intent.putExtras(bundle);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  public void openArticle(String id, int design, ArticleDetail articleDetail) {
    Intent intent = new Intent(this, ActivityArticleDetail.class);
    intent.putExtra("id", id);
    intent.putExtra("design", design);
    // The detail object travels as a string from Utils.serialize; with null the article screen
    // gets only the id.
    if (articleDetail != null)
      intent.putExtra("articleDetail", Utils.serialize(articleDetail));
    startActivity(intent);
  }

  public void openInappBrowser(String url, int design, boolean directExit) {
    Intent intent = new Intent(this, ActivityExtWebview.class);
    Bundle bundle = new Bundle();
    bundle.putString("urlToLoad", url);
    bundle.putInt("design", design);
    bundle.putBoolean("directExit", directExit);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Same as the three-argument version, but it also passes bannerText. navigateTo uses it for
   * links outside the app domain that carry a button text.
   */
  public void openInappBrowser(String url, int design, boolean directExit, String bannerText) {
    Intent intent = new Intent(this, ActivityExtWebview.class);
    Bundle bundle = new Bundle();
    bundle.putString("urlToLoad", url);
    bundle.putInt("design", design);
    bundle.putString("bannerText", bannerText);
    bundle.putBoolean("directExit", directExit);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * The URL takes priority over the markup. With both null, no popup opens. The result comes back
   * to onActivityResult under ActivityPopup.POPUP_REQUEST.
   */
  public void showPopup(String url, String html) {
    Bundle bundle = new Bundle();
    if (url != null)
      bundle.putString("urlToLoad", url);
    else if (html != null)
      bundle.putString("markup", html);
    else
      return;
    Intent intent = new Intent(this, ActivityPopup.class);
    intent.putExtras(bundle);
    startActivityForResult(intent, ActivityPopup.POPUP_REQUEST);
  }

  public void openExternalBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // A fixed browser package is tried first. If it is not installed, the
    // ActivityNotFoundException branch clears the package so the system picks any handler. A
    // second failure is only logged.
    intent.setPackage("com.android.chrome");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      intent.setPackage(null);
      try {
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void openCategory(String url, int data) {
    Intent intent = new Intent(this, ActivityCategory.class);
    intent.putExtra("category_url", url);
    intent.putExtra("design", data);
    startActivity(intent);
  }

  /**
   * Only a response that parses to a non-null JSONObject reaches jsonReceived, marked as a
   * finished network call so it gets cached. Errors are only logged, so the caller receives no
   * callback when a request fails.
   */
  public void getJson(String url, final int tag) {
    if (queue == null)
      queue = setUpQueue(10);

    StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        JSONObject json = JsonParser.JSONObject(response);
        if (json != null)
          jsonReceived(json, tag, true);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.i("VolleyError", error.toString());
      }
    });

    // Every attempt waits 10000 ms. The backoff multiplier of 1.0 keeps the timeout from growing,
    // so each retry also waits 10 s.
    int timeoutMs = 10000;
    request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

    queue.add(request);
  }

  private RequestQueue setUpQueue(int cacheSizeMb) {
    // The size is given in megabytes and turned into bytes; for example, 10 becomes 10 * 1024 *
    // 1024 = 10,485,760 bytes.
    Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024 * cacheSizeMb);
    Network network = new BasicNetwork(new HurlStack());
    RequestQueue queue = new RequestQueue(cache, network);
    // A RequestQueue dispatches nothing until it has been started.
    queue.start();
    return queue;
  }

  /**
   * Only tag 26, the page config, is handled; other tags are ignored. finished_networkcall is
   * false when the JSON comes from the cache, so cached data is not written back again.
   */
  public void jsonReceived(JSONObject json, int requestTag, boolean finished_networkcall) {
    if (requestTag == 26) {
      if (finished_networkcall)
        getJsonCache().putJsonObject(getString(R.string.pageconfig), json, 0);

      // appConfig must be replaced before getAppConfig and TrackingSetup.init run. Both of them
      // read the new config.
      appConfig = new AppConfig(this, json);

      if (getAppConfig().cfg().trackAymo()) {
        APGSDKManager.setup(getString(R.string.aymo_token), getApplication());
      }
      TrackingSetup.init(this);

      // Ad settings come from the nested "config" object; without it the current advertisement
      // stays as it was.
      JSONObject config = JsonParser.getJSONObject(json, "config");
      if (config != null) {
        Advertisement ad = JsonParser.processAppConfig(this, config);
        setAdvertisement(ad);
      }

      // The cast holds only because a subclass returning "CubeActivity" from getTag is a
      // CubeActivity. Any other class returning that tag would throw ClassCastException here.
      if ("CubeActivity".equals(getTag())) {
        ((CubeActivity) this).init_data_received(appConfig.getCubePageConfig());
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // For coarse location, requestLocation(null) runs whether or not the permission was granted.
    // For fine location it runs only on a grant. Both drop the cached "weatherdata" entry once the
    // user has answered, and other request codes are ignored.
    switch (requestCode) {
      case RMPermission.PERMISSION_COARSE_LOCATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted
          requestLocation(null);
        } else {
          // permission denied
          requestLocation(null);
        }
        getJsonCache().removeObject("weatherdata");
        break;
      case RMPermission.PERMISSION_FINE_LOCATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          requestLocation(null);
        }
        getJsonCache().removeObject("weatherdata");
        break;
    }
  }

  public void set_actionbar(String title, int navigation_type) {
    ActionBar bar = getSupportActionBar();
    // Activities without a support action bar are left alone.
    if (bar == null)
      return;

    bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    int layout_res = 0;
    if (navigation_type == ACTION_BAR_NONE)
      layout_res = R.layout.action_bar_back_2;
    else if (navigation_type == ACTION_BAR_BACK)
      layout_res = R.layout.action_bar_back_1;
    else
      layout_res = R.layout.action_bar_back;

    View actionview = LayoutInflater.from(this).inflate(layout_res, null);
    // The NONE layout keeps its own background; the other layouts take the app's base color.
    if (navigation_type != ACTION_BAR_NONE)
      actionview.setBackgroundColor(getAppConfig().getBaseColor());

    ImageButton backButton = (ImageButton) actionview.findViewById(R.id.navbar_back);
    if (backButton != null)
      backButton.setOnClickListener(this::onNavBarBackClick);

    // The title, engagement wrapper and custom view are applied only when the inflated layout has
    // a navbar_back_text view.
    TextView backTextView = (TextView) actionview.findViewById(R.id.navbar_back_text);
    if (backTextView != null) {
      // With redesign_titles on, a view with id app_title in the activity's own layout receives
      // the title instead of the action bar text.
      if (getAppConfig().cfg().redesign_titles()) {
        TextView title2 = (TextView) findViewById(R.id.app_title);
        if (title2 != null)
          backTextView = title2;
      }
      if (backTextView != null) {
        if (title != null) {
          backTextView.setText(title);
          backTextView.setVisibility(View.VISIBLE);
        } else {
          backTextView.setVisibility(View.GONE);
        }
      }
      // With engagement on, the wrapper receives the currency view. Otherwise it is made
      // INVISIBLE, which hides it but keeps its space in the layout.
      if (getAppConfig().cfg().useEngagement()) {
        ViewGroup eeWrapper = actionview.findViewById(R.id.ee_wrapper_nav_back);
        EngagementEngine.getInstance().addCurrencyView(eeWrapper);
      } else {
        ViewGroup eeWrapper = actionview.findViewById(R.id.ee_wrapper_nav_back);
        eeWrapper.setVisibility(View.INVISIBLE);
      }

      // The margin is removed only after the view has been attached to the bar.
      bar.setCustomView(actionview);
      Utils.removeActionbarMargin(actionview);
    }
  }

  public void set_no_actionbar() {
    ActionBar bar = getSupportActionBar();
    bar.hide();
  }

  public void trackEngagementChallenge(View v, EngagementEngine.CHALLENGE_EVENT eventname) {
    if (getAppConfig().cfg().useEngagement()) {
      // The challenge is identified by the view's id. navigateTo therefore builds a throwaway View
      // with a fixed id to fire one.
      int eventID = v.getId();

      EngagementEngine.getInstance().fireChallenge(eventID);
    }
  }


  /**
   * Returns the data of article and service links for the caller to open. All other link types are
   * handled here, and null is returned. Clearing the data and the push extra means a second call
   * on the same intent finds nothing to handle.
   */
  public String checkDeeplinkFromIntent() {
    Intent intent = getIntent();

    if (intent != null) {
      Uri data = intent.getData();

      // check if we have a push notification
      if (data == null) {
        // A push notification arrives as a "pushUrl" extra rather than as the intent's data URI.
        data = getDataFromPush(intent);
        if (data != null) {
          // handle this like a regular url
          intent.removeExtra("pushUrl");
          navigateTo(data.toString(), "push", null, design);
          return null;
        }
      }

      if (data != null) {
        ApplinkResult result = new ApplinkResult(data, this, getString(R.string.url_base));
        // The data URI is cleared before branching, so the link is used up even when its branch
        // does nothing.
        intent.setData(null);

        if (result.getType() == ApplinkResult.TYPE_ARTICLE) {
          return result.getData();
        } else if (result.getType() == ApplinkResult.TYPE_SERVICE) {
          return result.getData();
        } else if (result.getType() == ApplinkResult.TYPE_LOGIN) {
          // The login screen opens only for a user who is not logged in; for a logged-in user the
          // link does nothing.
          if (!User.isUserLoggedin(this)) {
            Intent intentst = new Intent(this, ActivityLogin.class);
            intentst.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentst);
          }
        } else if (result.getType() == ApplinkResult.TYPE_VERIFY) {
          Intent intenttv = new Intent(this, ActivityLogin.class);
          intenttv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          intenttv.putExtra("verifyToken", result.getData());
          startActivity(intenttv);
        } else if (result.getType() == ApplinkResult.TYPE_RESET) {
          Intent intenttv2 = new Intent(this, ActivityUser.class);
          intenttv2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          intenttv2.putExtra("resetToken", result.getData());
          startActivity(intenttv2);
        } else if (result.getType() == ApplinkResult.TYPE_VIDEO) {
          // Video links are ignored unless this activity is a CubeActivity.
          if (this instanceof CubeActivity) {
            CubeActivity cubeActivity = (CubeActivity) this;
            cubeActivity.navigate_to_cubepage(result.getData(), "services/video");
          }
        } else if (result.getType() == ApplinkResult.DIRECT_PURCHASE) {
          // This branch casts without checking, so it requires this activity to be a CubeActivity.
          CubeActivity cubeActivity = (CubeActivity) this;
          cubeActivity.handleDirectPurchase(result.getData());
        } else if (result.getType() == ApplinkResult.TYPE_EXCLUDE_FIX) {
          // Unlike openExternalBrowser, this path uses resolveActivity to check before starting.
          // It tries the fixed browser package, then any handler, and does nothing when neither
          // resolves.
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getData()));
          intent.setPackage("com.android.chrome");
          if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
          } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getData()));
            if (intent.resolveActivity(getPackageManager()) != null)
              startActivity(intent);
          }
        } else if (result.getType() == ApplinkResult.TYPE_VALIDATE_WEBVIEW) {
          Intent intentsw = new Intent(this, ActivitySimplifiedWebView.class);
          intentsw.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          intentsw.putExtra("url", result.getData());
          startActivity(intentsw);
        } else if (result.getType() == ApplinkResult.TYPE_ABO_FIX) {
          openExternalBrowser(Uri.parse(result.getData()).toString());
        } else {
          // Every type not handled above goes to ApplinkResult itself.
          result.handleApplinkresult(this);
        }
      }
    }
    return null;
  }

  private Uri getDataFromPush(Intent intent) {
    Uri data = null;
    if (intent.hasExtra("pushUrl")) {
      data = Uri.parse(intent.getExtras().getString("pushUrl"));
    }
    return data;
  }

  /**
   * The task runs on the thread-pool executor, so it does not queue behind other AsyncTasks on the
   * serial executor. The "" argument only fills the varargs parameter.
   */
  public void track_view(JSONObject track_data) {
    TrackingTask trackingTask = new TrackingTask(track_data, this);
    trackingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
  }

  public void navigateTo(String url, String nav_type, String buttontext, int design,
                         CubeActivity cubeActivity, int navigation_types) {

    if (navigation_types == NAVIGATION_TYPE_VIEWCLIENT) {
      if (url.startsWith("tel:")) {
        Utils.dialNumber(this, url);
        return;
      } else if (url.startsWith("mailto:")) {
        EmailData emaildData = Utils.getEmailData(url);
        Utils.applyApplicationEmailSendLogic(emaildData, this);
        Utils.sendEmail(emaildData, this.getString(R.string.common_text_email_send), this);
        return;
      }
    }

    if (nav_type == null) {
      if (url.startsWith(getString(R.string.url_native_article))) {
        String articleid = Utils.getAfterLastSlash(url);
        openArticle(articleid, design, cubeActivity != null ? cubeActivity.getArticleDetail(articleid) : null);
      } else if (url.contains("article/")) {
        // Without a cubeActivity, an "article/" URL is not opened at all.
        if (cubeActivity != null) {
          String articleid = UtilsArticleDetailKt.GetArticleIDFromRegexMapping(url, cubeActivity);
          if (articleid != null) {
            openArticle(articleid, design, cubeActivity.getArticleDetail(articleid));
          }
        }
      } else if (url.contains("category/")) {
        nav_type = "listview";
      } else if (url.startsWith("http://") || url.startsWith("https://")) {
        nav_type = "webview";
      } else if (url.contains("services/")) {
        nav_type = "nativeview";
      }
    }

    // Handle page configs
    if (cubeActivity != null) {
      // This reads the appConfig field rather than getAppConfig, so the lookup is skipped while no
      // config has been loaded.
      if (nav_type != null && appConfig != null) {
        if (nav_type.equals("listview") || nav_type.equals("webview") || nav_type.equals("nativeview")) {
          int cube_pos = appConfig.findCubePage(url);
          // findCubePage returns -1 for URLs that are not cube pages. A match only switches the
          // pager and ends navigation.
          if (cube_pos != -1) {
            cubeActivity.showCubePos(cube_pos);
            return;
          }
        }
      }
      if (nav_type != null && url.startsWith("https://api")) {
        if (cubeActivity.mPager != null && cubeActivity.mAdapter != null && cubeActivity.fragmentList != null) {
          // The pager position goes through getRealPosition to get the index into fragmentList.
          int p = cubeActivity.mPager.getCurrentItem();
          p = cubeActivity.mAdapter.getRealPosition(p);
          RMFragment frag = cubeActivity.fragmentList.get(p);
          RMFragment.Page pageType = frag.getPageType();
          // Hyperlocal and weather pages cache new ServiceParams built from the URL's "township"
          // parameter and reload in place. Hyperlocal also fires the hyperlocal_change engagement
          // challenge. Any other page type opens the URL as a category.
          if (pageType == RMFragment.Page.Hyperlocal) {
            String township = Utils.getUrlParam(url, "township");
            ServiceParams serviceParams = new ServiceParams(UtilsService.ServiceType.HYPERLOCAL, township, null, true, false);
            UtilsService.setServiceParamsCached(this, serviceParams);
            View v = new View(this);
            v.setId(R.id.hyperlocal_change);
            trackEngagementChallenge(v, EngagementEngine.CHALLENGE_EVENT.SELECT);
            frag.reloadFragment(url);
          } else if (pageType == RMFragment.Page.Weather) {
            String township = Utils.getUrlParam(url, "township");
            ServiceParams serviceParams = new ServiceParams(UtilsService.ServiceType.WEATHER, township, null, true, false);
            UtilsService.setServiceParamsCached(this, serviceParams);
            frag.reloadFragment(url);
          } else {
            openCategory(url, design);
          }
        }
      }
      if (nav_type != null && nav_type.equals("cube")) {
        // For type "cube" the URL is a pager position in decimal form. A non-numeric value makes
        // parseInt throw NumberFormatException.
        cubeActivity.showCubePos(Integer.parseInt(url));
      }
      if (nav_type != null && nav_type.equals("push")) {
        if (url.startsWith("/services/weather")) {
          // A weather push that arrives before the cube page config exists is stored in
          // native_service_pushurl. Once the config exists, it navigates straight to the cube
          // page.
          if (getAppConfig().getCubePageConfig() == null)
            cubeActivity.native_service_pushurl = "services/weather";
          else
            cubeActivity.navigate_to_cubepage(url, "services/weather");
        } else if (url.startsWith("http")) {
          openInappBrowser(url, design, false);
        } else {
          ApplinkResult result = new ApplinkResult(Uri.parse(url), this, getAppConfig().getBaseUrl());
          result.handleApplinkresult(this);
        }
      }
    }

    if (nav_type != null && nav_type.equals("webview")) {
      // Links inside the app domain open as native articles when the regex mapping finds an id. If
      // not, ApplinkResult takes them when it can, and otherwise the in-app browser opens them.
      // Outside links use the in-app browser with a banner when buttontext is given, and the
      // external browser otherwise.
      if (getAppConfig().urlIsWithinDomain(url)) {
        String articleid = UtilsArticleDetailKt.GetArticleIDFromRegexMapping(url, this);
        if (articleid != null) {
          ArticleDetail articleDetail = null;
          if (cubeActivity != null)
            articleDetail = cubeActivity.getArticleDetail(articleid);
          openArticle(articleid, design, articleDetail);
        } else {
          ApplinkResult result = new ApplinkResult(Uri.parse(url), this, getAppConfig().getBaseUrl());
          if (result.canHandleApplink()) {
            result.handleApplinkresult(this);
          } else {
            openInappBrowser(url, design, false);
          }
        }
      } else if (buttontext != null) {
        openInappBrowser(url, design, false, buttontext);
      } else {
        openExternalBrowser(url);
      }
    }

    if (nav_type != null && (nav_type.equals("nativeview") || nav_type.equals("listview"))) {
      // URLs must match exactly, except the login prefix. Any unmatched URL does nothing.
      if (url.equals("services/leserreporter"))
        startActivity(new Intent(this, ActivityLeserreporter.class));
      else if (url.equals("services/settings"))
        startActivity(new Intent(this, ActivitySettings.class));
      else if (url.equals("services/notdienste") || url.equals("services/spritpreise") ||
        url.equals("services/verkehr")) {
        Intent intent = new Intent(this, ActivityService.class);
        // The service type comes from the URL with "services/" removed, so "services/verkehr"
        // gives fromUrl("verkehr").
        intent.putExtra("serviceType", UtilsService.ServiceType.fromUrl(url.replace("services/", "")));
        startActivity(intent);
      } else if (url.equals("services/girls"))
        startActivity(new Intent(this, ActivityGirls.class));
      else if (url.startsWith("services/login")) {
        // This acts as a toggle: a logged-in user is logged out, and anyone else is sent to the
        // login screen.
        if (User.isUserLoggedin(this))
          User.logout(this);
        else
          startActivity(new Intent(this, ActivityLogin.class));
      } else if (url.equals("services/charts")) {
        Intent intent = new Intent(this, ActivityService.class);
        intent.putExtra("serviceType", UtilsService.ServiceType.fromUrl(url.replace("services/", "")));
        startActivity(intent);
      }
    }
  }

  public void flushAdCache() {
    getAdCache().flush();
  }

  public void on_view_click(View v) {
    // The tag must be a String or the cast throws. For example, "url:services/settings" calls
    // navigateTo("services/settings", null, null, design).
    String tag = (String) v.getTag();
    if (tag != null && tag.contains("url:"))
      navigateTo(tag.replace("url:", ""), null, null, design);
  }

  public void changeStatusbarColor(int cube_pos_id) {
    // Set and change status bar color
    Window window = getWindow();
    // The translucent flag has to be cleared and the system-bar-background flag set before
    // setStatusBarColor has any visible effect.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // The color comes from the "statusbarColor" entry of the page's config and is read through the
    // appConfig field, which must already be set. Without an entry the bar keeps its current
    // color. An unparsable string makes Color.parseColor throw.
    String color = JsonParser.getString(appConfig.getCubePageConfig(cube_pos_id) != null
      ? appConfig.getCubePageConfig(cube_pos_id).getConfig() : null, "statusbarColor");
    if (color != null)
      window.setStatusBarColor(Color.parseColor(color));
  }

  public boolean isPositionEnabled() {
    // True only once the location manager holds a latitude and longitude.
    return (getLocationManager().get_lat_lon() != null);
  }

  /**
   * Sets a flag stored in preferences that hasDataChanged consumes.
   */
  public void setDataChanged() {
    SharedPreferencesCache.putBoolean(this, "dataChanged", true);
  }

  /**
   * Reads the flag and resets it, so only the first call after setDataChanged returns true.
   */
  public boolean hasDataChanged(){
    boolean res = SharedPreferencesCache.getBoolean(this, "dataChanged", false);
    SharedPreferencesCache.putBoolean(this, "dataChanged", false);
    return res;
  }

  public String getGlimrAdString() {
    if (glimr != null) {
       return glimr.getAdString();
    }

    return null;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /* we need a process id to know if this activity execute in a current (new) running process */
    if (savedInstanceState != null) {
      // onSaveInstanceState stores the process id. A different id means the saved state comes from
      // a process that has since died. In that case the whole app is restarted through
      // ProcessPhoenix, and the rest of setup is skipped.
      int pid = savedInstanceState.getInt("pid", -1);
      if (pid != -1 && pid != android.os.Process.myPid()) {
        /* this activity did run in a previous process */
        ProcessPhoenix.triggerRebirth(this);
        return;
      }
    }

    this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    // fetchAppConfig must run before TrackingSetup.init and the getAppConfig check below. Both
    // read the config that it sets.
    fetchAppConfig();
    initObservers();

    TrackingSetup.init(this);

    // A failing Glimr constructor is only logged, so startup goes on without it.
    try {
      glimr = new Glimr(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (getAppConfig().cfg().trackAymo()) {
      APGSDKManager.setup(getString(R.string.aymo_token), getApplication());
    }
  }

  public void initRemoteConfig() {
    // The null check makes this safe to call from every remote getter; the settings and defaults
    // are applied only once per activity.
    if (mFirebaseRemoteConfig == null) {
      Log.i("FA_Remote_Fetch: ", "Initializing remote config");
      mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
        .build();
      mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

      remote_defaults.put("vol_android_emergency_url", "");
      remote_defaults.put("override_menu_colors", getResources().getBoolean(R.bool.override_colors));
      remote_defaults.put("widget_girls_enabled", getResources().getBoolean(R.bool.widget_girls_enabled));
      remote_defaults.put("inapp_review_dialog", getResources().getBoolean(R.bool.inapp_review_dialog));
      remote_defaults.put("update_flexible_prompt_every", getResources().getInteger(R.integer.show_update_screen_every));
      remote_defaults.put("show_review_popup_later", 21);
      remote_defaults.put("vplus_offer_identifier", "at.volnews.v_plus_monthly_regular");
      remote_defaults.put("vplus_screen_initial", 2);
      remote_defaults.put("vplus_screen_frequency", 25);
      remote_defaults.put("vplus_screen_enabled", false);
      remote_defaults.put("fallback_site", "");
      remote_defaults.put("fallback_site_test", "");
      remote_defaults.put("portrait_mode_is_available", true);
      remote_defaults.put("navigationbar_display_aniversary_logo", false);
      remote_defaults.put("external_paywall_android_enabled", false);
      remote_defaults.put("navigationbar_tee_button_background_color_hex", "#FFFFFF");
      remote_defaults.put("show_review_popup", getResources().getBoolean(R.bool.show_review_popup));
      remote_defaults.put("article_forum_enabled_for_anonymous_users", getResources().getBoolean(R.bool.article_forum_enabled_for_anonymous_users));

      // These defaults are what the getters return for keys that have no fetched and activated
      // value.
      mFirebaseRemoteConfig.setDefaultsAsync(remote_defaults);
    }
  }

  /**
   * Fills the map first, so callers always get the populated defaults.
   */
  public HashMap<String, Object> getRemote_defaults() {
    initRemoteConfig();
    return remote_defaults;
  }

  /**
   * Does not initialize, so it returns 0 until some other remote call has run initRemoteConfig.
   */
  public int getRemoteDefaults_length() {
    return remote_defaults.size();
  }

  public void setRemoteDefaultsSettings(HashMap<String, Boolean> main) {
    // Does anything only when the "forceRemoteConfig" debug flag is set. A default counts as
    // boolean when its text contains "true" or "false". For example, if "vplus_screen_enabled" is
    // stored locally as true, main gets "rc:vplus_screen_enabled-ra" = true. b is only logged.
    if (SharedPreferencesCache.getBoolean(getApplicationContext(), "forceRemoteConfig", false)) {
      for (Map.Entry<String, Object> entry : getRemote_defaults().entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();

        // only add if remote defaults are boolean
        if (value.toString().contains("true") || value.toString().contains("false")) {
          Boolean b = Boolean.valueOf(value.toString());
          Boolean loc = SharedPreferencesCache.getBoolean(getApplicationContext(), key, false);

          // the locally stored value is reported under the key "rc:<key>-ra"
          main.put("rc:" + key + "-ra", loc);

          Log.i("FA_Debug_create", "Key: " + key + " with bool: " + b);
        }
      }
    }
  }

  public Boolean getRemoteBool(String key) {
    Log.i("FA_Remote_Fetch: ", "getRemoteBool fetching key: " + key);
    // With the debug override on, the local preference wins and Firebase is not queried.
    if (SharedPreferencesCache.getBoolean(getApplicationContext(), "forceRemoteConfig", false)) {
      Log.i("FA_Remote_Fetch: ", "Remote Config OVERRIDE by Debug Console");
      return SharedPreferencesCache.getBoolean(getApplicationContext(), key, false);
    }
    String variant = getString(R.string.app_name);

    initRemoteConfig();

    // Only when the app_name resource equals this one variant name does a fetch start, with a 7200
    // s (two-hour) cache expiry. The fetch is not awaited. The return value is whatever is active
    // now, and fetched values show up only in later calls.
    if (variant.equals("VOL.AT")) {
      long cacheExpiration = 7200; // seconds
      mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
          if (task.isSuccessful()) {
            mFirebaseRemoteConfig.activate();
            Log.i("FA_Remote_Fetch: ", "getRemoteBool Fetch successful: " + mFirebaseRemoteConfig.getString(key));
          }
        }
      });
    }
    return mFirebaseRemoteConfig.getBoolean(key);
  }

  /**
   * Unlike getRemoteBool, this has no debug override.
   */
  public Integer getRemoteInt(String key) {
    Log.i("FA_Remote_Fetch: ", "getRemoteInt fetching key: " + key);

    String variant = getString(R.string.app_name);

    initRemoteConfig();

    if (variant.equals("VOL.AT")) {
      long cacheExpiration = 7200; // seconds
      mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
          if (task.isSuccessful()) {
            mFirebaseRemoteConfig.activate();
            Log.i("FA_Remote_Fetch: ", "getRemoteInt Fetch successfull");
            Log.i("FA_Remote_Fetch: ", "Fetched: " + mFirebaseRemoteConfig.getString(key));
          }
        }
      });
    }
    // The value is parsed as decimal, so "25" gives 25, while non-numeric text makes
    // Integer.valueOf throw NumberFormatException.
    if (mFirebaseRemoteConfig.getString(key) != null)
      return Integer.valueOf((mFirebaseRemoteConfig.getString(key)));
    else
      return null;
  }

  /**
   * Same fetch-and-return pattern as getRemoteInt, returning the active string without parsing it.
   */
  public String getRemoteString(String key) {
    Log.i("FA_Remote_Fetch: ", "getRemoteString fetching key: " + key);

    String variant = getString(R.string.app_name);

    initRemoteConfig();

    if (variant.equals("VOL.AT")) {
      long cacheExpiration = 7200; // seconds
      mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
          if (task.isSuccessful()) {
            mFirebaseRemoteConfig.activate();
            Log.i("FA_Remote_Fetch: ", "getRemoteString Fetch successfull");
            Log.i("FA_Remote_Fetch: ", "Fetched: " + mFirebaseRemoteConfig.getString(key));
          }
        }
      });
    }
    if (mFirebaseRemoteConfig.getString(key) != null)
      return mFirebaseRemoteConfig.getString(key);
    else
      return null;
  }

  /**
   * Cube activities first load the cached config, which may be null, and then always refresh from
   * the network. Other activities use the cache without a network call, and they request the
   * config only when nothing is cached. The URL is versioned, and the "devApiActive" flag decides
   * which API it points to.
   */
  private void fetchAppConfig() {
    String tag = getTag();

    String app_config_url = Utils.get_versioned_url(this, getString(R.string.cfg_url), SharedPreferencesCache.getBoolean(this, "devApiActive", false));

    if ("CubeActivity".equals(tag)) {
      JSONObject obj = getJsonCache().getJsonObject(getString(R.string.pageconfig));
      appConfig = new AppConfig(this, obj);

      getJson(app_config_url, 26);
    } else {
      JSONObject obj = getAppconfigFromCache();
      if (obj != null) {
        jsonReceived(obj, 26, false);
      } else {
        appConfig = new AppConfig(this, null);
        getJson(app_config_url, 26);
      }
    }
  }

  private JSONObject getAppconfigFromCache() {
    return getJsonCache().getJsonObject(getString(R.string.pageconfig));
  }

  /**
   * The message is serialized to a string inside a nested Bundle stored under "ActivityMessage";
   * getActivityMessage reads the same layout.
   */
  public void addActivityMessage(Intent intent, ActivityMessage.MESSAGE_TYPE type, String message) {
    ActivityMessage msg = new ActivityMessage(type, message);
    String s = Utils.serialize(msg);
    Bundle extras = new Bundle();
    extras.putString("ActivityMessage", s);
    intent.putExtra("ActivityMessage", extras);
  }

  /**
   * Read once from the starting intent and kept in the field. Later changes to the intent are not
   * seen.
   */
  public ActivityMessage getActivityMessage() {
    if (activityMessage == null) {
      Intent intent = getIntent();
      Bundle extras = intent.getBundleExtra("ActivityMessage");
      if (extras != null) {
        activityMessage = (ActivityMessage) Utils.deSerialize(extras.getString("ActivityMessage"));
      }
    }
    return activityMessage;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void showUserMessage(View view, String usermessage, boolean dismiss) {
    // dismiss selects an indefinite snackbar with a dismiss action. Without it, the snackbar shows
    // for the long duration and closes by itself. Long messages wrap to at most five lines.
    Snackbar snackbar = Snackbar.make(view, usermessage, dismiss ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
    TextView mTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
    mTextView.setMaxLines(5);
    Utils.setSnackbarTextColor(snackbar, R.color.black);
    Utils.setSnackbarBackgroundColor(this, snackbar, R.color.rm_theme_color);
    if (dismiss)
      Utils.setSnackbarDismissAction(snackbar);
    snackbar.show();
  }

  /**
   * Synchronized so two concurrent callers cannot both create a tracker for the same id. Only
   * APP_TRACKER is ever created, so any other id returns null. Local dispatch runs every 3
   * seconds.
   */
  public synchronized Tracker getTracker(TrackingTask.TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analytics.setLocalDispatchPeriod(3);

      if (trackerId == TrackingTask.TrackerName.APP_TRACKER) {
        Tracker tracker = analytics.newTracker(getAppConfig().getTrackingGaId(this));
        mTrackers.put(trackerId, tracker);
      }
    }
    return mTrackers.get(trackerId);
  }

  private HashMap<TrackingTask.TrackerName, Tracker> mTrackers = new HashMap<TrackingTask.TrackerName, Tracker>();

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Gives onCreate the means to detect restoration into a new process.
    outState.putInt("pid", android.os.Process.myPid());
  }

  public void hideKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Find the currently focused view, so we can grab the correct window token from it.
    View view = getCurrentFocus();
    // If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      // When no view has focus, a fresh View stands in, and its window token is passed to
      // hideSoftInputFromWindow.
      view = new View(this);
    }
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
}
