/*
 * Starts a local StandInServer and points the server_url preference at it. Then triggers a token
 * refresh on the instance-id service and checks that the server received exactly that token.
 * Registration finishes off the test thread, so the test polls for it.
 */
package net.obvolio.photogo.app;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIdServiceTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, new File("stubs/server-data")).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tokenRefreshRegistersTheTokenWithTheServer() throws Exception {
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        // Polls at most 100 times, 50 ms apart, about 5 seconds in all, and stops as soon as any
        // token arrives; a timeout then fails as a mismatch below.
        for (int i = 0; i < 100 && server.getRegisteredTokens().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // A one-element list also fails if the token was registered twice or a different token
        // arrived.
        assertEquals(Collections.singletonList(FirebaseInstanceId.getInstance().getToken()), server.getRegisteredTokens());
    }
}
