/*
 * Pages call setRequest with an ActionBarRequest, and the activity observes getRequest, which
 * exposes the LiveData read-only.
 */
package android.russmedia.com.newsportalapps_v3.models;

import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Carries the action bar wishes of an activity's pages to the activity.
 */
public class ActionBarModel extends ViewModel {
    private final MutableLiveData<ActionBarRequest> request = new MutableLiveData<>();

    public LiveData<ActionBarRequest> getRequest() {
        return request;
    }

    /**
     * Delivered at once on the main thread, posted from any other thread.
     */
    public void setRequest(ActionBarRequest data) {
        // setValue is only allowed on the main thread. postValue delivers later, and when several
        // posts arrive before delivery only the last one reaches observers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.setValue(data);
        } else {
            request.postValue(data);
        }
    }
}
