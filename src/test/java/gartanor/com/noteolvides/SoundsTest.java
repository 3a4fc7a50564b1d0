/*
 * Drives the melody picker. A settings row opens SoundsActivity for a result with a
 * "melodiaToSave" extra. A tap on a melody row plays that melody through the activity's mp field,
 * moves the single tick to that row and writes the melody into the stored Settings. List position
 * i maps to raw resource and stored name mel(i+1), so position 3 plays R.raw.mel4 and saves
 * "mel4". Each test calls playable for a resource before clicking its row, because the shadow
 * MediaPlayer only plays registered sources.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.util.DataController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SoundsTest extends AppTestCase {

    @Test
    public void tappedMelodyPlaysAndIsSavedForTheTakePillReminder() {
        SettingsActivity settings = start(SettingsActivity.class);
        ListView settingsList = list(settings);
        // Row 5 of the settings shows the take-pill melody's name, which starts as "Tiempo", the
        // name at position 0 of the melody list.
        assertEquals("Tiempo", text(settingsList, 5));
        ShadowActivity.IntentForResult next = openSounds(settings, 5, 0);
        SoundsActivity sounds = start(SoundsActivity.class, next.intent);
        ListView list = list(sounds);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Tiempo", text(list, 0));
        assertEquals("Mágico", text(list, 8));
        // The stored default for this reminder is "mel1", so position 0 is the one ticked.
        assertEquals(0, ticked(list));

        playable(R.raw.mel4);
        click(list, 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.mp).getState());
        assertEquals(R.raw.mel4, shadowOf(sounds.mp).getSourceResId());
        assertEquals(3, ticked(list));
        assertEquals("mel4", stored().getMelodia_tomar_pastillas());
        // Only the reminder chosen by melodiaToSave 0 changes; the buy reminder keeps its "mel2".
        assertEquals("mel2", stored().getMelodia_comprar_pastillas());

        // Even a cancelled result makes the settings reread the stored melody, so the subtitle
        // turns to "Alarma", the name at position 3.
        shadowOf(settings).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Alarma", text(settingsList, 5));
    }

    @Test
    public void buyReminderMelodyIsTickedAndSavedAndOnlyOnePlays() {
        SettingsActivity settings = start(SettingsActivity.class);
        SoundsActivity sounds = start(SoundsActivity.class, openSounds(settings, 9, 1).intent);
        ListView list = list(sounds);
        // melodiaToSave 1 selects the buy reminder, whose stored "mel2" ticks position 1.
        assertEquals(1, ticked(list));

        playable(R.raw.mel5);
        playable(R.raw.mel8);
        click(list, 4);
        // The first player is kept because the second tap replaces mp; that first player must then
        // be released (END), so two previews never overlap.
        MediaPlayer first = sounds.mp;
        click(list, 7);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.mp).getState());
        assertEquals(R.raw.mel8, shadowOf(sounds.mp).getSourceResId());
        assertEquals("mel8", stored().getMelodia_comprar_pastillas());
        assertEquals("mel1", stored().getMelodia_tomar_pastillas());
    }

    @Test
    public void leavingByBackStopsThePreview() {
        SettingsActivity settings = start(SettingsActivity.class);
        // A controller is used instead of start so the test can drive pause, stop and destroy
        // itself.
        ActivityController<SoundsActivity> controller = Robolectric.buildActivity(SoundsActivity.class, openSounds(settings, 5, 0).intent).setup();
        playable(R.raw.mel3);
        click(list(controller.get()), 2);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // After back and the full teardown, the preview player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().mp).getState());
    }

    /** Taps a melody row of the settings and returns the SoundsActivity it starts. */
    private static ShadowActivity.IntentForResult openSounds(SettingsActivity settings, int row, int melodiaToSave) {
        click(list(settings), row);
        // The result request lets the first test hand the same intent back through receiveResult.
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SoundsActivity.class.getName(), next.intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(melodiaToSave, next.intent.getIntExtra("melodiaToSave", -1));
        return next;
    }

    /** Robolectric's MediaPlayer.create plays only sources it has been told about. */
    private void playable(int raw) {
        // The key is the android.resource URI built from the package name and resource id;
        // MediaInfo gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static Settings stored() {
        // Reads through the DataController singleton, so the asserts see what the activity saved
        // rather than what the list shows.
        return DataController.getInstance().getSettings();
    }

    private static int ticked(ListView list) {
        // Returns -1 when no row is ticked; a second visible tick fails the assert, so a pass also
        // proves at most one tick.
        int ticked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).findViewById(R.id.tick).getVisibility() == View.VISIBLE) {
                assertEquals(-1, ticked);
                ticked = i;
            }
        }
        return ticked;
    }

    /** The row's subtitle in the settings, its title in the melody list. */
    private static String text(ListView list, int position) {
        View row = row(list, position);
        TextView subtitle = (TextView) row.findViewById(R.id.txtSubtitle);
        // Rows without a txtSubtitle view fall back to txtTitle.
        return (subtitle != null ? subtitle : (TextView) row.findViewById(R.id.txtTitle)).getText().toString();
    }
}
