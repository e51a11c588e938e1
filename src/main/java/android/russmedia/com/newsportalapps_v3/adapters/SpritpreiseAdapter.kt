/*
 * Adapter for the fuel price list. onCreateViewHolder inflates a spritpreise_item row, the
 * ViewHolder keeps its five views, and onBindViewHolder fills them from the item at that position.
 * Rows follow the list's order; when the list changes in place, RecyclerView has to be notified
 * before the new rows show.
 */
package android.russmedia.com.newsportalapps_v3.adapters

import android.content.Context
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.dataobjects.SpritpreiseItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

/**
 * Binds SpritpreiseItem entries to spritpreise_item rows: name, address, distance and price, and
 * the station's icon when it has one. The list is kept by reference, since the screen refills it
 * when filtering.
 */
class SpritpreiseAdapter(private val context: Context, private val data: MutableList<SpritpreiseItem>) :
    RecyclerView.Adapter<SpritpreiseAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val spritpreise_item_icon: ImageView = itemView.findViewById(R.id.spritpreise_item_icon)
        val spritpreise_item_title: TextView = itemView.findViewById(R.id.spritpreise_item_title)
        val spritpreise_item_address: TextView = itemView.findViewById(R.id.spritpreise_item_address)
        val spritpreise_item_distance: TextView = itemView.findViewById(R.id.spritpreise_item_distance)
        val spritpreise_item_price: TextView = itemView.findViewById(R.id.spritpreise_item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.spritpreise_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // A null or empty icon sets the local fuel drawable directly, with no Glide request; this
        // also replaces a picture that a recycled row still shows from its earlier item.
        if (item.icon.isNullOrEmpty()) {
            holder.spritpreise_item_icon.setImageResource(R.drawable.service_icon_spritpreise)
        } else {
            // Glide loads the URL into this view and shows the same fuel drawable while loading
            // and when the load fails, so a row is never left without an icon.
            Glide.with(context)
                .load(item.icon)
                .placeholder(R.drawable.service_icon_spritpreise)
                .error(R.drawable.service_icon_spritpreise)
                .into(holder.spritpreise_item_icon)
        }

        holder.spritpreise_item_title.text = item.title
        holder.spritpreise_item_address.text = item.address
        holder.spritpreise_item_distance.text = item.distance
        holder.spritpreise_item_price.text = item.price
    }

    /**
     * The count is read on every call, so it follows the shared list as the screen refills it.
     */
    override fun getItemCount(): Int = data.size

}
