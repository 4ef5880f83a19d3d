// Stand-in for a CordovaFragment, a fragment to host a Cordova web view: the app only extends it (with
// BaseWebViewFragment, which nothing shows), so it is a plain fragment.
package org.apache.cordova;

import android.support.v4.app.Fragment;

public class CordovaFragment extends Fragment {
}
