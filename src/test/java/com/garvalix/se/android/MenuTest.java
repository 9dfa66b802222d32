/*
 * Drives MainActivity's options menu and exit dialogs under Robolectric. Each click or Back press
 * is followed by idling the main looper, so fragment transactions and dialogs have settled before
 * the asserts. Rate and share must build store intents, and the two app pages must stack in the
 * container with Up shown. Up and Back must pop those pages, and a final Back must go to the home
 * screen without finishing. The exit dialog must lead to a share dialog whose two buttons both
 * finish the activity.
 */
package com.garvalix.se.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The store page without a scheme: the menu's rate item uses https, the exit dialog's rate
     * button http.
     */
    private static final String PAGE = "play.google.com/store/apps/details?id=com.garvalix.se.android";
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void rateAndShareOfferTheStorePage() {
        click(R.id.action_rate);
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the click just before it.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://" + PAGE, rate.getDataString());

        click(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share link!", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent under EXTRA_INTENT; the text passed to assertTrue
        // shows the message when the check fails.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("the best Quran Recitation!") && text.endsWith("https://" + PAGE));
    }

    @Test
    public void moreAndPartnerAppsOpenTheirPagesOverTheList() {
        click(R.id.action_moreapps);
        // More apps opens TabSocialFragment, which differs from PartnerFragment only in its URL
        // resource.
        assertPage(TabSocialFragment.class, R.string.more_apps_url);
        assertTrue(upShown());

        click(R.id.action_partnerapps);
        // The partner page is now the top fragment in the container, stacked over the more apps
        // page.
        assertPage(PartnerFragment.class, R.string.partner_apps_url);
    }

    @Test
    public void upAndBackPopPagesThenBackGoesHome() {
        click(R.id.action_moreapps);
        click(R.id.action_partnerapps);
        // android.R.id.home is the Up arrow; it pops only the top page, leaving the more apps page
        // with Up still shown.
        click(android.R.id.home);
        assertPage(TabSocialFragment.class, R.string.more_apps_url);
        assertTrue(upShown());

        pressBack();
        // With its last page popped, the container holds no fragment and Up is hidden again.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(upShown());

        pressBack();
        // With no page left, Back starts a CATEGORY_HOME intent instead of finishing, so the
        // activity stays alive.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitAsksToRateThenToShareAndShareNowFinishes() {
        MaterialDialog rate = exitDialog();
        assertEquals("As-salam-o-alaykum", rate.getTitleView().getText().toString());
        // The exit dialog's positive button opens the store page, here over http.
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("http://" + PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        MaterialDialog share = shareDialog();
        assertEquals("Share the App with Friends", share.getTitleView().getText().toString());
        // On the share dialog, negative opens a chooser carrying the subject and body strings and
        // then finishes the activity.
        share.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.text_share_with), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent sharing = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.text_share_msg_subject), sharing.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.text_share_msg_body), sharing.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remindMeLaterFinishes() {
        // On the share dialog, positive starts nothing and finishes the activity.
        shareDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private void click(int item) {
        // The click only posts work; the idle that follows runs it before the caller asserts.
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog exitDialog() {
        click(R.id.action_exit);
        // getLatestDialog returns the most recently shown dialog, here the exit dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private MaterialDialog shareDialog() {
        // Declining on the exit dialog opens the share dialog, which then becomes the latest
        // dialog.
        exitDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void assertPage(Class<? extends Fragment> type, int url) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(type, top.getClass());
        // The fragment's view is the WebView from PartnerFragment.onCreateView, and its shadow
        // records the last URL loaded.
        assertEquals(activity.getString(url), shadowOf((WebView) top.getView()).getLastLoadedUrl());
    }

    private boolean upShown() {
        // Up counts as shown exactly when DISPLAY_HOME_AS_UP is set in the action bar's display
        // options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private void pressBack() {
        // Back arrives as a key event; the idle after it lets the pop or the home intent happen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
