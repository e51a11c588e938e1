/*
 * Pages publish EventData through setRequest and the activity observes getRequest. LiveData holds
 * only the latest value, so a newly attached observer receives the last event again.
 */
package android.russmedia.com.newsportalapps_v3.models;

import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.EventData;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Carries the events of an activity's pages (loaded lists, refreshes, tracking) to the activity.
 */
public class EventModel extends ViewModel {
    private final MutableLiveData<EventData> request = new MutableLiveData<>();

    public LiveData<EventData> getRequest() {
        return request;
    }

    /**
     * On the main thread the event is delivered at once; from another thread (a page's retry
     * timer) it is posted to the main thread.
     */
    public void setRequest(EventData data) {
        // Compares the calling thread's Looper with the main one; a thread without a Looper gets
        // null and takes the post path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.setValue(data);
        } else {
            request.postValue(data);
        }
    }
}
