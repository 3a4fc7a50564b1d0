/*
 * Runs the app's start from the launcher intent against a stub ServicesServer that the whole class
 * shares, started once on the port of Util.SERVICES_PATH and stopped after the last test. Offline,
 * the splash loads 17 local pills, and MainActivity opens the tutorial and then settings on the
 * pill list. Online, the server updates pill 114, adds pills 200 and 201, and supplies the banner
 * and two surprises. A third test points GetPills at a closed port and checks that the failure
 * leaves no pills.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.URL;

import gartanor.com.noteolvides.asyncs.GetPills;
import gartanor.com.noteolvides.classes.Banner;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.listeners.AsyncFinish;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;
import stubserver.ServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start, offline and online, and the pill download it rests on. */
public class StartTest extends AppTestCase {

    /**
     * As a class rule, the folder exists before startServer asks it for a file and is removed
     * after stopServer.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static ServicesServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServicesServer.start(new URL(Util.SERVICES_PATH).getPort(), tmp.newFile("joins.txt"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Intent launcher() {
        // Built like the home screen's launch, so the splash sees ACTION_MAIN with
        // CATEGORY_LAUNCHER.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
    }

    private static void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstStartOffline() throws Exception {
        // With the server out of reach, the start still reaches MainActivity and asks for both
        // settings and the tutorial; the 17 pills come from local data only.
        offline();
        Activity splash = start(SplashScreenActivity.class, launcher());
        Intent toMain = started(splash);
        assertOpens(MainActivity.class, toMain);
        assertTrue(toMain.getBooleanExtra("goToSettings", false));
        assertTrue(toMain.getBooleanExtra("showTutorial", false));
        assertEquals(17, DataController.getInstance().getPills().size());
        // The stored list and Util's in-memory list must agree in size.
        assertEquals(17, Util.getInstance().pills.size());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // The splash finishes once it has handed over to MainActivity.
        assertTrue(splash.isFinishing());
        assertNotNull(main.get().findViewById(R.id.txtCurrentMonth));
        // With showTutorial set, MainActivity opens the tutorial first and tags it as coming from
        // "main".
        Intent toTutorial = started(main.get());
        assertOpens(TutorialActivity.class, toTutorial);
        assertEquals("main", toTutorial.getStringExtra("from"));

        TutorialActivity tutorial = start(TutorialActivity.class, toTutorial);
        ((ViewPager) tutorial.findViewById(R.id.viewPager)).setCurrentItem(4);
        // Lets the pager settle on the last page before its button is read.
        idle();
        Button btnStart = tutorial.findViewById(R.id.btnStart);
        // From main, the last button does not read "Entendido", the label used when the tutorial
        // comes from settings.
        assertFalse("Entendido".equals(btnStart.getText().toString()));
        btnStart.performClick();
        assertTrue(tutorial.isFinishing());

        // Back from the tutorial: settings open on the pill list.
        main.pause().resume();
        // The resume after the tutorial triggers goToSettings, and settings then opens
        // PillsActivity at once because of goToPills.
        Intent toSettings = started(main.get());
        assertOpens(SettingsActivity.class, toSettings);
        assertTrue(toSettings.getBooleanExtra("goToPills", false));
        SettingsActivity settings = start(SettingsActivity.class, toSettings);
        assertOpens(PillsActivity.class, started(settings));
    }

    @Test
    public void startOnline() throws Exception {
        // Pills saved locally beforehand make this a start with stored data; the splash then skips
        // the tutorial but still sends the user to settings.
        Util.getInstance().saveLocalPills();
        Activity splash = start(SplashScreenActivity.class, launcher());
        Intent toMain = started(splash);
        assertOpens(MainActivity.class, toMain);
        assertTrue(toMain.getBooleanExtra("goToSettings", false));
        assertFalse(toMain.getBooleanExtra("showTutorial", true));

        // MainActivity starts only once the banner has come.
        Banner banner = Util.getInstance().banner;
        // Banner paths are resolved against SERVICES_PATH, so the image and the link point at the
        // stub.
        assertEquals(Util.SERVICES_PATH + "images/banner.png", banner.getImage());
        assertEquals(Util.SERVICES_PATH + "promo.html", banner.getLink());

        // 114 is updated from the server, 200 and 201 are new.
        Pill ginovin = DataController.getInstance().getPillById(114);
        assertEquals(Util.SERVICES_PATH + "images/pill_a.png", ginovin.getImage());
        assertEquals("Ginovin", ginovin.getNombre());
        assertEquals("Nova 21", DataController.getInstance().getPillById(200).getNombre());
        assertEquals(7, DataController.getInstance().getPillById(200).getDescanso());
        // The 17 local pills plus the new 200 and 201 make 19, because 114 is updated in place,
        // not added.
        assertEquals(19, DataController.getInstance().getPills().size());
        assertEquals(19, Util.getInstance().pills.size());

        // Surprises arrive in the background after the start, so the test polls until the list is
        // set.
        waitFor(() -> Util.getInstance().surprises != null);
        assertEquals(2, Util.getInstance().surprises.size());
        assertEquals("Sorteo de un kit de verano", Util.getInstance().surprises.get(0).getTitle());

        // The banner: a tap on it opens its link.
        MainActivity main = start(MainActivity.class, toMain);
        // goToSettings makes MainActivity start settings first; taking that intent here means the
        // next one read is the banner's.
        assertOpens(SettingsActivity.class, started(main));
        main.findViewById(R.id.imgBanner).performClick();
        Intent web = started(main);
        assertOpens(WebViewActivity.class, web);
        assertEquals(banner.getLink(), web.getStringExtra("url"));
    }

    @Test
    public void getPillsServerUnreachable() throws Exception {
        // The static path is shared by every test in the JVM, so it is saved here and restored in
        // finally.
        String path = Util.SERVICES_PATH_GET_PILLS;
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket at once leaves a port with
        // nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Util.SERVICES_PATH_GET_PILLS = "http://localhost:" + closedPort + "/getPastillas.php";
        try {
            // A one-slot array lets the anonymous listener write the result; null means end has
            // not been called yet.
            final Boolean[] result = new Boolean[1];
            GetPills getPills = new GetPills();
            getPills.setListener(new AsyncFinish() {
                @Override
                public void end(boolean isOK) {
                    result[0] = isOK;
                }
            });
            getPills.execute();
            waitFor(() -> result[0] != null);
            assertFalse(result[0]);
            // A failed download stores nothing, so both lists stay at 0.
            assertEquals(0, DataController.getInstance().getPills().size());
            assertTrue(Util.getInstance().pills.isEmpty());
        } finally {
            Util.SERVICES_PATH_GET_PILLS = path;
        }
    }
}
