/*
 * Adapter for the traffic report list: each VerkehrsMeldungenItem becomes one
 * verkehrs_meldungen_item row, with its views found once per ViewHolder and filled in
 * onBindViewHolder. The icon always goes through Glide from item.icon, and the five texts are
 * copied straight from the item without any formatting.
 */
package android.russmedia.com.newsportalapps_v3.adapters

import android.content.Context
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.dataobjects.VerkehrsMeldungenItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

/**
 * Binds VerkehrsMeldungenItem entries to verkehrs_meldungen_item rows: the road number in white on
 * its badge, the road, the place, the distance and the extra travel time.
 */
class VerkehrsMeldungenAdapter(private val context: Context, private val data: List<VerkehrsMeldungenItem>) :
    RecyclerView.Adapter<VerkehrsMeldungenAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val verkehr_item_icon: ImageView = itemView.findViewById(R.id.verkehr_item_icon)
        val verkehr_item_road_number: TextView = itemView.findViewById(R.id.verkehr_item_road_number)
        val verkehr_item_road: TextView = itemView.findViewById(R.id.verkehr_item_road)
        val verkehr_item_address: TextView = itemView.findViewById(R.id.verkehr_item_address)
        val verkehr_item_distance: TextView = itemView.findViewById(R.id.verkehr_item_distance)
        val verkehr_item_extra_time: TextView = itemView.findViewById(R.id.verkehr_item_extra_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.verkehrs_meldungen_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // Every row makes a Glide request, even when item.icon is empty. The traffic drawable
        // shows while loading and when the load fails, and a new load into a recycled view
        // replaces the previous row's image.
        Glide.with(context)
            .load(item.icon)
            .placeholder(R.drawable.service_icon_verkehr)
            .error(R.drawable.service_icon_verkehr)
            .into(holder.verkehr_item_icon)

        // The badge shows the text of whiteTextIcon exactly as it came in the item.
        holder.verkehr_item_road_number.text = item.whiteTextIcon
        holder.verkehr_item_road.text = item.roadName
        holder.verkehr_item_address.text = item.address
        holder.verkehr_item_distance.text = item.distance
        holder.verkehr_item_extra_time.text = item.extraTime
    }

    /**
     * The size is fixed to the list given at construction; the activity builds a new adapter for
     * each answer instead of notifying this one.
     */
    override fun getItemCount(): Int = data.size

}
