/*
 * Binds a list of HochzeitenItem entries to rows that each show an image and a title.
 * onCreateViewHolder inflates hochzeiten_item rows, and onBindViewHolder fills them. The image
 * comes from Glide or a fixed drawable, depending on whether the item has an image string, and the
 * title is copied as it is.
 */
package android.russmedia.com.newsportalapps_v3.adapters

import android.content.Context
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.dataobjects.HochzeitenItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class HochzeitenAdapter(private val context: Context, private val data: List<HochzeitenItem>) :
    RecyclerView.Adapter<HochzeitenAdapter.ViewHolder>() {

    /**
     * Looks up the image and title views once per inflated row, so a rebind on recycling reuses
     * them without another findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val hochzeiten_item_image: ImageView = itemView.findViewById(R.id.hochzeiten_item_image)
        val hochzeiten_title: TextView = itemView.findViewById(R.id.hochzeiten_title)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val clickedItem = data[position]

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.hochzeiten_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // Glide runs only for a non-null, non-empty image string. Placeholder and error use the
        // same drawable, so a pending load and a failed load look identical. Without an image the
        // recycled row's load is cancelled and it gets that drawable too.
        if(item.hochzeitenImage.isNullOrEmpty()){
            Glide.with(context).clear(holder.hochzeiten_item_image)
            holder.hochzeiten_item_image.setImageResource(R.drawable.hochzeiten_service_bg_image)
        }else{
            Glide.with(context)
                .load(item.hochzeitenImage)
                .placeholder(R.drawable.hochzeiten_service_bg_image)
                .error(R.drawable.hochzeiten_service_bg_image)
                .into(holder.hochzeiten_item_image)
        }

        // The title is set on every bind because a recycled row still holds the previous item's
        // text.
        holder.hochzeiten_title.text = item.hochzeitenTitle
    }

    /**
     * The count is the size of the list given to the constructor, so an empty list creates no
     * rows.
     */
    override fun getItemCount(): Int = data.size

}
