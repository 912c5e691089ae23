/*
 * Applies a stored visibility value to the browser's loading view when run, and records the same
 * value in the browser's loadingVisibility field.
 */
package net.jallarel.quavavel.android.api;

class LoadingVisibilityRunnable implements Runnable {
    final QuavavelBrowser browser;
    final int visibility;

    LoadingVisibilityRunnable(QuavavelBrowser browser, int visibility) {
        this.browser = browser;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        // Without a loading view nothing changes, not even the recorded loadingVisibility.
        if (browser.loadingView != null) {
            browser.loadingVisibility = visibility;
            browser.loadingView.setVisibility(visibility);
        }
    }
}
