package org.robolectric.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** With RealTabHost: Robolectric's TabSpec shadow keeps no indicator; the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
