/*
 * Shows a list of invitations, where each row gets the invitee's email, its first letter in a
 * circle, a status text and the buttons that fit that status. A "pending" row shows the
 * resend/delete pair, and every other status shows the accepted pair, in which only delete gets a
 * listener. A tap on delete plays a short colour flash and opens one of three confirmation dialogs
 * built from the same layout. Confirming, like resending, only hands the item to a listener.
 * Nothing in this class changes dataList, so any removal and refresh must come from outside.
 */
package android.russmedia.com.newsportalapps_v3.adapters

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.customviews.CircleTextView
import android.russmedia.com.newsportalapps_v3.models.InvitationItemClass
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * dataList is held by reference, so the caller can change it and notify the adapter. context
 * inflates the dialogs and resolves colours, so it must be able to show an AlertDialog.
 */
class InvitationAdapter(
    private val dataList: ArrayList<InvitationItemClass>,
    private val context: Context,
    private val deleteListener: OnItemDeletedListener,
    private val resentListener: OnInviteResentListener
) : RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder>() {

    /**
     * Caches the row's views once per inflated row. The two LinearLayouts are alternative button
     * groups, and each bind makes exactly one of them visible.
     */
    class InvitationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val desc: TextView = itemView.findViewById(R.id.invite_element_layout_desc)
        val emailTextView: TextView = itemView.findViewById(R.id.invite_element_layout_email)
        val firstletter: CircleTextView = itemView.findViewById(R.id.invite_element_layout_first_letter)

        val resendButton: Button = itemView.findViewById(R.id.invite_element_layout_button_resend)
        val deleteButton: Button = itemView.findViewById(R.id.invite_element_layout_button_delete)
        val buttonLL: LinearLayout = itemView.findViewById(R.id.invite_element_layout_ll)

        /**
         * Both accepted branches disable resendButtonAccepted and never give it a click listener.
         */
        val resendButtonAccepted: Button = itemView.findViewById(R.id.invite_element_layout_button_resend_accepted)
        val deleteButtonAccepted: Button = itemView.findViewById(R.id.invite_element_layout_button_delete_accepted)
        val buttonLLAccepted: LinearLayout = itemView.findViewById(R.id.invite_element_layout_ll_accepted)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.invite_element_layout, parent, false)
        return InvitationViewHolder(view)
    }

    /**
     * Rows are recycled, so every branch sets visibility, text and button state again rather than
     * relying on defaults.
     */
    override fun onBindViewHolder(holder: InvitationViewHolder, position: Int) {
        val item = dataList[position]
        holder.emailTextView.text = item.invitee_email
        val firstLetter = item.invitee_email[0].toString().uppercase()
        holder.firstletter.setText(firstLetter)

        // The status is compared exactly. Any value other than "pending" or "host", including a
        // different casing, falls through to the guest branch.
        if (item.status == "pending") {
            holder.buttonLL.visibility = View.VISIBLE
            holder.buttonLLAccepted.visibility = View.GONE
            holder.desc.text = "Die Einladung wurde noch nicht angenommen."

            // The button is reset to enabled and yellow because a recycled holder may still be
            // gray and disabled from an earlier click.
            holder.resendButton.isEnabled = true
            holder.resendButton.setBackgroundResource(R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge)
            // The position is captured at bind time. After one click the button stays gray and
            // disabled until the row is bound again, which blocks repeated resends.
            holder.resendButton.setOnClickListener {
                holder.resendButton.isEnabled = false
                holder.resendButton.setBackgroundResource(R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge)
                resendInvite(position)
            }

            // The button is disabled before the dialog opens so a second tap can't stack another
            // dialog. The dialog's confirm, cancel and dismiss-by-cancel paths enable it again.
            holder.deleteButton.setOnClickListener {
                holder.deleteButton.isEnabled = false
                animateButton(holder.deleteButton)
                showDeleteConfirmationDialogNotAccepted(holder,position)
            }
        }
        //ACCEPTED HOST
        else if (item.status == "host"){
            holder.buttonLL.visibility = View.GONE
            holder.buttonLLAccepted.visibility = View.VISIBLE
            holder.resendButtonAccepted.isEnabled = false

            // The email is put between bold tags and the string is parsed as HTML, so markup
            // characters in the email would be interpreted.
            val text = "<b>${item.invitee_email}</b> teilt den <b>V+ Premium-Zugang</b> mit dir. Dadurch hast du auch Zugriff auf alle <b>V+ Premium-Inhalte</b>."
            holder.desc.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)

            holder.deleteButtonAccepted.setOnClickListener {
                holder.deleteButtonAccepted.isEnabled = false
                animateButton(holder.deleteButtonAccepted)
                showDeleteHostRelationConfirmationDialog(holder,position)
            }
        }
        //ACCEPTED GUEST
        else {
            holder.buttonLL.visibility = View.GONE
            holder.buttonLLAccepted.visibility = View.VISIBLE

            holder.resendButtonAccepted.isEnabled = false

            holder.desc.text = "Deine Einladung wurde angenommen."

            holder.deleteButtonAccepted.setOnClickListener {
                holder.deleteButtonAccepted.isEnabled = false
                animateButton(holder.deleteButtonAccepted)
                showDeleteConfirmationDialogAccepted(holder,position)
            }
        }
    }

    /**
     * Confirmation for ending a share that another user grants. Confirm and cancel both re-enable
     * deleteButtonAccepted before dismissing. Only confirm calls deleteItem.
     */
    private fun showDeleteHostRelationConfirmationDialog(holder: InvitationViewHolder,position: Int){
        val item = dataList[position]
        val builder = AlertDialog.Builder(context)
        // The view is inflated with no parent because the dialog supplies its own window via
        // setView.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.delete_invite_dialog, null)

        val title = dialogView.findViewById<TextView>(R.id.delete_invite_dialog_title)
        val email = dialogView.findViewById<TextView>(R.id.delete_invite_dialog_email)
        val confirmButton = dialogView.findViewById<AppCompatButton>(R.id.delete_invite_dialog_confirm_button)
        val cancelButton = dialogView.findViewById<AppCompatButton>(R.id.delete_invite_dialog_cancel_button)

        title.text = "Zugang nicht weiter teilen"

        val text = "Willst du das Teilen deines V+ Premium-Zuganges mit <b>${item.invitee_email}</b> aufheben?"
        email.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)

        builder.setView(dialogView)
        val dialog = builder.create()

        // A transparent window background leaves only the inflated layout's own background
        // visible, without the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The dialog is shown before the listeners are attached. That is fine because the buttons
        // already exist in dialogView.
        dialog.show()

        confirmButton.setOnClickListener {
            holder.deleteButtonAccepted.isEnabled = true
            deleteItem(position)
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            holder.deleteButtonAccepted.isEnabled = true
            dialog.dismiss()
        }

        // Back press or an outside tap cancels the dialog. dismiss() from the buttons does not
        // fire this listener, so they re-enable the button themselves.
        dialog.setOnCancelListener {
            holder.deleteButtonAccepted.isEnabled = true
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Same flow as the host dialog, with a different title and a message that names the invitee
     * twice, joined by a line break.
     */
    private fun showDeleteConfirmationDialogAccepted(holder: InvitationViewHolder,position: Int) {
        val item = dataList[position]
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.delete_invite_dialog, null)

        val title = dialogView.findViewById<TextView>(R.id.delete_invite_dialog_title)
        val email = dialogView.findViewById<TextView>(R.id.delete_invite_dialog_email)
        val confirmButton = dialogView.findViewById<AppCompatButton>(R.id.delete_invite_dialog_confirm_button)
        val cancelButton = dialogView.findViewById<AppCompatButton>(R.id.delete_invite_dialog_cancel_button)

        title.text = "Teilen aufheben"

        val text = "Du willst deinen V+ Premium Zugang nicht weiter mit <b>${item.invitee_email}</b> teilen?<br><b>${item.invitee_email}</b> verliert somit Zugang zu allen V+ Premium-Inhalten."
        email.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)

        builder.setView(dialogView)
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

        confirmButton.setOnClickListener {
            holder.deleteButtonAccepted.isEnabled = true
            deleteItem(position)
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            holder.deleteButtonAccepted.isEnabled = true
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            holder.deleteButtonAccepted.isEnabled = true
        }
    }

    /**
     * Confirmation for withdrawing a pending invitation. The title is left as defined in the
     * layout, and it re-enables deleteButton, not the accepted one.
     */
    private fun showDeleteConfirmationDialogNotAccepted(holder: InvitationViewHolder,position: Int) {
        val item = dataList[position]
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.delete_invite_dialog, null)

        val title = dialogView.findViewById<TextView>(R.id.delete_invite_dialog_title)
        val email = dialogView.findViewById<TextView>(R.id.delete_invite_dialog_email)
        val confirmButton = dialogView.findViewById<AppCompatButton>(R.id.delete_invite_dialog_confirm_button)
        val cancelButton = dialogView.findViewById<AppCompatButton>(R.id.delete_invite_dialog_cancel_button)

        val text = "Willst du die Einladung an <b>${item.invitee_email}</b> zurückziehen?"
        email.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)

        builder.setView(dialogView)
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

        confirmButton.setOnClickListener {
            holder.deleteButton.isEnabled = true
            deleteItem(position)
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            holder.deleteButton.isEnabled = true
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            holder.deleteButton.isEnabled = true
        }
    }

    /**
     * The item is read from dataList when the user confirms. It uses the bind-time position, so it
     * depends on the list being unchanged since that bind.
     */
    private fun deleteItem(position: Int) {
        val itemToDelete = dataList[position]
        deleteListener.onItemDeleted(itemToDelete)
    }

    /**
     * Receives the whole item. Removing it from dataList and notifying the adapter are left to the
     * implementer.
     */
    interface OnItemDeletedListener {
        fun onItemDeleted(deletedItem: InvitationItemClass)
    }

    /**
     * Like deleteItem, this reads the current entry at the captured position and only forwards it.
     */
    private fun resendInvite(position: Int) {
        val itemToResend = dataList[position]
        resentListener.onInviteResent(itemToResend)
    }

    /**
     * Called once per resend tap, because the button disables itself until the row is rebound.
     */
    interface OnInviteResentListener {
        fun onInviteResent(resentInvite: InvitationItemClass)
    }

    /**
     * Flashes the button from white background and black text to black background and
     * theme-coloured text over 300 ms. After a 300 ms delay it animates back over 250 ms.
     */
    private fun animateButton(button: Button) {
        val originalBackgroundColor = ContextCompat.getColor(context, R.color.white)
        val targetBackgroundColor = ContextCompat.getColor(context, R.color.black)
        val originalTextColor = ContextCompat.getColor(context, R.color.black)
        val targetTextColor = ContextCompat.getColor(context, R.color.rm_theme_color)

        // ofArgb interpolates the alpha, red, green and blue channels separately, so the
        // intermediate values are valid colour ints for setBackgroundColor.
        val backgroundColorAnimation = ValueAnimator.ofArgb(originalBackgroundColor, targetBackgroundColor)
        backgroundColorAnimation.duration = 300
        backgroundColorAnimation.addUpdateListener { animator ->
            button.setBackgroundColor(animator.animatedValue as Int)
        }

        val textColorAnimation = ValueAnimator.ofArgb(originalTextColor,targetTextColor)
        textColorAnimation.duration = 300
        textColorAnimation.addUpdateListener { animator ->
            button.setTextColor(animator.animatedValue as Int)
        }

        backgroundColorAnimation.start()
        textColorAnimation.start()

        // The 300 ms delay equals the forward duration, so the reverse starts about when the
        // forward animation ends. A posted Runnable is not cancelled if the row is recycled first.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val revertBackgroundColorAnimation = ValueAnimator.ofArgb(targetBackgroundColor, originalBackgroundColor)
            revertBackgroundColorAnimation.duration = 250
            revertBackgroundColorAnimation.addUpdateListener { animator ->
                button.setBackgroundColor(animator.animatedValue as Int)
            }

            val revertTextColorAnimation = ValueAnimator.ofArgb(targetTextColor,originalTextColor)
            revertTextColorAnimation.duration = 250
            revertTextColorAnimation.addUpdateListener { animator ->
                button.setTextColor(animator.animatedValue as Int)
                // Every frame of the text revert also replaces the background with the stroked
                // drawable, so the button ends on that drawable, not on a plain white colour.
                button.setBackgroundResource(R.drawable.rf_bg_background_stroke_rounded_black_thick)
            }

            revertBackgroundColorAnimation.start()
            revertTextColorAnimation.start()

        }, 300)
    }
}
