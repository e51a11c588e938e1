/*
 * Runs the account screen: the user header and points, the settings and help tiles, the
 * change-password and logout dialogs, and V+ Premium sharing. onCreate reads the stored user's
 * hash and token and, when both exist, asks ApiCommunicator for the sharing status.
 * apiResponseReceived handles replies by integer token and rebuilds the sharing tile in one of
 * three states: non-premium, host with invites and guests, or guest of a host. Adapter callbacks
 * start delete or resend requests, and successful deletes or new invites request a fresh status so
 * the list is rebuilt from server data. resentEmailHolder carries the affected email from a
 * callback to its result dialog.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import SharedStorage.SharedStorageManager;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.adapters.InvitationAdapter;
import android.russmedia.com.newsportalapps_v3.customviews.CircleTextView;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.models.InvitationItemClass;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeto.engagement.EngagementEngine;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both adapter listener types: setupRecyclerView passes this activity into each new
 * InvitationAdapter, so delete and resend taps on a tile come back to onItemDeleted and
 * onInviteResent.
 */
public class ActivityUser extends RMActivity implements InvitationAdapter.OnItemDeletedListener,InvitationAdapter.OnInviteResentListener {
    private String TAG = "User";
    private Button activityUserBtnLogout, activityUserBtnReset, activityUserBtnConfirm, activityUserBtnTee, activityUserBtnSubs;
    private TextView activityUserTvUser, activityUserTvUserMail;
    private CircleTextView activityUserFirstLetter;
    private EditText activityUserEtNewPassword, activityUserEtNewPasswordConfirm, activityUserEtOldPassword;
    /**
     * Taken from the launching Intent's "resetToken" extra. When it is non-null, onCreate opens
     * the reset layout, and checkForm sends it with resetPassword whenever the old-password field
     * is not visible.
     */
    private String resetToken;
    private TextView pointsAmount, sendInviteButton, invalidEmail, shareDisabled, shareDesc;
    private LinearLayout loader;
    /**
     * Holds the blocking progress dialog that showLoader creates after a password change is
     * submitted. apiResponseReceived calls dismissLoader on every reply, which tolerates this
     * being null or already hidden.
     */
    private AlertDialog loaderDialog;
    private InvitationAdapter invitationAdapter;
    /**
     * Copied from the stored user data in onCreate, together with userHash. Every sharing request
     * sends both, and each refresh path falls back to setupNonPremium when either is missing.
     */
    private String userToken;
    private String userHash;
    private RecyclerView invitesList;
    private EditText inviteEmail;
    private ConstraintLayout wrapper, changePassword, changeProfile, faq, logoutTile,emailButtonCC,customerSupport,abo;
    private ArrayList<InvitationItemClass> dataList = new ArrayList<>();
    /**
     * Email of the tile last deleted or resent, kept so the result dialogs can name the person.
     * onItemDeleted only overwrites it when the tile's email is not the string "null", so it can
     * still hold an earlier tile's email or be null.
     */
    private String resentEmailHolder;
    private TextView shareTileTitle;

    private final int currentInvites = 2;
    private final int maxNumInvites = 3;

    private Integer CHECK_STATUS = 98431;

    /**
     * Acting user's id, set only by a successful sharing-status reply. onItemDeleted needs it to
     * delete a guest or a host relation; while it is null, those taps fall through to a plain
     * invite deletion.
     */
    private String userID;


    @Override
    public String getTag() {
        return TAG;
    }


    /**
     * Dispatches each reply by its token. 35 and 36 re-enable the password tile and then close the
     * screen. 3612 rebuilds the sharing tile from the status. 3613, 3614, 3615, 3616 and 3617
     * report an invite send, invite deletion, resend, guest deletion and host-relation removal,
     * each with its own success and failure dialog. A null result maps each known token to its
     * failure handling; any other token with a null result shows the generic error dialog.
     */
    @Override
    public void apiResponseReceived(String result, int token) {
        Log.d("apiResponseReceived", "Got: " + result + " " + token);
        // Closed first so the loader never outlives the reply, whichever branch below returns
        // early or throws into a catch.
        dismissLoader();
        String str = null;
        String errorStr = null;

        if (result != null) {
            // For the password tokens, the reply may carry additional_data.sso with a
            // user_success_text and a user_error_text. The code digs down to it step by step, so
            // any missing level simply skips the rest.
            if (token == 36 || token == 35) {
                changePassword.setEnabled(true);
                try {
                    JSONObject root = new JSONObject(result);
                    // The wrapper is optional: without a "response" key, the top-level object is
                    // searched directly for additional_data.
                    if (root.has("response")) {
                        root = root.getJSONObject("response");
                        Log.d("sso_response", "Got: " + root);
                    }
                    if (root.has("additional_data")) {
                        JSONObject addData = root.getJSONObject("additional_data");
                        Log.d("add_data", "Got: " + addData);

                        if (addData.has("sso")) {
                            JSONObject sso = addData.getJSONObject("sso");
                            Log.d("sso_received", "Got: " + sso);

                            // The success text is only remembered here. It is shown as a Toast at
                            // the end of the method, and only if no error text caused an early
                            // return.
                            if (sso.has("user_success_text")) {
                                str = sso.getString("user_success_text");
                                Log.d("user_success_text", "Got: " + str);
                            }
                            // An error text wins over success. It is shown as a message, and the
                            // return skips the Toast and finish() at the end, leaving the user on
                            // this screen to try again.
                            if (token != 7 && sso.has("user_error_text")) {
                                errorStr = sso.getString("user_error_text");
                                Log.d("error_string", "Got: " + errorStr);
                                // Passing the server text through Html.fromHtml and toString turns
                                // its tags and entities into plain characters before it is shown.
                                showUserMessage(findViewById(R.id.contentWrapper), Html.fromHtml(errorStr).toString(), true);
                                return;
                            }
                        }
                    }
                } catch (JSONException ex) {
                }
            } else if (token == 3612) {
                // Check of the V+ sharing status
                try {
                    // Getting the root JSON object to get the result
                    JSONObject rootJson = new JSONObject(result);
                    // Each field below is read through JsonParser, and a missing value that is
                    // then dereferenced, such as a null resultCode, raises a NullPointerException.
                    // The catch at the end of this branch turns that into the status-error dialog.
                    String resultCode = JsonParser.getString(rootJson, "result");

                    // Only a "success" result changes the screen. Any other result word leaves the
                    // sharing tile as it was and shows no dialog.
                    if (resultCode.equals("success")) {
                        // Getting the acting user to store its user id
                        JSONObject actingUser = JsonParser.getJSONObject(new JSONObject(result), "acting_user");
                        Log.d("responseActingUser", "Got: " + actingUser);
                        String actingUserID = JsonParser.getString(actingUser, "user_id");
                        Log.d("responseActingUserID", "Got: " + actingUserID);
                        // Kept for later guest and host deletions in onItemDeleted, which pass it
                        // along with the tile's id.
                        this.userID = actingUserID;

                        //Getting the sharing status json object so we can then get the individual components
                        JSONObject sharingStatus = JsonParser.getJSONObject(new JSONObject(result), "sharing_status");
                        Log.d("responseNew", "Got: " + sharingStatus);

                        // These flags are compared as strings: the subscription flag must read
                        // exactly "true" and invites_left exactly "0" to match. A missing value
                        // counts as not matching.
                        String hasVPremium;
                        String invitesLeft;
                        String maxGuestCount;
                        //Getting the hosts
                        JSONArray hosts = JsonParser.getJSONArray(sharingStatus, "hosts");
                        // Decision table: a non-empty hosts array makes this user a guest and
                        // shows the host list. Otherwise an eligible subscription shows the host
                        // view with invites and guests, and anything else shows the non-premium
                        // tile. A null hosts array and an empty one lead to the same outcomes.
                        Log.d("hostsAccess", "Got:" + hosts);
                        //Getting the hasEligibleSubscription
                        hasVPremium = JsonParser.getString(sharingStatus, "has_eligible_subscription");
                        Log.d("hasVPremium", "Got: " + hasVPremium);
                        //Getting the invites left
                        invitesLeft = JsonParser.getString(sharingStatus, "invites_left");
                        Log.d("invitesLeft", "Got: " + invitesLeft);
                        //Getting the max amount of guests
                        maxGuestCount = JsonParser.getString(sharingStatus, "max_guest_count");
                        Log.d("maxGuestCount", "Got: " + maxGuestCount);

                        //Getting the list of invites
                        JSONArray invitesList = JsonParser.getJSONArray(sharingStatus, "invites");
                        Log.d("invitesList", "Got: " + invitesList);

                        //Getting the list of guests
                        JSONArray guestsList = JsonParser.getJSONArray(sharingStatus, "guests");
                        Log.d("guestsList", "Got: " + guestsList);

                        //Calling setup state depending on the situation
                        if (hosts != null) {
                            Log.d("HostsListNotNull", "Called");
                            if (hosts.length() > 0) {
                                // A guest of a host gets no invite field, so its container is
                                // hidden before the host list is drawn.
                                emailButtonCC.setVisibility(View.GONE);
                                setupAsGuestPremium(hosts);
                            } else {
                                Log.d("whatBranchisCalled", "HostListLengthZero");
                                if (Objects.equals(hasVPremium, "true")) {
                                    Log.d("whatBranchisCalled", "HostListLengthZeroHasPremium");
                                    // With invites_left equal to "0", the invite field container
                                    // is hidden but the list is still shown. Any other value,
                                    // including a missing one, makes the container visible.
                                    if (Objects.equals(invitesLeft, "0")) {
                                        Log.d("whatBranchisCalled", "HostListLengthZeroHasPremiumNoInvitesLeft");
                                        emailButtonCC.setVisibility(View.GONE);
                                        // Accepted guests are appended after the pending invites
                                        // so a single list shows both. createDataListForRV tells
                                        // the two apart by which fields each entry carries.
                                        if (guestsList != null && guestsList.length() > 0) {
                                            setupVPremium(mergeJsonArrays(invitesList, guestsList));
                                        } else {
                                            setupVPremium(invitesList);
                                        }
                                    } else {
                                        emailButtonCC.setVisibility(View.VISIBLE);
                                        Log.d("whatBranchisCalled", "PremiumMoreInvitesLeft");
                                        if (guestsList != null && guestsList.length() > 0) {
                                            setupVPremium(mergeJsonArrays(invitesList, guestsList));
                                            Log.d("whatBranchisCalled", "PremiumMoreInvitesLeftGuestListNotEmpty");
                                        } else {
                                            setupVPremium(invitesList);
                                            Log.d("whatBranchisCalled", "PremiumMoreInvitesLeftGuestListEmpty");
                                        }
                                    }
                                } else {
                                    // Without an eligible subscription, the empty list and the
                                    // gray disabled send button of the non-premium view are shown.
                                    setupNonPremium();
                                }
                            }
                        } else {
                            Log.d("HostsListNull", "Called");
                            if (Objects.equals(hasVPremium, "true")){
                                if (Objects.equals(invitesLeft, "0")) {
                                    emailButtonCC.setVisibility(View.GONE);
                                    if (guestsList != null && guestsList.length() > 0) {
                                        setupVPremium(mergeJsonArrays(invitesList, guestsList));
                                    } else {
                                        setupVPremium(invitesList);
                                    }
                                } else {
                                    emailButtonCC.setVisibility(View.VISIBLE);
                                    if (guestsList != null && guestsList.length() > 0) {
                                        setupVPremium(mergeJsonArrays(invitesList, guestsList));
                                    } else {
                                        setupVPremium(invitesList);
                                    }
                                }


                            }else{
                                setupNonPremium();
                            }

                        }


                    }

                } catch (JSONException | NullPointerException e) {
                    // Any parse failure in the status branch, including NullPointerException from
                    // absent fields, ends in the status-error dialog instead of a crash.
                    Log.e("CheckVPlusUser", "Got " + e);
                    showDialogUnexpectedErrorCheckVPlus();
                }
            } else if (token == 3613) {
                // Sending of an invite

                try {
                    JSONObject rootJson = new JSONObject(result);
                    Log.d("originalresponse",rootJson.toString());

                    JSONObject sharingStatus = JsonParser.getJSONObject(new JSONObject(result), "sharing_status");
                    Log.d("responseSharingStatus", "Got: " + sharingStatus);

                    String resultCode = JsonParser.getString(rootJson, "result");
                    Log.d("responseResult", "Got: " + resultCode);

                    // The email named in the dialog is whatever the invite field holds when the
                    // reply arrives.
                    String invitee = inviteEmail.getText().toString();

                    // Only "stored" counts as a sent invite. On success the invalid-email note is
                    // hidden and the status is requested again, so the new invite appears as a
                    // tile.
                    if (Objects.equals(resultCode, "stored")) {
                        showDialogInviteSuccess(invitee);

                        if(invalidEmail.getVisibility() ==View.VISIBLE) {
                            invalidEmail.setVisibility(View.GONE);
                        }

                        // Without both credentials no status request can be made, so the tile
                        // drops to the non-premium view.
                        if(userHash != null && userToken != null) {
                            ApiCommunicator.checkVPlusAvailable(this, userHash, userToken);
                        }else{
                            setupNonPremium();
                        }

                    } else {
                        // The failure dialog's OK and cancel handlers re-enable the send button
                        // that setupSendButton disabled before sending.
                        showDialogInviteFail();
                        return;
                    }

                } catch (JSONException | NullPointerException e) {
                    Log.e("CheckVPlusUser", "Got " + e);
                    showDialogInviteFail();
                }

            } else if (token == 3614) {
                // Deletion of an invite

                try {
                    JSONObject rootJson = new JSONObject(result);
                    Log.d("originalresponse",rootJson.toString());

                    JSONObject sharingStatus = JsonParser.getJSONObject(new JSONObject(result), "sharing_status");
                    Log.d("responseNew", "Got: " + sharingStatus);

                    String resultCode = JsonParser.getString(rootJson, "result");
                    Log.d("responseResult", "Got: " + resultCode);

                    // For deletions the success word is "destroyed". The status refresh that
                    // follows rebuilds the list without the removed tile.
                    if (Objects.equals(resultCode, "destroyed")) {
                        showDeleteInviteDialogSuccess();
                        if(userHash != null && userToken != null) {
                            ApiCommunicator.checkVPlusAvailable(this, userHash, userToken);
                        }else{
                            setupNonPremium();
                        }

                        if(invalidEmail.getVisibility() ==View.VISIBLE) {
                            invalidEmail.setVisibility(View.GONE);
                        }

                    } else {
                        showDeleteInviteFail();
                        return;
                    }

                } catch (JSONException | NullPointerException e) {
                    Log.e("CheckVPlusUser", "Got " + e);
                    showDeleteInviteFail();
                }

            } else if (token == 3615) {
                // Resending of an invite

                try {
                    JSONObject rootJson = new JSONObject(result);
                    Log.d("originalresponse",rootJson.toString());

                    JSONObject sharingStatus = JsonParser.getJSONObject(new JSONObject(result), "sharing_status");
                    Log.d("responseSharingStatus", "Got: " + sharingStatus);

                    String resultCode = JsonParser.getString(rootJson, "result");
                    Log.d("responseResult", "Got: " + resultCode);

                    // A resend does not change the invite list, so unlike the other success paths
                    // no status refresh is requested here.
                    if (Objects.equals(resultCode, "sent")) {
                        showResendDialogSuccess();
                        if(invalidEmail.getVisibility() ==View.VISIBLE) {
                            invalidEmail.setVisibility(View.GONE);
                        }
                    } else {
                        showResendDialogFail();
                    }

                } catch (JSONException | NullPointerException e) {
                    Log.e("ResendVPlusUser", "Got " + e);
                    showResendDialogFail();
                }

            }

            else if (token == 3616) {
                // Deletion of a guest

                try {
                    JSONObject rootJson = new JSONObject(result);
                    Log.d("originalresponse",rootJson.toString());

                    JSONObject sharingStatus = JsonParser.getJSONObject(new JSONObject(result), "sharing_status");
                    Log.d("responseSharingStatus", "Got: " + sharingStatus);

                    String resultCode = JsonParser.getString(rootJson, "result");
                    Log.d("responseResult", "Got: " + resultCode);

                    // Uses the same "destroyed" check and refresh as invite deletion, but with a
                    // guest-specific success dialog that names resentEmailHolder.
                    if (Objects.equals(resultCode, "destroyed")) {
                        showDeleteGuestDialogSuccess();
                        if(userHash != null && userToken != null) {
                            ApiCommunicator.checkVPlusAvailable(this, userHash, userToken);
                        }else{
                            setupNonPremium();
                        }

                        if(invalidEmail.getVisibility() ==View.VISIBLE) {
                            invalidEmail.setVisibility(View.GONE);
                        }

                    } else {
                        showDeleteGuestAccessFail();
                    }

                } catch (JSONException | NullPointerException e) {
                    Log.e("ResendVPlusUser", "Got " + e);
                    showDeleteGuestAccessFail();
                }

            }

            else if (token == 3617) {
                // Deletion of the relationship to a host

                try {
                    JSONObject rootJson = new JSONObject(result);
                    Log.d("originalresponse",rootJson.toString());

                    JSONObject sharingStatus = JsonParser.getJSONObject(new JSONObject(result), "sharing_status");
                    Log.d("responseSharingStatus", "Got: " + sharingStatus);

                    String resultCode = JsonParser.getString(rootJson, "result");
                    Log.d("responseResult", "Got: " + resultCode);

                    if (Objects.equals(resultCode, "destroyed")) {
                        // Once the link to a host is removed, this user is no longer a guest, so
                        // the invite field container is shown before the refresh decides the new
                        // state.
                        if(emailButtonCC.getVisibility() == View.GONE) {
                            emailButtonCC.setVisibility(View.VISIBLE);
                        }
                        showDeleteHostRelationSuccess();
                        if(userHash != null && userToken != null) {
                            ApiCommunicator.checkVPlusAvailable(this, userHash, userToken);
                        }else{
                            setupNonPremium();
                        }

                        if(invalidEmail.getVisibility() ==View.VISIBLE) {
                            invalidEmail.setVisibility(View.GONE);
                        }

                    } else {
                        showDeleteHostRelationFail();
                    }

                } catch (JSONException | NullPointerException e) {
                    Log.e("CheckVPlusUser", "Got " + e);
                    showDeleteHostRelationFail();
                }

            }

        } else {
            // A null result means no reply body. Each sharing token shows its own failure dialog,
            // while the password tokens only re-enable the password tile before the finish step
            // below.
            if (token == 36 || token == 35) {
                changePassword.setEnabled(true);
            } else if (token == 3612) {
                showDialogUnexpectedErrorCheckVPlus();
            } else if (token == 3613) {
                showDialogInviteFail();
            }else if (token == 3614) {
                showDeleteInviteFail();
            }
            else if (token == 3615) {
                showResendDialogFail();
            }
            else if (token == 3616) {
                showDeleteGuestAccessFail();
            }
            else if (token == 3617) {
                showDeleteHostRelationFail();
            }
            else {
                showDialogUnexpectedError();
            }
        }
        // Reached for 35 and 36 after a parse without an error text, after a parse failure, and
        // after a null result. The optional success Toast is shown first, then the activity
        // finishes.
        if ((token == 35 || token == 36)) {

            if (str != null) {
                Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            }
            this.finish();
        }
    }

    /**
     * Every result dialog in this class inflates invite_sent_dialog and fills its title and text
     * views. Here the message names resentEmailHolder, which onItemDeleted set from the host
     * tile's email.
     */
    private void showDeleteHostRelationSuccess(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView email = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);

        String titleString = "Gemeinsames Abonnement erfolgreich entfernt";
        // HtmlCompat.fromHtml renders the part inside <b> in bold, so the host's email stands out
        // in the sentence.
        String messageString = "Sie erhalten keinen V+ Premium-Zugriff mehr von<b>"+" "+resentEmailHolder+"</b>";

        title.setText(titleString);
        email.setText(HtmlCompat.fromHtml(messageString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog panel. The same step appears in each dialog below.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Error dialog for a failed, null or unparsable host-relation reply. OK only dismisses it, and
     * the list is left as it was.
     */
    private void showDeleteHostRelationFail(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView email = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Zugang nicht weiter teilen";
        String messageString = "Beim Beenden des Zugangs ist ein Fehler aufgetreten. Bitte versuche es später erneut.";
        title.setText(titleString);
        email.setText(HtmlCompat.fromHtml(messageString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds one tile per host: the email from the host's meta object, the status "host",
     * external_id as the id, and the string "null" as the fourth field. Hosts whose parsing throws
     * NullPointerException are logged and skipped. If none survive, the non-premium view is shown
     * instead of an empty guest list.
     */
    private void setupAsGuestPremium(JSONArray hostsList){

        ArrayList<InvitationItemClass> hostsRelationList = new ArrayList<>();
        for (int i = 0;i<hostsList.length(); i++){
            try{
                JSONObject currentHost = JsonParser.getJSONObject(hostsList,i);
                String currentExternalID = JsonParser.getString(currentHost,"external_id");
                Log.d("externalID","Got: "+currentExternalID);
                JSONObject currentHostMeta = JsonParser.getJSONObject(currentHost,"meta");
                Log.d("currentHostMeta","Got: "+currentHostMeta);
                String currentHostEmail = JsonParser.getString(currentHostMeta,"email");
                Log.d("currentHostEmail","Got: "+currentHostEmail);
                // The literal "host" status is what onItemDeleted checks to send a host-relation
                // deletion instead of an invite or guest deletion.
                hostsRelationList.add(new InvitationItemClass(currentHostEmail,"host", currentExternalID,"null" ));
            }catch (NullPointerException e){
                Log.e("ErrorParsingJson",e.toString());
            }
        }

        if(!hostsRelationList.isEmpty()) {

            setupRecyclerView(hostsRelationList);
            shareTileTitle.setText("V+ Premium-Zugang wird mit dir geteilt");
            // Guests see the host list under the guest title, with no sharing description.
            shareDesc.setVisibility(View.GONE);
        }else{
            setupNonPremium();
        }

    }

    /**
     * Replaces the action bar with a custom back bar chosen by style, and styles other than 2 get
     * the configured base colour. With redesign_titles, the activity's app_title view receives the
     * title when it exists; a null title hides the chosen view. Without engagement, the
     * ee_wrapper_nav_back group is made invisible. If the inflated bar has no navbar_back_text
     * view, nothing is attached.
     */
    @Override
    public void set_actionbar(String title, int style) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Example: style 2 picks action_bar_back_2 and style 1 picks action_bar_back_1, while 0,
        // as onCreate passes, picks action_bar_back.
        View view = (inflater.inflate( (style==2) ? R.layout.action_bar_back_2 : ((style==1) ? R.layout.action_bar_back_1 : R.layout.action_bar_back), null));

        if (style != 2) {
            view.setBackgroundColor(getAppConfig().getBaseColor());
        }

        ImageButton button = (ImageButton) view.findViewById(R.id.navbar_back);
        if (button != null) {
            button.setOnClickListener(this::onNavBarBackClick);
        }

        TextView title_view = (TextView) view.findViewById(R.id.navbar_back_text);
        if (title_view != null) {
            // The title may be moved to a view in the activity's own layout, found by
            // activity-level findViewById and not inside the inflated bar.
            if( getAppConfig().cfg().redesign_titles() ) {
                TextView t = (TextView) findViewById(R.id.app_title);
                if (t != null) {
                    title_view = t;
                }
            }
            if (title_view != null) {
                if (title != null) {
                    title_view.setText(title);
                    title_view.setVisibility(View.VISIBLE);
                } else {
                    title_view.setVisibility(View.GONE);
                }
            }
            if (getAppConfig().cfg().useEngagement()) {
                ViewGroup vg = (ViewGroup) view.findViewById(R.id.ee_wrapper_nav_back);
            } else {
                ViewGroup vg = (ViewGroup) view.findViewById(R.id.ee_wrapper_nav_back);
                vg.setVisibility(View.INVISIBLE);
            }
            // Utils.removeActionbarMargin runs after setCustomView, so it acts on the view once it
            // is attached to the action bar.
            actionBar.setCustomView(view);
            Utils.removeActionbarMargin(view);
        }
    }

    /**
     * Empty body: navigation requests routed to this activity have no effect.
     */
    @Override
    public void navigateTo(String type, String action, String value, int id) {

    }

    /**
     * Order matters: initUI binds every view before the listeners, points, header and initView use
     * them, and the status request is sent last so its reply finds the sharing views bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        set_actionbar("",0);

        // Bind Layout-Instances to Java-Instances
        initUI();

        // OnClickListeners for Buttons
        setupOnClickListeners();

        //Setting up the amount of points available
        set_points_amount();

        //Setting the first letter to an image view
        setFirstLetter();

        // A "resetToken" extra switches initView into reset mode, which shows the new-password
        // fields and the confirm button.
        resetToken = getIntent().getStringExtra("resetToken");


        if (resetToken != null) {
            // Reset View
            initView(true, true);
        } else {
            // Normal View
            initView(false, false);
        }
        //check if user is logged in
        if(User.getUserData(this) != null) {
            // get the userToken and userHash to call the checkVPlusAvailable method
            this.userHash = User.getUserData(this).hash;
            // The stored user data is read again for each field, so the hash and token both come
            // from the same stored record.
            this.userToken = User.getUserData(this).token;
            Log.d("UserTokenAndHash","Token present: "+ (userToken != null) + " Hash present: "+ (userHash != null));

            // Checking if the hash and token are available and if they are then check the V+ availability
            if (userHash != null && userToken != null) {
                // Both credentials are present, so the sharing tile is left as laid out until the
                // status reply decides which view to build.
                ApiCommunicator.checkVPlusAvailable(this, userHash, userToken);
            } else {
                setupNonPremium();
            }
        }else{
            setupNonPremium();
        }
    }

    /**
     * Puts the sharing tile in its non-premium state. An empty adapter clears the list, the send
     * button turns gray and disabled, the invite container becomes visible, and both the sharing
     * description and the upgrade hint are shown. It is also the fallback for missing credentials
     * and for a guest whose host list parsed to nothing.
     */
    private void setupNonPremium(){
        // Sending an empty list to clear the recycler view
        setupRecyclerView(new ArrayList<>());

        // Making the sendInviteButton gray and disabling it
        sendInviteButton.setBackgroundResource(R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge);
        // Only the button is disabled here; the email field keeps whatever enabled state it had.
        sendInviteButton.setEnabled(false);

        //Showing the email button and constraint layout
        if(emailButtonCC.getVisibility() == View.GONE) {
            emailButtonCC.setVisibility(View.VISIBLE);
        }

        shareTileTitle.setText("Teile deinen V+ Premium-Zugang");

        //Setting up the share text to user
        String usersDesc = "Teile deinen V+ Premium-Zugang kostenlos mit einer weiteren Person deiner Wahl. Diese erhält vollen Zugang auf alle V+ Inhalte, genau wie du. Genieße gemeinsam das komplette Spektrum der <b> exklusiven Inhalte</b>.";


        shareDesc.setText(HtmlCompat.fromHtml(usersDesc,HtmlCompat.FROM_HTML_MODE_COMPACT));
        shareDesc.setVisibility(View.VISIBLE);

        String disabledDesc = "Sichere dir deinen V+ Premium-Zugang und teile diesen mit jemand Besonderem.<br><b>Jetzt auf V+ Premium upgraden.</b>";

        shareDisabled.setText(HtmlCompat.fromHtml(disabledDesc,HtmlCompat.FROM_HTML_MODE_COMPACT));

        shareDisabled.setVisibility(View.VISIBLE);
    }

    private void setupVPremium(JSONArray invitesList){
        // Re-enables the field and the yellow button. setupSendButton then replaces any earlier
        // click listener, so repeated status refreshes do not stack send handlers.
        enableSendInvitesButton();

        // making sure the onclickListener is setup so that sending invites is possible
        setupSendButton();

        //Parsing the JsonArray to fit my data class, making sure to check the invite status for the buttons in the invite tiles
        setupRecyclerView(createDataListForRV(invitesList));

        //Setting up the share text to user
        String usersTitle = "Teile deinen V+ Premium-Zugang";
        shareTileTitle.setText(usersTitle);
        shareTileTitle.setVisibility(View.VISIBLE);

        String usersDesc = "Teile deinen V+ Premium-Zugang kostenlos mit einer weiteren Person deiner Wahl. Diese erhält vollen Zugang auf alle V+ Inhalte, genau wie du. Genieße gemeinsam das komplette Spektrum der <b> exklusiven Inhalte</b>";

        String statusDesc = "Die Einladung zum Teilen deines V+ Premium-Zuganges wurde versandt. Die Einladung muss innerhalb von 7 Tagen angenommen werden.";

        // The parameter shadows the RecyclerView field of the same name, so this length is the
        // JSON array's. The pending-invite note replaces the sharing pitch once the merged array
        // has at least one entry.
        if(invitesList.length() == 0) {
            shareDesc.setText(HtmlCompat.fromHtml(usersDesc,HtmlCompat.FROM_HTML_MODE_COMPACT));
            shareDesc.setVisibility(View.VISIBLE);
        }else{
            shareDesc.setText(statusDesc);
            shareDesc.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Undoes the non-premium look: it enables both the field and the button and swaps the gray
     * background for the yellow one.
     */
    private void enableSendInvitesButton() {
        // Setting up the field and the button for inviting new people

        inviteEmail.setEnabled(true);

        sendInviteButton.setEnabled(true);

        sendInviteButton.setBackgroundResource(R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge);
    }

    /**
     * Turns the merged JSON array into tiles. An entry with invitee_email, status, token and
     * expired all present becomes a pending invite. Any other entry is read as an accepted guest,
     * using meta.email, external_id and the string "null" for status and expired; that "null"
     * status is what onItemDeleted uses to pick a guest deletion. A null array yields an empty
     * list.
     */
    private ArrayList<InvitationItemClass> createDataListForRV(JSONArray jsonArray){
        ArrayList<InvitationItemClass> temp = new ArrayList<>();
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentElement = JsonParser.getJSONObject(jsonArray, i);

                String email, status, token, expired;

                email = JsonParser.getString(currentElement, "invitee_email");
                status = JsonParser.getString(currentElement, "status");
                token = JsonParser.getString(currentElement, "token");
                expired = JsonParser.getString(currentElement, "expired");
                // All four fields must be present; a single missing one sends the entry down the
                // guest branch.
                if (email != null && status != null && token != null && expired != null) {
                    Log.d("InviteDetails", "email/status/token/expired: " + email + status + token + expired);
                    temp.add(new InvitationItemClass(email, status, token, expired));
                } else {
                    // we are in a case where there is a "guest" that got an invite and accepted it at a point in the past
                    // we still have to add something to their recyclerview JSONObject to create a proper tile for them
                    String externalID = JsonParser.getString(currentElement, "external_id");
                    JSONObject metaRoot = JsonParser.getJSONObject(currentElement, "meta");
                    String emailGuest = JsonParser.getString(metaRoot, "email");
                    Log.d("InviteDetails", "email/status/token/expired: " + emailGuest + status + externalID + expired);
                    // Example: an entry with only external_id and meta.email gives a tile with
                    // that email, status "null", the external id in third place and "null" last.
                    temp.add(new InvitationItemClass(emailGuest, "null", externalID, "null"));
                }

            }
        }
        return temp;
    }

    /**
     * Appends each element of second onto first, in order, and returns first itself, so the
     * caller's invites array grows in place. Example: 2 invites and 1 guest give a 3-element array
     * with the guest at index 2. An element that fails to read is logged and skipped.
     */
    private JSONArray mergeJsonArrays(JSONArray first, JSONArray second){
        if(second.length()>= 0) {
            for (int i = 0; i < second.length(); i++) {
                try {
                    first.put(second.get(i));
                } catch (JSONException e) {
                    Log.e("MergeJsonException", e.toString());
                }
            }
        }
        return first;
    }



    /**
     * Builds a new layout manager and adapter on every call instead of updating the old adapter,
     * so each refresh replaces the whole list. A null list leaves the current adapter in place.
     */
    private void setupRecyclerView(ArrayList<InvitationItemClass> data){
        if(data != null){
            invitesList.setLayoutManager(new LinearLayoutManager(this));

            invitationAdapter = new InvitationAdapter(data,this,this,this);

            invitesList.setAdapter(invitationAdapter);
        }
    }


    /**
     * Only for a logged-in user: shows the nice name, its first character in upper case inside the
     * CircleTextView, and the email.
     */
    private void setFirstLetter() {
        if (User.isUserLoggedin(this) ) {
            activityUserTvUser.setText(User.getUserData(this).user_nice_name);
            // Example: a nice name starting with 'm' shows "M", drawn in white at alpha 200 of 255
            // on a red circle.
            activityUserFirstLetter.setText(Character.toString(User.getUserData(this).user_nice_name.charAt(0)).toUpperCase());
            activityUserFirstLetter.setTextColorWithAlpha(Color.WHITE, 200);
            activityUserFirstLetter.setCircleColor(Color.RED);
            activityUserFirstLetter.setCustomFont(Typeface.create("greta_sans_condensed_pro_heavy",Typeface.BOLD));
            activityUserTvUserMail.setText(User.getUserData(this).user_email);
        }
    }




    /**
     * Gives each button and tile one lambda; the logout button and the logout tile open the same
     * confirmation. The reset button switches to reset mode and the confirm button submits the
     * inline form.
     */
    private void setupOnClickListeners() {

        activityUserBtnLogout.setOnClickListener(view -> {
            showLogoutAlert();
        });


        activityUserBtnReset.setOnClickListener(view -> {
            initView(true, false);
        });

        activityUserBtnConfirm.setOnClickListener(view -> {
            checkForm();
        });

        activityUserBtnTee.setOnClickListener(view -> {
            // The rewards and profile entries are handed to EngagementEngine as deep links, while
            // the other help entries open a browser or a mail app.
            EngagementEngine.getInstance().handleDeepLink("http://points.newsportal.example/open?entry=/me/rewards");
        });

        activityUserBtnSubs.setOnClickListener(view -> {
            setupOnClickLinkToProfile(view);
        });

        // The tile disables itself before opening the dialog so a second tap cannot open another.
        // It is re-enabled when the dialog is cancelled or when a 35 or 36 reply arrives.
        changePassword.setOnClickListener(view -> {
            changePassword.setEnabled(false);
            showChangePasswordDialog();
        });

        changeProfile.setOnClickListener(view -> {
            EngagementEngine.getInstance().handleDeepLink("http://points.newsportal.example/open?entry=/me/profile");
        });

        customerSupport.setOnClickListener(view -> {
            setupOnClickLinkToCustomerSupport(view);
        });

        faq.setOnClickListener(view -> {
            setupOnClickLinkToFAQ(view);
        });

        abo.setOnClickListener(view -> {
            setupOnClickLinkToAbo(view);
        });

        logoutTile.setOnClickListener(view -> {
            showLogoutAlert();
        });

    }

    /**
     * Binds fields to ids in activity_user and must run after setContentView. An id absent from
     * the layout leaves its field null for the methods that use it.
     */
    private void initUI() {
        wrapper = findViewById(R.id.account_page_wrapper);
        loader = findViewById(R.id.loader_ll);
        shareTileTitle = findViewById(R.id.vplus_share_tile_title);

        //Tiles of the Account Settings
        changePassword = findViewById(R.id.change_password_tile);
        changeProfile = findViewById(R.id.change_profile_tile);
        faq = findViewById(R.id.faq_tile);
        logoutTile = findViewById(R.id.logout_tile);


        //Main view buttons
        activityUserBtnLogout = findViewById(R.id.activity_user_btn_logout);
        activityUserBtnReset = findViewById(R.id.activity_user_btn_reset);
        activityUserBtnConfirm = findViewById(R.id.activity_user_btn_confirm);
        activityUserBtnTee = findViewById(R.id.activity_user_btn_tee);
        activityUserBtnSubs = findViewById(R.id.activity_user_btn_subs);

        // Main Info Header of active user
        activityUserTvUser = findViewById(R.id.activity_user_tv_user);
        activityUserFirstLetter = findViewById(R.id.activity_user_first_letter);
        activityUserTvUserMail = findViewById(R.id.activity_user_tv_user_mail);


        //Inputs to change account settings
        activityUserEtNewPassword = findViewById(R.id.activity_user_et_new_password);
        activityUserEtNewPasswordConfirm = findViewById(R.id.activity_user_et_new_password_confirm);
        activityUserEtOldPassword = findViewById(R.id.activity_user_et_old_password);

        // Engagement
        pointsAmount = findViewById(R.id.points_amount);

        //SharingDetails
        sendInviteButton = findViewById(R.id.vplus_share_tile_send_button);
        invitesList = findViewById(R.id.vplus_share_tile_rv);
        inviteEmail = findViewById(R.id.vplus_share_tile_email);
        emailButtonCC = findViewById((R.id.vplus_share_tile_email_button_cc));

        //Help Section
        customerSupport = findViewById(R.id.customer_support_tile);
        abo = findViewById(R.id.manage_subscription_tile);

        //Invalid Email note
        invalidEmail = findViewById(R.id.activity_user_invalid_email_tv);

        //Disabled Share Feature
        shareDisabled = findViewById(R.id.activity_user_share_feature_disabled);

        //Share Description
        shareDesc = findViewById(R.id.vplus_share_tile_desc);

    }

    /**
     * Changes the password through a dialog with its own three fields, separate from the
     * activity's inline fields. A shared TextWatcher enables the accept button only while each
     * field holds at least 6 characters. On accept, the two new entries must match exactly; then
     * checkFormNew sends the request, the loader is shown, and the watcher is detached before the
     * dialog is dismissed.
     */
    private void showChangePasswordDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.change_password_dialog, null);

        TextView titlePW = dialogView.findViewById(R.id.change_password_title);
        EditText oldPW = dialogView.findViewById(R.id.activity_user_et_old_password);
        EditText newPW = dialogView.findViewById(R.id.activity_user_et_new_password);
        EditText repeatNewPW = dialogView.findViewById(R.id.activity_user_et_new_password_confirm);
        AppCompatButton acceptButton = dialogView.findViewById(R.id.reset_pw_accept_button);


        // Starts disabled because all three fields start empty; the watcher decides from then on.
        acceptButton.setEnabled(false);

        alertDialogBuilder.setView(dialogView);

        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: lengths 8, 6 and 5 keep the button gray and disabled. One more
                // character in the repeat field makes all three at least 6 and turns it yellow and
                // enabled.
                if (oldPW.getText().length() >= 6 && newPW.getText().length() >= 6 && repeatNewPW.getText().length() >= 6) {
                    acceptButton.setBackground(AppCompatResources.getDrawable(ActivityUser.this, R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge));
                    acceptButton.setEnabled(true);
                } else {
                    acceptButton.setBackground(AppCompatResources.getDrawable(ActivityUser.this, R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge));
                    acceptButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        // The same watcher is attached to all three fields, so a change in any one re-checks all
        // three lengths.
        oldPW.addTextChangedListener(watcher);
        newPW.addTextChangedListener(watcher);
        repeatNewPW.addTextChangedListener(watcher);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a quick second tap cannot send twice. Each branch that does
                // not send re-enables it.
                acceptButton.setEnabled(false);
                if (oldPW.getText() != null && newPW.getText() != null && repeatNewPW.getText() != null) {
                    if (!newPW.getText().toString().equals(repeatNewPW.getText().toString())) {
                        // A mismatch keeps the dialog open and only shows a Toast, so the user can
                        // correct the entries.
                        Toast.makeText(ActivityUser.this, "Die neuen Passwörter müssen übereinstimmen.", Toast.LENGTH_LONG).show();
                        acceptButton.setEnabled(true);
                    } else {
                        // The request is sent before the loader appears. apiResponseReceived
                        // dismisses the loader when the reply comes and then finishes the screen.
                        checkFormNew(oldPW.getText().toString(), newPW.getText().toString(), repeatNewPW.getText().toString());
                        showLoader();
                        oldPW.removeTextChangedListener(watcher);
                        newPW.removeTextChangedListener(watcher);
                        repeatNewPW.removeTextChangedListener(watcher);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(ActivityUser.this, "Bitte füllen Sie alle Felder aus.", Toast.LENGTH_LONG).show();
                    acceptButton.setEnabled(true);
                }
            }
        });


        //on cancel or back button pressed enable the change password tile again
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                changePassword.setEnabled(true);
                if (oldPW != null) {
                    oldPW.removeTextChangedListener(watcher);
                }
                if (newPW != null) {
                    newPW.removeTextChangedListener(watcher);
                }
                if (repeatNewPW != null) {
                    repeatNewPW.removeTextChangedListener(watcher);
                }
            }
        });
    }

    /**
     * Creates a new loader on each call and overwrites loaderDialog. setCancelable(false) stops
     * back presses and outside taps from closing it, so only dismissLoader can close it.
     */
    private void showLoader() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogView = inflater.inflate(R.layout.loader_dialog, null);

        aBuilder.setView(dialogView);

        loaderDialog = aBuilder.create();

        if (loaderDialog.getWindow() != null) {
            loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        loaderDialog.show();
        loaderDialog.setCancelable(false);
    }

    /**
     * Guards against both a loader that was never created and one already dismissed, since every
     * reply calls this.
     */
    private void dismissLoader() {
        if (loaderDialog != null) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
        }
    }

    // this method manages the onClickListener of the subscriptions button
    private void setupOnClickLinkToProfile(View view) {
        // Linking the Profile Update item to our Web pages
        String baseURL = "https://newsportal.example/app-weiterleitung?forward=";
        // The target page goes into the forward parameter, together with the user's JWS from
        // User.getJws and a nocache number from 0 to 9999. The random number changes the query on
        // each tap.
        String generatedLink = baseURL + "https://www.newsportal.example/profil" + "&jwt=" + User.getJws(ActivityUser.this) + "&nocache=" + (int) (Math.random() * 10000.0);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(generatedLink));
        browserIntent.setPackage("com.android.chrome"); // specify Chrome package explicitly

        // If the named browser package cannot handle the Intent, a plain VIEW Intent lets the
        // system pick any handler. When nothing resolves, the tap does nothing.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {

            // Fallback to default browser
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(generatedLink));
            if (browserIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(browserIntent);
            }
        }
    }
    /**
     * Follows the same pattern as the profile link, with the subscription page as the forwarded
     * target: the named browser package first, then any handler.
     */
    private void setupOnClickLinkToAbo(View view) {
        // Linking the Manage Subscriptions item to our Web pages
        String baseURL = "https://newsportal.example/app-weiterleitung?forward=";
        String generatedLink = baseURL + "https://www.newsportal.example/abo" + "&jwt=" + User.getJws(ActivityUser.this) + "&nocache=" + (int) (Math.random() * 10000.0);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(generatedLink));
        browserIntent.setPackage("com.android.chrome"); // specify Chrome package explicitly

        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {
            // Fallback to default browser
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(generatedLink));
            if (browserIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(browserIntent);
            }
        }
    }

    // this method manages the onclick listener of the customer support tile
    private void setupOnClickLinkToCustomerSupport(View view){
        // Linking the Customer Support the email
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI offers only mail apps. With none installed, the
        // ActivityNotFoundException is caught and only its stack trace is printed.
        intent.setData(Uri.parse("mailto:support@newsportal.example"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    // this method manages the onclick listener of the faq tile
    private void setupOnClickLinkToFAQ(View view){
        // Linking the FAQ item to our Web pages
        String baseURL = "https://newsportal.example/app-weiterleitung?forward=";
        // Follows the same pattern as the profile link, with the FAQ page as the forwarded target.
        String generatedLink = baseURL + "https://www.newsportal.example/faq-vplus" + "&jwt=" + User.getJws(ActivityUser.this) + "&nocache=" + (int) (Math.random() * 10000.0);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(generatedLink));
        browserIntent.setPackage("com.android.chrome"); // specify Chrome package explicitly

        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {

            // Fallback to default browser
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(generatedLink));
            if (browserIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(browserIntent);
            }
        }
    }


    /**
     * Only with engagement enabled: reads the available points from EngagementEngine's user data
     * and shows them as text. Otherwise pointsAmount keeps its layout text.
     */
    private void set_points_amount() {
        if (getAppConfig().cfg().useEngagement()) {
            String points_available = String.valueOf(EngagementEngine.getInstance().getUserDate().get_customer_points_available());
            pointsAmount.setText(points_available);
        }
    }


    /**
     * Submits the inline password form. A visible old-password field selects a logged-in change
     * using the stored login, hash and token; otherwise a reset is sent with resetToken and the
     * two new entries.
     */
    private void checkForm() {
        hideKeyboard();
        String oldPW = activityUserEtOldPassword.getText().toString();
        String newPW = activityUserEtNewPassword.getText().toString();
        String newPWCheck = activityUserEtNewPasswordConfirm.getText().toString();

        UserObject userObject = User.getUserData(this);

        // The visibility of the old-password field set by initView is the only switch between
        // change and reset.
        if (activityUserEtOldPassword.getVisibility() == View.VISIBLE) {
            ApiCommunicator.changePassword(
                    this,
                    userObject.user_login,
                    oldPW,
                    newPW,
                    newPWCheck,
                    userObject.hash,
                    userObject.token
            );
        } else {
            ApiCommunicator.resetPassword(this, resetToken, newPW, newPWCheck);
        }

    }

    /**
     * Dialog path: always sends a logged-in change with the stored user's login, hash and token.
     * The repeat value is sent as well, after the dialog has already checked that both new entries
     * match.
     */
    private void checkFormNew(String oldPW, String newPW, String newPWRepeat) {
        hideKeyboard();


        UserObject userObject = User.getUserData(this);


        ApiCommunicator.changePassword(
                this,
                userObject.user_login,
                oldPW,
                newPW,
                newPWRepeat,
                userObject.hash,
                userObject.token);


    }

    /**
     * With showNew false, the normal profile view hides every password control and the logout and
     * reset buttons. With showNew true, it shows the new-password pair and the confirm button and
     * also hides the subscription button. In both modes the user name, email and rewards button
     * stay visible.
     */
    private void initView(boolean showNew, boolean showOld) {
        if (showNew == false) {
            activityUserBtnLogout.setVisibility(View.GONE);
            activityUserBtnReset.setVisibility(View.GONE);
            activityUserBtnTee.setVisibility(View.VISIBLE);
            activityUserTvUser.setVisibility(View.VISIBLE);
            activityUserTvUserMail.setVisibility(View.VISIBLE);
            activityUserBtnConfirm.setVisibility(View.GONE);
            activityUserEtNewPassword.setVisibility(View.GONE);
            activityUserEtNewPasswordConfirm.setVisibility(View.GONE);
            activityUserEtOldPassword.setVisibility(View.GONE);
        } else {
            activityUserEtNewPassword.setVisibility(View.VISIBLE);
            activityUserEtNewPasswordConfirm.setVisibility(View.VISIBLE);
            activityUserBtnConfirm.setVisibility(View.VISIBLE);
            if (showOld == false) {
                activityUserEtOldPassword.setVisibility(View.GONE);
            } else {
                activityUserEtOldPassword.setVisibility(View.GONE);
            }
            activityUserBtnLogout.setVisibility(View.GONE);
            activityUserBtnReset.setVisibility(View.GONE);
            activityUserBtnSubs.setVisibility(View.GONE);
            activityUserBtnTee.setVisibility(View.VISIBLE);
            activityUserTvUser.setVisibility(View.VISIBLE);
            activityUserTvUserMail.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Asks before logging out, using the delete_invite_dialog layout with its own title and button
     * texts. Cancel only dismisses the dialog.
     */
    private void showLogoutAlert() {

        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogView = inflater.inflate(R.layout.delete_invite_dialog,null);

        TextView title = dialogView.findViewById(R.id.delete_invite_dialog_title);

        TextView body = dialogView.findViewById(R.id.delete_invite_dialog_email);

        AppCompatButton okButton = dialogView.findViewById(R.id.delete_invite_dialog_confirm_button);

        AppCompatButton cancelButton = dialogView.findViewById(R.id.delete_invite_dialog_cancel_button);

        String titleString = "Abmelden";
        String messageString = "Möchtest du dich wirklich abmelden?";

        title.setText(titleString);
        body.setText(HtmlCompat.fromHtml(messageString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);

        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();


        String buttonString = "Abmelden";

        okButton.setText(buttonString);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is: log out through User, build the CubeActivity Intent, overwrite the
                // "OTPJS" shared-storage entry, dismiss, then start. This activity is not finished
                // here.
                User.logout(ActivityUser.this);

                Intent cubeIntent = new Intent(ActivityUser.this, CubeActivity.class);

                // FLAG_ACTIVITY_NEW_TASK asks for CubeActivity to start in a new task instead of
                // on top of this screen.
                cubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                SharedStorageManager SSM = new SharedStorageManager(ActivityUser.this);

                SSM.put("OTPJS", "");
                dialog.dismiss();
                startActivity(cubeIntent);
            }
        });


        String negativeButtonString = "Abbrechen";

        cancelButton.setText(negativeButtonString);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }
    
    /**
     * On tap the button is disabled and the field text is trimmed. The text is sent only if it
     * matches Patterns.EMAIL_ADDRESS; otherwise the invalid-email note is shown and the button is
     * re-enabled. After a send, the button comes back when the success or failure dialog is closed
     * or cancelled.
     */
    private void setupSendButton(){
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInviteButton.setEnabled(false);
                String email = inviteEmail.getText().toString().trim(); // Get user input from EditText
                Log.d("GotFromEmail","Got: "+email);
                // Check if the email is valid
                if (!(email.isEmpty()) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // Send the invite email
                    ApiCommunicator.sendInviteToEmail(ActivityUser.this, userHash, userToken, email, "");
                } else {
                    // The note stays visible until a later successful invite, deletion or resend
                    // hides it in apiResponseReceived.
                    invalidEmail.setVisibility(View.VISIBLE);
                    sendInviteButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Success dialog for a stored invite, naming the email in bold. Both OK and cancel re-enable
     * the send button.
     */
    private void showDialogInviteSuccess(String email) {
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Einladung versendet";
        String baseString = "Die Einladung wurde an <b>"+email+"</b> gesendet.";
        text.setText(HtmlCompat.fromHtml(baseString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enabling here covers the case where the status refresh has not yet rebuilt
                // the send button.
                sendInviteButton.setEnabled(true);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sendInviteButton.setEnabled(true);
            }
        });
    }



    /**
     * Failure dialog for an invite that was not stored, could not be parsed, or got a null reply.
     * Both OK and cancel re-enable the send button so the user can try again.
     */
    private void showDialogInviteFail(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Einladung nicht zugestellt";
        String baseString = "Leider konnte die Einladung nicht zugestellt werden. Versuche es später erneut.";
        text.setText(HtmlCompat.fromHtml(baseString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInviteButton.setEnabled(true);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sendInviteButton.setEnabled(true);
            }
        });
    }

    /**
     * Shown when the sharing status is null or cannot be parsed. The tile keeps its current state.
     */
    private void showDialogUnexpectedErrorCheckVPlus() {
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Unerwarteter fehler";
        String baseString = "Beim Überprüfen des Status Ihres Kontos ist ein unerwarteter Fehler aufgetreten. Um auf die V+-Freigabefunktion zuzugreifen, versuchen Sie es später erneut.";
        text.setText(HtmlCompat.fromHtml(baseString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Fallback dialog for a null reply to a token that apiResponseReceived does not handle
     * separately.
     */
    private void showDialogUnexpectedError() {
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Unerwarteter fehler";
        String baseString = "Ein unerwarteter Fehler ist aufgetreten. Bitte versuchen Sie es später erneut.";
        text.setText(HtmlCompat.fromHtml(baseString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Failure dialog for a resend. It only dismisses and does not touch the send button, because
     * resending starts from a tile and not from the send button.
     */
    private void showResendDialogFail() {
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);

        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Einladung nicht zugestellt";
        String baseString = "Leider konnte die Einladung nicht zugestellt werden. Versuche es später erneut.";
        text.setText(Html.fromHtml(baseString,HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Success dialog for a resend, naming the email that onInviteResent stored. Without a stored
     * email, a shorter sentence is shown.
     */
    private void showResendDialogSuccess() {
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Einladung versendet";
        String baseString;
        // resentEmailHolder is null only if no tile has been resent or deleted yet in this
        // activity.
        if(resentEmailHolder!=null) {
            baseString = "Die Einladung wurde erneut an <b>" + resentEmailHolder + "</b> gesendet.";
            text.setText(Html.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }else{
            baseString ="Die Einladung wurde erneut";
            text.setText(Html.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }
        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The visibility of the user-name view serves as the marker: only when it is hidden does back
     * reset the view instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // Intercepting the back pressed button so that instead of back its a cancel of the user edits
        // if there was a user edit

        if  (activityUserTvUser.getVisibility() != View.VISIBLE){
            initView(false, false);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Maps a tile to one of three requests by its second field. "null", set for an accepted guest
     * in createDataListForRV, deletes the guest. "host", set in setupAsGuestPremium, removes the
     * host relation. Anything else deletes a pending invite by its token. The guest and host cases
     * also need userID; without it the tap falls through to deleteVPlusInvite with the same third
     * field.
     */
    @Override
    public void onItemDeleted(InvitationItemClass iic) {
        // We get the InvitationItemClass as our data class of the item trying to be deleted
        // we check that status and access rights to determine the correct delete request to perform

        Log.d("DeletionStatus",iic.toString());

        // The email is kept unless it is the string "null", so the result dialog can name the
        // person.
        if(!iic.component1().equals("null")){
            // keeping the email for the result dialog
            resentEmailHolder = iic.component1();
        }

        Log.d("resentEmailHolder",resentEmailHolder);
        // if the component 2 of the invite item class is "null" then we are in the situation of
        // revoking the access of a guest that already accepted an invite
        if(iic.component2().equals("null")&&(userID!=null)){
            ApiCommunicator.deleteVPlusGuest(this,
                    userHash,
                    userToken,
                    iic.component3(),
                    userID);

        }else if(iic.component2().equals("host")&&(userID!=null)){
            // this is the situation where a user is a guest to a host and wants to revoke this connection
            ApiCommunicator.deleteHostRelationship(this,
                    userHash,
                    userToken,
                    iic.component3(),
                    userID);
        }
        else{
            // we got the case where that host deletes an already invited user
            ApiCommunicator.deleteVPlusInvite(this,
                    userHash,
                    userToken,
                    iic.component3());

        }
    }

    /**
     * Success dialog for invite deletion, naming the email from onItemDeleted when one is stored.
     * The list refresh has already been requested by apiResponseReceived.
     */
    private void showDeleteInviteDialogSuccess(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Löschen der Einladung erfolgreich";
        String baseString;

        if(resentEmailHolder!=null) {
            baseString = "Einladung an <b>" + resentEmailHolder + "</b> erfolgreich gelöscht.";
            text.setText(Html.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }else{
            baseString ="Einladung erfolgreich gelöscht.";
            text.setText(Html.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }
        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(view -> dialog.dismiss());
    }
    /**
     * Failure dialog for invite deletion, covering a wrong result word, a parse failure or a null
     * reply. OK only dismisses.
     */
    private void showDeleteInviteFail(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Einladung zurückziehen";
        String baseString = "Leider konnte die Einladung nicht zurückgezogen werden. Versuche es später erneut.";
        text.setText(HtmlCompat.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Failure dialog for removing a guest's access, covering a wrong result word, a parse failure
     * or a null reply.
     */
    private void showDeleteGuestAccessFail(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Teilen aufheben";
        String baseString = "Leider konnte die Verknüpfung nicht aufgehoben werden. Versuche es später erneut.";
        text.setText(HtmlCompat.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));

        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Success dialog for guest deletion, naming the removed guest in bold when an email is stored,
     * or a generic line otherwise.
     */
    private void showDeleteGuestDialogSuccess(){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.invite_sent_dialog,null);
        TextView title = dialogView.findViewById(R.id.sent_invite_dialog_title);
        TextView text = dialogView.findViewById(R.id.sent_invite_dialog_email);
        AppCompatButton okButton = dialogView.findViewById(R.id.sent_invite_dialog_confirm_button);
        String titleString = "Gastzugang erfolgreich gelöscht";

        String baseString;

        if(resentEmailHolder!=null) {
            baseString = "<b>" + resentEmailHolder + "</b> hat keinen Zugriff mehr auf V+ Premium.";
            text.setText(Html.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }else{
            baseString = "V+ Premium Zugang erfolgreich gelöscht.";
            text.setText(Html.fromHtml(baseString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }

        title.setText(titleString);

        //Configuring alert dialog builder to show
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();

        okButton.setOnClickListener(view -> dialog.dismiss());
    }



    /**
     * Stores the tile's email for showResendDialogSuccess, then resends by the tile's third field,
     * which for a pending invite is its token.
     */
    @Override
    public void onInviteResent(InvitationItemClass iic) {
        // keeping the email of the invite for the result dialog
        resentEmailHolder = iic.component1();
        ApiCommunicator.resendVPlusInvite(this,userHash,userToken,iic.component3());
    }
}
