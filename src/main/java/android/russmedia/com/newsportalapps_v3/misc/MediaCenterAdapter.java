/*
 * RecyclerView adapter that shows media center items as tiles with image, title, duration and
 * publish date. Tapping any tile's image navigates the activity to the single urlForClick given at
 * construction, not to a per-item address. The context is held weakly and used only to inflate
 * rows. setFullscreen and destroyPlayer forward to activePlayer when one is set.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaCenterItem;
import android.russmedia.com.newsportalapps_v3.fragments.VideoFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaCenterAdapter extends RecyclerView.Adapter<MediaCenterAdapter.ViewHolder> {

    private ArrayList<MediaCenterItem> data;
    private VideoFragment activePlayer;
    private WeakReference<Context> contextRef;
    private String urlForClick;
    private RMActivity act;

    public MediaCenterAdapter(ArrayList<MediaCenterItem> data, Context context, String urlForClick, RMActivity act) {
        this.data = data;
        contextRef = new WeakReference<>(context);
        this.urlForClick = urlForClick;
        this.act = act;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.aufmacher_mediacenter_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int i) {
        // Exactly "0:00 min" swaps the play icon for the not-ready one; other values keep the
        // layout's icon. The hiding check below tests "00:00 min" instead, so a "0:00 min"
        // duration is still displayed.
        if (this.data.get(i).getDuration().equals("0:00 min")) {
            vh.playIcon.setImageDrawable(vh.itemView.getContext().getResources().getDrawable(R.drawable.icon_play_notready_yellow));
        } else {
            Log.d("DurationWasNot0Min", "Called");
        }

        vh.title.setText(this.data.get(i).getTitle());
        Glide.with(vh.itemView.getContext()).asBitmap().load(this.data.get(i).getImageURL()).into(vh.image);
        // An empty duration or "00:00 min" hides both the duration text and its separator dot.
        // Each holder is bound only to its own position (see getItemViewType), so the hidden state
        // does not carry over to other items.
        if (!this.data.get(i).getDuration().isEmpty() && !this.data.get(i).getDuration().equals("00:00 min")) {
            vh.duration.setText(this.data.get(i).getDuration());
        } else {
            vh.duration.setVisibility(View.GONE);
            vh.smallPointIcon.setVisibility(View.GONE);
        }
        vh.publishDate.setText(this.data.get(i).getPublishDate());
        // The top overlay becomes invisible only when both fields carry nothing: the duration is
        // empty, "00:00 min" or "null", and the date is empty or "null". INVISIBLE keeps the
        // overlay's space in the layout.
        if ((this.data.get(i).getDuration().isEmpty() || this.data.get(i).getDuration().equals("00:00 min") || this.data.get(i).getDuration().equals("null")) && (this.data.get(i).getPublishDate().isEmpty() || this.data.get(i).getPublishDate().equals("null"))) {
            vh.semiTransTile.setVisibility(View.INVISIBLE);
        }

        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urlForClick != null) {
                    // Every tile has the same target. A null urlForClick makes the click do
                    // nothing.
                    act.navigateTo(urlForClick, null, null, 0);
                }
            }
        });
    }

    /**
     * Returns whether a player received the request, or false when activePlayer is null.
     */
    public boolean setFullscreen(Boolean fullscreen) {
        if (activePlayer != null) {
            activePlayer.setFullscreen(fullscreen);
            return true;
        }
        return false;
    }

    public void destroyPlayer() {
        if (activePlayer != null) {
            activePlayer.destroy();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so an item's id changes when it moves.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // One view type per position, so each holder is created and rebound only for its own
        // position and is never recycled across items.
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView playIcon;
        private TextView title;

        private TextView duration;
        private TextView publishDate;
        private FrameLayout frameLayout;
        private ImageView smallPointIcon;
        private ConstraintLayout semiTransTile;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            playIcon = itemView.findViewById(R.id.mediacenter_play_icon);
            title = itemView.findViewById(R.id.mediacenter_title);
            duration = itemView.findViewById(R.id.mediacenter_time);
            publishDate = itemView.findViewById(R.id.mediacenter_category);
            frameLayout = itemView.findViewById(R.id.mediacenter_framelayout);
            smallPointIcon = itemView.findViewById(R.id.small_point_icon);
            semiTransTile = itemView.findViewById(R.id.semi_transparent_overlay_top);
        }
    }
}
