/* Stand-in for the YouTube Android Player API (not served): type level only. The app's VideoFragment
 * extends it, but nothing in the app creates or initialises a VideoFragment, so no player is made. */
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment {
}
