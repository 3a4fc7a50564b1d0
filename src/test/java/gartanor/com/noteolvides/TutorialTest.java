/*
 * Checks that TutorialActivity shows five pages with one dot per page. The last page's button
 * reads "Comenzar" when the tutorial is opened from main and "Entendido" when it is opened from
 * settings, and it closes the activity in both cases. lastPageButton reaches that page by
 * selecting the fifth dot, so these tests also check that the dots move the pager.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TutorialTest extends AppTestCase {

    @Test
    public void tutorialShowsFivePagesWithDotsAndTheLastPageClosesIt() {
        TutorialActivity tutorial = start(TutorialActivity.class,
                new Intent(app, TutorialActivity.class).putExtra("from", "main"));
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        TabLayout dots = (TabLayout) tutorial.findViewById(R.id.tabDots);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getTabCount());

        Button btnStart = lastPageButton(tutorial);
        assertEquals("Comenzar", btnStart.getText().toString());
        btnStart.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialOpenedFromSettingsClosesWithEntendido() {
        SettingsActivity settings = start(SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // Row 10 of the settings opens the tutorial; getView builds the row view that
        // performItemClick needs.
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("settings", intent.getStringExtra("from"));

        TutorialActivity tutorial = start(TutorialActivity.class, intent);
        Button btnStart = lastPageButton(tutorial);
        assertEquals("Entendido", btnStart.getText().toString());
        btnStart.performClick();
        assertTrue(tutorial.isFinishing());
    }

    /** Taps the last dot and returns the button of the page then shown. */
    private Button lastPageButton(TutorialActivity tutorial) {
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        ((TabLayout) tutorial.findViewById(R.id.tabDots)).getTabAt(4).select();
        // Lets the pager move to the selected page before it is read.
        idle();
        // Confirms that the dot moved the pager to the last page.
        assertEquals(4, pager.getCurrentItem());
        return (Button) pager.findViewById(R.id.btnStart);
    }
}
