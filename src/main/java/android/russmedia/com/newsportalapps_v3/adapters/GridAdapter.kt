/*
 * Shows a grid of service tiles and starts an activity when a tile is tapped. Each tile gets a
 * Glide-loaded background image, an icon and a title. A tap records the adapter position in
 * clickedPositions, and onBindViewHolder reads that set to dim those tiles. A recorded position
 * ignores further taps until clearClickedPositions empties the set and rebinds the rows.
 */
package android.russmedia.com.newsportalapps_v3.adapters

import android.content.Context
import android.content.Intent
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.activities.ActivityCategory
import android.russmedia.com.newsportalapps_v3.dataobjects.GridItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class GridAdapter(private val context: Context, private val data: List<GridItem>) :
    RecyclerView.Adapter<GridAdapter.ViewHolder>() {

    /**
     * Holds adapter indexes, not items, so a mark stays with its position even if the list behind
     * it changes.
     */
    private val clickedPositions = mutableSetOf<Int>()

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val serviceBackgroundImage: ImageView = itemView.findViewById(R.id.service_background_image)
        val serviceIcon: ImageView = itemView.findViewById(R.id.service_icon)
        val serviceTitle: TextView = itemView.findViewById(R.id.service_title)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // NO_POSITION is -1, so this check keeps a tap during a layout change from indexing
            // data with it.
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION && !clickedPositions.contains(position)) {
                // The position is recorded before launching, so a quick second tap is dropped.
                // Alpha is not touched here, so the dimming shows only when the row is next bound.
                clickedPositions.add(position)
                val clickedItem = data[position]

                // Tiles are matched by exact title text. Only the Hochzeiten tile opens
                // ActivityCategory with a fixed URL and design 0; every other tile starts its own
                // activityClass.
                if (clickedItem.title == "Hochzeiten") {
                    // Create intent for ActivityCategory and pass the category_url
                    val intent = Intent(context, ActivityCategory::class.java)
                    intent.putExtra("category_url", "https://api.example/1.2/at/portal/filteredcategory/?cat=meinegemeinde&title=Hochzeiten&args=%7B%22post_type%22%3A%22nnp_weddings%22%7D")
                    intent.putExtra("design", 0)
                    context.startActivity(intent)
                }else{
                    // Create intent for the clicked item's activity
                    val intent = Intent(context, clickedItem.activityClass)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.grid_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        Glide.with(context)
            .load(item.backgroundImageResource)
            .placeholder(R.drawable.weather_background_image)
            .error(R.drawable.rf_baseline_error_outline_red)
            .into(holder.serviceBackgroundImage)

        Glide.with(context)
            .load(item.serviceIconResource)
            .placeholder(R.drawable.rf_baseline_download_black)
            .error(R.drawable.rf_baseline_error_red)
            .into(holder.serviceIcon)


        holder.serviceTitle.text = item.title

        // Dim items that were already clicked
        if (clickedPositions.contains(position)) {
            // Both branches set alpha because holders are recycled. Without the reset, a dimmed
            // view reused for an unclicked position would stay faded.
            holder.itemView.alpha = 0.5f // Changing opacity
        } else {
            holder.itemView.alpha = 1.0f // Reset opacity
        }

    }

    override fun getItemCount(): Int = data.size

    fun clearClickedPositions() {
        clickedPositions.clear()
        // This rebinds every row, so alpha returns to 1.0 and every tile accepts taps again.
        notifyDataSetChanged()
    }

    fun openCategory(category_url: String, design: Int) {
    }

}
