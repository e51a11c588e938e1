/*
 * Turns each NotdiensteItem into one notdienste_item row. onCreateViewHolder inflates the row, the
 * ViewHolder looks up its six views once, and onBindViewHolder fills them from the item at that
 * position. The discipline string in item.icon is used twice, as the shown text and as the key by
 * which UtilsService picks the icon. The list is only read here, and the row count is always its
 * size.
 */
package android.russmedia.com.newsportalapps_v3.adapters

import android.content.Context
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.activities.UtilsService
import android.russmedia.com.newsportalapps_v3.dataobjects.NotdiensteItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds NotdiensteItem entries to notdienste_item rows: discipline (item.icon holds it) with its
 * icon, name, address, phone and opening times.
 */
class NotdiensteAdapter(private val context: Context, private val data: List<NotdiensteItem>) :
    RecyclerView.Adapter<NotdiensteAdapter.ViewHolder>() {

    /**
     * Views are found once per holder, so binding a recycled row only sets values.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val notdienste_item_icon: ImageView = itemView.findViewById(R.id.notdienste_item_icon)
        val notdienste_item_type: TextView = itemView.findViewById(R.id.notdienste_item_type)
        val notdienste_item_name: TextView = itemView.findViewById(R.id.notdienste_item_name)
        val notdienste_item_address: TextView = itemView.findViewById(R.id.notdienste_item_address)
        val notdienste_item_phone: TextView = itemView.findViewById(R.id.notdienste_item_phone)
        val notdienste_item_hours: TextView = itemView.findViewById(R.id.notdienste_item_hours)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.notdienste_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // The icon resource comes from UtilsService for the EMERGENCIES service, keyed by
        // item.icon, so each discipline is looked up in that service's icon set.
        holder.notdienste_item_icon.setImageResource(
            UtilsService.getServiceIcon(UtilsService.ServiceType.EMERGENCIES, item.icon)
        )
        holder.notdienste_item_type.text = item.icon
        holder.notdienste_item_name.text = item.name
        holder.notdienste_item_address.text = item.address
        holder.notdienste_item_phone.text = item.number
        holder.notdienste_item_hours.text = item.telOpenHours
    }

    override fun getItemCount(): Int = data.size

}
