package gartanor.com.noteolvides;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts as a fresh install. The app keeps its state in the Util and DataController
 * singletons, which outlive a test in Robolectric's class loader, so they are dropped here; the
 * database and preferences are new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        for (Class<?> singleton : new Class<?>[]{Util.class, DataController.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Util.showCalendar = false;
        app = RuntimeEnvironment.getApplication();
        Util.getInstance().context = app;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Stores the built-in pills and chooses the one with this id, its package started daysAgo
     * days ago, as the settings screen would.
     */
    protected Settings choosePill(int id, int daysAgo) {
        Util.getInstance().saveLocalPills();
        Settings settings = DataController.getInstance().getSettings();
        settings.setAnticonceptivo(id);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -daysAgo);
        settings.setFecha_inicio(start.getTime());
        DataController.getInstance().saveSettings(settings);
        return settings;
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The list of a form screen, its rows, their texts and a tap on one. */
    protected static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** The row of a screen's list as it is shown, and a tap on it. */
    protected static View row(Activity activity, int position) {
        ShadowLooper.idleMainLooper();
        return list(activity).getChildAt(position);
    }

    protected static void click(Activity activity, int position) {
        list(activity).performItemClick(row(activity, position), position, position);
    }

    protected void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds, for background work such as AsyncTasks.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * The next activity that this one started, waiting for it when background work starts it.
     */
    protected Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
