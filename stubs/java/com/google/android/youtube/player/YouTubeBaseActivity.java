// Stand-in for the YouTube Android Player API, which no registry serves: the player is not
// rebuilt. It only lets the app's code run.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
