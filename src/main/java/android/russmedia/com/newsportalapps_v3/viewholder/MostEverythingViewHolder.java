/*
 * Binds a MostEverythingElement by looking up the row's list container and the two tab headers
 * with their underlines and layouts. It hands those views and the activity to the element, then
 * asks the element to show its data. The holder itself draws nothing: the element owns the tab
 * behaviour and the list contents. The other holder callbacks do nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MostEverythingElement;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class MostEverythingViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    private int design;
    public RMActivity act;

    public View convertView;
    ListObject lo;
    public LinearLayout list;
    public TextView mostRead, mostCommented;
    public View underlineRead, underlineComment;
    public ConstraintLayout mostRead_layout,mostCommented_layout;

    @Override
    public void setCurrentItem(int position, ListObject lo) {
        // Views are looked up again on each bind rather than cached once in the constructor.
        this.lo = lo;
        MostEverythingElement mostEverythingElement = (MostEverythingElement) lo;
        list = convertView.findViewById(R.id.mostread_everything_list);

        mostRead = convertView.findViewById(R.id.most_everything_mostread);
        underlineRead = convertView.findViewById(R.id.most_everything_mostread_underline_view);

        mostCommented = convertView.findViewById(R.id.most_everything_mostcommented);
        underlineComment = convertView.findViewById(R.id.most_everything_mostcommented_underline_view);

        mostRead_layout = convertView.findViewById(R.id.most_everything_mostread_layout);
        mostCommented_layout = convertView.findViewById(R.id.most_everything_mostcommented_layout);

        // Activity, views and tab elements are all handed over before showData. showData is called
        // last, so the element already has every view it renders into.
        mostEverythingElement.setAct(act);
        mostEverythingElement.setViews(convertView,list);

        mostEverythingElement.setTabElements(mostRead,underlineRead,mostCommented,underlineComment,mostRead_layout,mostCommented_layout);
        mostEverythingElement.showData();
    }

    public MostEverythingViewHolder(View v, RMActivity activity, int design) {
        super(v);
        convertView = v;
        act = activity;
        this.design = design;
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void translate(boolean animate) {

    }

    @Override
    public void on_reload() {

    }
}
