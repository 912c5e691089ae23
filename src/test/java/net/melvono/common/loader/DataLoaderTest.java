/*
 * Runs DataLoader against the ApiServer with a callback that records each onLoadResult in results
 * and sets errorShown when showErrorView is called. A body with c of 0 marks the loader as loaded.
 * A nonzero c still arrives as a success carrying that code, leaves the loader unloaded and shows
 * the error view. A path the server does not answer shows the error view the same way.
 */
package net.melvono.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norridor.android.AppRun;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.request2.ApiUrls;

import net.melvono.common.http.RequestConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private ApiServer server;
    private final List<String> results = new ArrayList<>();
    private boolean errorShown;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A loader whose callback writes down each result as "success code data". */
    private DataLoader<JsonBaseImpl> loader(final String path) {
        // Parsing goes through ApiUrls.fromJson with the class given in the request, and this
        // callback is the only way the test sees the loader's results.
        return new DataLoader<>(RuntimeEnvironment.getApplication(), new DataLoader.LoadCallback<JsonBaseImpl>() {
            public RequestConfig<JsonBaseImpl> createRequest(boolean refresh) {
                return new RequestConfig<>("https://api.gamecenter.example" + path, JsonBaseImpl.class, false);
            }

            public void onLoadingChanged(boolean isLoading, boolean fromCache) {
            }

            public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode, JsonBaseImpl object) {
                // Each entry joins isSuccess, errorCode and the parsed data, so "true 0 [甲, 乙]" is
                // a success with code 0 and a two-item list.
                results.add(isSuccess + " " + errorCode + " " + (object == null ? null : object.getData()));
            }

            public void onLoadComplete(boolean fromCache, boolean refresh) {
            }

            public boolean hasData() {
                return false;
            }

            public void showErrorView() {
                errorShown = true;
            }
        }, (json, cls) -> ApiUrls.fromJson(json, cls), false);
    }

    @Test
    public void aPageWithCodeZeroReachesTheCallbackAndCountsAsLoaded() {
        server.put("/list/page/", "{\"c\":0,\"msg\":\"\",\"d\":[\"甲\",\"乙\"]}");
        DataLoader<JsonBaseImpl> loader = loader("/list/page/");
        loader.start();
        AppRun.waitUntil(() -> !results.isEmpty());

        assertEquals("[true 0 [甲, 乙]]", results.toString());
        assertTrue(loader.isLoaded());
        assertFalse(errorShown);
    }

    @Test
    public void anErrorCodeIsHandedOnUnloadedAndShowsTheErrorViewAsAFailedRequestDoes() {
        server.put("/list/page/", "{\"c\":1,\"msg\":\"该游戏已下架\",\"d\":null}");
        DataLoader<JsonBaseImpl> loader = loader("/list/page/");
        loader.start();
        AppRun.waitUntil(() -> !results.isEmpty());
        // A body with c of 1 still counts as a successful request: isSuccess is true, errorCode
        // carries the 1, and the data is null.
        assertEquals("true 1 null", results.get(0));
        assertFalse(loader.isLoaded());
        assertTrue(errorShown);

        // Reset so the next assert shows that the failed request raised the error view itself.
        errorShown = false;
        // No answer is registered for this path, so the callback gets false with code -1.
        loader("/list/missing/").start();
        AppRun.waitUntil(() -> results.size() == 2);
        assertEquals("false -1 null", results.get(1));
        assertTrue(errorShown);
    }
}
