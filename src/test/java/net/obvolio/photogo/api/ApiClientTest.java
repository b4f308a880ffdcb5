/*
 * Runs ApiClient against a StandInServer serving stubs/server-data, which the server_url
 * preference points at before the client is built. Checks that the sticker list mirrors the
 * server's pack folders with download links on the local server. Also checks that purchase and
 * subscription checks both come back false.
 */
package net.obvolio.photogo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StandInServer server;
    private ApiClient client;

    @Before
    public void startServer() throws Exception {
        // The port is not fixed; the test reads the one in use from getPort for the URL below.
        server = new StandInServer(0, new File("stubs/server-data")).start();
        // commit writes synchronously, so the client constructed next already sees the local URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
        client = new ApiClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void stickerListComesFromTheServersPacks() throws Exception {
        // The URL names an outside host, yet the expected count, keys and links all come from the
        // local server's data.
        JSONArray stickers = new JSONArray(client.httpGet("https://api.sticker-store.example/stickers.json"));
        // One entry per folder under stubs/server-data/stickers, with crowns expected first and
        // its zip_url on the local port.
        assertEquals(new File("stubs/server-data/stickers").list().length, stickers.length());
        assertEquals("crowns", stickers.getJSONObject(0).getString("key_id"));
        assertTrue(stickers.getJSONObject(0).getString("zip_url").startsWith("http://127.0.0.1:" + server.getPort() + "/"));
    }

    @Test
    public void purchasesAndSubscriptionsAreRefused() throws Exception {
        assertFalse(client.checkPurchase("stickers", "stars", "order-1", "token-1"));
        assertFalse(client.checkSubscription("order-2", "token-2", "monthly"));
    }
}
