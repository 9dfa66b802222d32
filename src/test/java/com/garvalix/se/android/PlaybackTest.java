/*
 * Tests playback end to end under Robolectric with no real network. Every stream URL is registered
 * with ShadowMediaPlayer, and list taps, the control button and Back/Next drive MainActivity.
 * Robolectric only records service starts, so the test itself runs SongService from the intent
 * MainActivity asked for. Time moves only when the main looper is idled, so preparing, the ring's
 * one-second ticks and handler messages all happen inside idle calls. The player state in
 * SongService and PlayerConstants is static and outlives each test, which is why launch resets it
 * first.
 */
package com.garvalix.se.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalix.se.android.service.SongService;
import com.garvalix.se.android.util.PlayerConstants;
import com.garvalix.se.android.util.UtilFunctions;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The base_url string as the URL assertions expect it; listOfSurah puts it before each bare
     * Data.Links stem.
     */
    private static final String BASE = "https://ia600701.us.archive.org/34/items/Al_Quran_Ahmad_AlAjmy_with_Urdu_Translation/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // These statics would carry over from the previous test; a null mp makes playSong build a
        // new player.
        SongService.mp = null;
        PlayerConstants.SONG_NUMBER = 0;
        PlayerConstants.SONG_PAUSED = true;
        for (String url : UtilFunctions.listOfSurah(RuntimeEnvironment.getApplication())) {
            // MediaInfo(3600000, 500) describes an hour-long media that takes 500 ms to prepare,
            // so onPrepared runs once the looper has been idled past half a second.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 500));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void tappingARowStreamsThatSurahAndAnotherTapSwitches() {
        // Row 111 is surah 112; with no service running, the tap asks for a start.
        tap(111);
        runStartedService();
        assertSource("_112Al-ikhlas.mp3");
        // Still preparing: the wheel stays visible until onPrepared.
        assertEquals(View.VISIBLE, MainActivity.pb.getVisibility());
        // Forty seconds covers the 0.5 s prepare and all 33 one-second ticks, which stop at the
        // max.
        idle(40);
        assertEquals(View.INVISIBLE, MainActivity.pb.getVisibility());
        assertTrue(SongService.mp.isPlaying());
        assertEquals("112 AL-IKHLAS", MainActivity.singername.getText().toString());
        assertEquals(33, MainActivity.ipv.getProgress()); // counted up to its max, 00:33
        assertPlaying(true);

        tap(0);
        idle(1);
        // With the service running, the tap goes through SONG_CHANGE_HANDLER, so no new start
        // intent is queued.
        assertNull(nextSongServiceStart());
        assertSource("01AL-FATIHAH.mp3");
        assertEquals("01 AL-FATIHAH", MainActivity.singername.getText().toString());
    }

    @Test
    public void controlButtonFirstPlaysTheFirstSurahThenPausesAndResumes() {
        View control = activity.findViewById(R.id.control);
        // Nothing has played yet and SONG_PAUSED is true, so the first press starts surah 0.
        control.performClick();
        runStartedService();
        assertSource("01AL-FATIHAH.mp3");
        idle(1);
        assertPlaying(true);

        control.performClick();
        idle(1);
        // Progress is read once the pause has been handled; five more idle seconds must not move
        // it, because stop removed the tick.
        int progress = MainActivity.ipv.getProgress();
        idle(5);
        assertFalse(SongService.mp.isPlaying());
        assertEquals(progress, MainActivity.ipv.getProgress());
        assertPlaying(false);

        control.performClick();
        idle(1);
        assertTrue(SongService.mp.isPlaying());
        // Resuming posts the tick again, so one idle second adds exactly one.
        assertEquals(progress + 1, MainActivity.ipv.getProgress());
        assertPlaying(true);
    }

    @Test
    public void backwardAndForwardWrapAroundTheList() {
        button("Back").performClick();
        // Back from 0 wraps: (0 - 1 + 115) % 115 = 114, the last row. It is set before the service
        // even starts.
        assertEquals(114, PlayerConstants.SONG_NUMBER);
        runStartedService();
        assertSource("_dua_khatam_ul_quran.mp3");

        button("Next").performClick();
        // The service runs now, so Next goes through SONG_CHANGE_HANDLER: (114 + 1 + 115) % 115 =
        // 0.
        idle(1);
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        assertSource("01AL-FATIHAH.mp3");
    }

    @Test
    public void withoutANetworkTapsOnlyShowTheSnackbar() {
        // With no active network info, neither the tap nor the button below asks for a service
        // start.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(3);
        activity.findViewById(R.id.control).performClick();
        idle(1);
        assertNull(nextSongServiceStart());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No Internet available!", snackbar.getText().toString());
    }

    @Test
    public void rowsWithAnInterstitialPlayAllTheSame() {
        tap(5);
        runStartedService();
        assertSource("06Al-anam.mp3");
    }

    @Test
    public void reopeningWhilePlayingRestoresThePlayer() {
        tap(111);
        runStartedService();
        idle(10);
        controller.pause().stop();
        // SONG_NUMBER is changed on purpose, so seeing 111 again shows that the new activity
        // restored it rather than keeping this value.
        PlayerConstants.SONG_NUMBER = 0;

        Robolectric.setupActivity(MainActivity.class);
        assertEquals("112 AL-IKHLAS", MainActivity.singername.getText().toString());
        assertEquals(111, PlayerConstants.SONG_NUMBER);
        // Ten idle seconds less the 0.5 s prepare leaves nine whole one-second ticks.
        assertEquals(9, MainActivity.ipv.getProgress());
        assertPlaying(true);
        idle(30);
        // Counting goes on in the new activity up to the 33-second max.
        assertEquals(33, MainActivity.ipv.getProgress());
    }

    @Test
    public void durationsAndStreamUrlsFollowData() {
        assertEquals(72, UtilFunctions.GetDurationInSeconds(0)); // 01:12
        assertEquals(11829, UtilFunctions.GetDurationInSeconds(1)); // 03:17:09
        List<String> urls = UtilFunctions.listOfSurah(activity);
        assertEquals(115, urls.size());
        assertEquals(BASE + "01AL-FATIHAH.mp3", urls.get(0));
        assertEquals(BASE + "08Al-anfal.mp3", urls.get(7));
    }

    private void tap(int row) {
        ListView list = activity.findViewById(R.id.listview);
        // Clicks with no view, and with position and id both equal to the row.
        list.performItemClick(null, row, row);
    }

    /**
     * Finds a container child that is a Button showing the given text; the test fails if none
     * matches.
     */
    private Button button(String text) {
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The next start of SongService that was asked for, or null; play-services' own are passed over. */
    private Intent nextSongServiceStart() {
        // Each call removes one recorded intent, so intents passed over here are gone for later
        // calls.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (new ComponentName(activity, SongService.class).equals(intent.getComponent())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the service that MainActivity asked for and lists it as running from then on. */
    private void runStartedService() {
        Intent intent = nextSongServiceStart();
        // startCommand(0, 1) passes flags 0 and start id 1 and runs onStartCommand, which installs
        // the handlers and calls playSong.
        Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        // Robolectric's ActivityManager lists no running services on its own. Registering this one
        // makes isServiceRunning true, so later controls send to the handlers instead of starting
        // the service.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private static void assertSource(String file) {
        // Compares with the DataSource the shadow recorded when setDataSource was given the URL.
        assertEquals(DataSource.toDataSource(BASE + file), shadowOf(SongService.mp).getDataSource());
    }

    private static void assertPlaying(boolean playing) {
        // The shadow drawable keeps the resource id the background was made from, which tells the
        // play image from the pause image.
        assertEquals(playing ? R.drawable.pause : R.drawable.play, shadowOf(MainActivity.controlButton.getBackground()).getCreatedFromResId());
        assertEquals(!playing, PlayerConstants.SONG_PAUSED);
    }

    private static void idle(int seconds) {
        // idleFor advances the main looper's clock and runs every message that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
