// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): the pull settings.
package uk.co.senab.actionbarpulltorefresh.library;

/**
 * Unlike the library's options, these hold no header or refresh-on-up settings.
 */
public class Options {

    /** How far a pull must go to start a refresh, as a fraction of the layout's height. */
    final float refreshScrollDistance;

    Options(float refreshScrollDistance) {
        this.refreshScrollDistance = refreshScrollDistance;
    }

    public float getRefreshScrollDistance() {
        return refreshScrollDistance;
    }

    public static class Builder {
        private float refreshScrollDistance = 0.5f;

        public Builder() {
        }

        public Builder scrollDistance(float refreshScrollDistance) {
            this.refreshScrollDistance = refreshScrollDistance;
            return this;
        }

        public Options build() {
            return new Options(refreshScrollDistance);
        }
    }
}
