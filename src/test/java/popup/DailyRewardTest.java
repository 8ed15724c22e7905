/*
 * Checks the daily reward against a local time server. Before the tests, the real Gdx.net is
 * wrapped in a proxy that passes every call through, but gives sendHttpRequest a listener that
 * forwards to the game's own listener and then counts down the shared latch `answered`. startOn
 * points the game at the server with a clock offset in seconds and makes a new latch before each
 * start. It then waits for that latch and plays one frame. assertPaid reads the saved streak, the
 * credits and the top popup.
 */
package popup;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.HudElement;
import platform.TimeServer;
import playerdata.PlayerData;
import playerdata.SaveData;
import screens.MenuScreen;
import support.Headless;

public class DailyRewardTest {
    static HttpServer server;
    static Net net;
    static CountDownLatch answered;

    @BeforeClass
    public static void startTimeServer() throws Exception {
        // The port is read back through getAddress in startOn, so the tests never fix one.
        server = TimeServer.start(0);
        // Gdx.net only exists once an application runs, so one is started if needed before the
        // real Net is captured.
        if (Headless.app == null)
            Headless.start();
        // counts the game's time request down once its listener has answered (and posted) or failed
        net = Gdx.net;
        // The wrapper reads `answered` only when a callback fires, so startOn must replace the
        // latch before the game sends its request. The count drops after the game's listener
        // returns, so a released latch means that listener has finished.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (p, m, args) -> {
            if (m.getName().equals("sendHttpRequest")) {
                Net.HttpResponseListener game = (Net.HttpResponseListener) args[1];
                args[1] = new Net.HttpResponseListener() {
                    public void handleHttpResponse(Net.HttpResponse r) { game.handleHttpResponse(r); answered.countDown(); }
                    public void failed(Throwable t) { game.failed(t); answered.countDown(); }
                    public void cancelled() { game.cancelled(); answered.countDown(); }
                };
            }
            return m.invoke(net, args);
        });
    }

    @AfterClass
    public static void stopTimeServer() {
        // Puts back the real Net and clears both properties, so later tests neither go through the
        // wrapper nor inherit this server or offset.
        Gdx.net = net;
        server.stop(0);
        System.clearProperty("timeserver.url");
        System.clearProperty("timeserver.offset");
    }

    /** Starts the game at now + days (afresh if first, else after a save) and waits for the time server's answer. */
    static SaveData startOn(double days, boolean first, HttpServer time) throws InterruptedException {
        System.setProperty("timeserver.url", "http://localhost:" + time.getAddress().getPort() + "/");
        // Days become whole seconds, with the fraction dropped by the cast. For example, 3.1 days
        // gives 267840 s.
        System.setProperty("timeserver.offset", String.valueOf((long) (days * 86400)));
        answered = new CountDownLatch(1);
        // A later start saves first, so that create reloads the streak and credits from the file.
        if (first) {
            Headless.start();
        } else {
            PlayerData.saveFileData();
            Headless.game.create();
        }
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertFalse(PopupManager.hasPopups()); // answered, but paid only on the game's thread
        // The payment runs inside this frame, on the game's thread.
        Headless.frames(1);
        return PlayerData.getFileData();
    }

    static void assertPaid(SaveData data, int day, int credits) throws ReflectiveOperationException {
        assertEquals(day, data.dailyRewardDay);
        assertEquals(credits, data.credits);
        Popup popup = PopupManager.stack.get(PopupManager.stack.size() - 1);
        assertTrue(popup instanceof CreditsPopup);
        java.lang.reflect.Field scale = HudElement.class.getDeclaredField("animationScale");
        scale.setAccessible(true);
        for (HudElement e : popup.widgets)
            if (e.name.startsWith("marker")) {
                // Only the marker for the paid day uses the selected image; the assertion message
                // names the marker that failed.
                assertEquals(e.name, e.name.equals("marker" + day), "tab_menu_selected".equals(e.animationName));
                // the day's highlight is drawn the size of its marker, leaving the next days readable
                if (e.animation != null) {
                    assertEquals(e.bounds.width, e.animation.getKeyFrame(0).getWidth() * scale.getFloat(e), 0.01f);
                    assertEquals(e.bounds.height, e.animation.getKeyFrame(0).getHeight() * scale.getFloat(e), 0.01f);
                }
            }
    }

    @Test
    public void streakDayOneDayTwoGapSameDay() throws Exception {
        // The offsets are 0, 1 and 3 days, and each paid start adds 10 credits from 100. Day 3
        // follows a one-day gap, so the streak falls back to 1. At 3.1 days the reward was already
        // paid that day, so the credits stay at 130.
        assertPaid(startOn(0, true, server), 1, 110);
        assertPaid(startOn(1, false, server), 2, 120);
        assertPaid(startOn(3, false, server), 1, 130);
        SaveData data = startOn(3.1, false, server);
        assertEquals(130, data.credits);
        assertEquals(1, data.dailyRewardDay);
        assertFalse(PopupManager.hasPopups());
    }

    @Test
    public void withoutTheTimeServerNothingIsPaid() throws Exception {
        // The server is stopped at once, so its port has no listener and the request fails. The
        // wrapped failed still counts the latch down.
        HttpServer gone = TimeServer.start(0);
        gone.stop(0);
        SaveData data = startOn(0, true, gone);
        assertTrue(Headless.screen() instanceof MenuScreen);
        assertEquals(100, data.credits);
        assertEquals(0, data.dailyRewardDay);
        assertFalse(PopupManager.hasPopups());
    }
}
