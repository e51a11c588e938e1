/*
 * Plays a looping precipitation-radar animation on a Google map. The constructor fixes the camera
 * and creates 24 hidden ground overlays, one per 15-minute step starting six hours back. Each
 * overlay image is loaded by MapOverlayTask into its slot in the shared overlays list.
 * added_all_overlays attaches the listener that shows the frame at the SeekBar's progress and
 * hides the one before it, then starts a one-second timer. Each tick advances the SeekBar on the
 * UI thread, and the progress change drives the frame switch.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.MapOverlayTask;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RMWeatherRadarHandler {

    /**
     * Pre-filled with 24 nulls so tasks can set their index in any order; show and hide assume the
     * slot is filled.
     */
    ArrayList<GroundOverlay> overlays;
    private SeekBar seekBar;
    private RMFragment fragment;
    private TextView day_time;
    /**
     * Time labels, parallel to overlays by index.
     */
    private ArrayList<String> times;

    Timer myTimer;

    /**
     * Mirrors the SeekBar progress the timer will set next.
     */
    private int timer_value;
    private Runnable Timer_Tick = new Runnable() { public void run() {
        // Wraps around: after progress 23 the next tick sets 0.
        if (timer_value == seekBar.getMax()) {
            timer_value = 0;
        }
        else
            timer_value = timer_value + 1;

        seekBar.setProgress(timer_value);
    } };

    public void resume_timer() {
        // Goes on from the frame shown, so the next tick hides that one.
        timer_value = seekBar.getProgress();

        // A new Timer is created on each resume with no initial delay and a 1000 ms period;
        // pause_timer cancels only the one held here.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the SeekBar update is posted
                // to the UI thread in TimerMethod.
                TimerMethod();
            }
        }, 0, 1000);
    }

    public void pause_timer() {
        if (myTimer != null)
            myTimer.cancel();
    }

    private void TimerMethod() {
        // When the fragment has no activity the tick is skipped, but the timer keeps running.
        if (fragment != null && fragment.getActivity() != null && Timer_Tick != null)
            fragment.getActivity().runOnUiThread(Timer_Tick);
    }

    public RMWeatherRadarHandler(final RMFragment act, final GoogleMap gmap, SeekBar seekbar, TextView data_time) {

        seekBar = seekbar;
        fragment = act;
        day_time = data_time;
        times = new ArrayList<String>();


        gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Fixed camera position at zoom 7.5.
        gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.204, 9.934), 7.5f));
        gmap.setTrafficEnabled(false);
        gmap.getUiSettings().setZoomControlsEnabled(false);

        Date datetime = new Date(); // sets date to current
        final Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTime(datetime); // sets calendar time/date

        // Start six hours back at the full hour; 24 frames at 15 minutes span six hours, e.g. now
        // 14:37 gives frames 08:00 through 13:45.
        cal.add(Calendar.HOUR_OF_DAY, -6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        overlays = new ArrayList<GroundOverlay>(24);

        // populate with null so we can allocate later on index
        for (int i = 0; i < 24; i++) {
            overlays.add(i, null);
        }

        for (int i = 0;i < 24; i++) {
            // The formatted time becomes part of the image file name requested below, e.g. a frame
            // at 08:00 ends in "_0800".
            SimpleDateFormat sdf_url = new SimpleDateFormat("yMMdd_HHmm");
            SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
            String url_fname = sdf_url.format(cal.getTime());
            times.add(i,sdf_time.format(cal.getTime()));

            GroundOverlayOptions overlayOptions = new GroundOverlayOptions();
            overlayOptions.transparency(0.6f);

            LatLngBounds.Builder llbbuild = new LatLngBounds.Builder();
            llbbuild.include(new LatLng(46.40264354670494, 8.38825988769532));
            llbbuild.include(new LatLng(48.13515502150234, 12.473757743835456));

            LatLngBounds llb = llbbuild.build();
            overlayOptions.positionFromBounds(llb);
            // Every frame starts hidden; only the progress listener makes one visible.
            overlayOptions.visible(false);

            // The task gets the shared list, its slot index i and the total of 24.
            MapOverlayTask mot = new MapOverlayTask(fragment.getActivity(), this, gmap, overlayOptions, overlays, i, 24);

            mot.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://niederschlag.lwz-vorarlberg.at/rincaportal/portallib/v2020//php/API/_factory.php?pu=default&op=wmsimg&a=INCAL_VW1398&p=INCAL_RR05m_vwr&i=" + url_fname + ".gif&lm=1583743120");

            // Advanced after use, so frame i is at start + 15·i minutes.
            cal.add(Calendar.MINUTE, 15);
        }

        // Max 23 matches overlay indices 0 to 23.
        seekBar.setMax(23);
    }

    public void added_all_overlays() {
        // Consuming every touch stops the user from dragging, so only the timer moves the bar.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar.setVisibility(View.VISIBLE);

        final int seekbar_max = seekBar.getMax();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int max = seekbar_max;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Index 0 hides the last frame, 23, which closes the loop.
                GroundOverlay prev = progress == 0 ?
                        overlays.get(overlays.size() - 1) :
                        overlays.get(progress - 1);
                GroundOverlay act = overlays.get(progress);
                show(act);
                hide(prev);

                 if (day_time != null)
                     day_time.setText(times.get(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Playback starts only after the listener is in place, so every tick switches frames.
        resume_timer();
    }


    private void hide(GroundOverlay overlay) {
        overlay.setVisible(false);
    }

    private void show(GroundOverlay overlay) {
        overlay.setVisible(true);
    }
}
