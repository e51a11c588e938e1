/*
 * Holds one invitation's email, status, token and expiry, all as strings.
 */
package android.russmedia.com.newsportalapps_v3.models

data class InvitationItemClass(
    val invitee_email:String,
    val status:String,
    val inviteToken:String,
    val expired: String
)
