// Stand-in for the swipe.back.lib pull helper (no public library): builds the pull settings of the
// pull-to-refresh stand-in; edgeRatio is the share of the layout's height a pull must cover.
package swipe.back.lib.core.api.config;

import uk.co.senab.actionbarpulltorefresh.library.Options;

public class SwipeConfigBuilder extends Options.Builder {

    public SwipeConfigBuilder edgeRatio(float ratio) {
        scrollDistance(ratio);
        return this;
    }
}
