/*
 * Shows a list of surahs from Data.data and drives playback by setting shared PlayerConstants
 * flags, calling Controls, and either starting SongService or messaging its handler. onCreate
 * wires the views and listeners, then calls init, ShowAds and RestoreInstanceState; init must come
 * first because it assigns the preferences object that restoring reads. While the player is
 * playing, onStop and onDestroy store the title, progress and song number, and the next onCreate
 * puts them back into the player view. Around playback the activity shows a banner ad, occasional
 * interstitials, store, share and fragment menu actions, and a chain of exit dialogs.
 */
package com.garvalix.se.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.library.InteractivePlayerView;
import co.mobiwise.library.OnActionClickedListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garvalix.se.android.controls.Controls;
import com.garvalix.se.android.service.SongService;
import com.garvalix.se.android.util.PlayerConstants;
import com.garvalix.se.android.util.UtilFunctions;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MainActivity extends AppCompatActivity  implements
        OnActionClickedListener, AdapterView.OnItemClickListener {

    private AdView mAdView;
    /**
     * Static ad state shared by setupAds and displayInterstitial; each setupAds call replaces both
     * objects.
     */
    private static AdRequest adRequest;
    private static InterstitialAd interstitial;

	/**
	 * These views and the context are public static so other code can reach them without an
	 * activity instance; each onCreate overwrites them with the new screen's views.
	 */
	public static InteractivePlayerView ipv;
	ListView listview;
	public static TextView songname, singername;
	public static ImageView controlButton;
	ImageView blurbg;
	public static View coordinatorLayout;
    public static Context con;
    public static ActionBar AB;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    ProgressDialog pDialog;
    /**
     * Stays null until onCreate finds the wheel, which starts out invisible.
     */
    public static ProgressWheel pb = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ipv = findViewById(R.id.ipv);
		listview = findViewById(R.id.listview);
		listview.setAdapter(new SurahAdapter(this, Data.data));
		blurbg = findViewById(R.id.blurbg);
        // Holds the application context rather than the activity, and setupAds later builds
        // interstitials from it, so setupAds must not run before the first onCreate.
        con = this.getApplication();
        // Starts on a 0..100 scale; RestoreInstanceState swaps the maximum for the restored song's
        // duration when it resumes a playing song.
        ipv.setMax(100);
        ipv.setProgress(0);
        ipv.setOnActionClickedListener(this);
        mAdView = findViewById(R.id.activity_tv_adview);
        AB = getSupportActionBar();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pb = findViewById(R.id.progress_bar_6);
        pb.setVisibility(View.INVISIBLE);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.blurbg);
        // The background drawable is decoded and blurred again on every creation of the activity.
        blurbg.setImageBitmap(BlurBuilder.blur(this.getApplicationContext(),icon));
        RelativeLayout control = findViewById(R.id.control);
        controlButton = findViewById(R.id.controlbutton);
        listview.setOnItemClickListener(this);
        // The control bar is null-checked, so a layout without it simply gets no toggle.
        if (control != null) {
            control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!UtilFunctions.isNetworkAvailable()){
                        UtilFunctions.ShowSnackBar("No Internet available!");
                    }else {
                        // Toggles on the current flag: paused means play, otherwise pause.
                        if (PlayerConstants.SONG_PAUSED){
                            Controls.playControl(getApplicationContext());
                        }else{
                            Controls.pauseControl(getApplicationContext());
                        }

                        boolean serviceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(),getApplicationContext());
                        // If the flag still reads paused after the control call and no service is
                        // running, nothing can resume, so playback starts fresh from index 0,
                        // which also clears the pause flag.
                        if (PlayerConstants.SONG_PAUSED && !serviceRunning) {
                            ListItemListener(0, null);
                        }

                    }
                }
            });
        }
        // init assigns sharedpreferences and the text views, and RestoreInstanceState uses both,
        // so this order must be kept.
        init();
        ShowAds();
        RestoreInstanceState();

    }
    /**
     * Restores only when the service's player exists, is playing, and a non-empty title was saved;
     * otherwise the view keeps the 0..100 defaults from onCreate.
     */
    public void RestoreInstanceState(){
        if (SongService.mp !=null && SongService.mp.isPlaying() && !sharedpreferences.getString("title", "").isEmpty()) {
            singername.setText(sharedpreferences.getString("title", ""));
            PlayerConstants.SONG_NUMBER = sharedpreferences.getInt("surahno", 0);
            // The maximum becomes the duration looked up for the saved song number, and the saved
            // progress is then applied against it before the view starts moving.
            ipv.setMax(UtilFunctions.GetDurationInSeconds(PlayerConstants.SONG_NUMBER));
            ipv.setProgress(sharedpreferences.getInt("progress", 0));
            ipv.start();
            controlButton.setBackgroundResource(R.drawable.pause);
        }
        // The network warning appears whether or not a restore took place.
        if (!UtilFunctions.isNetworkAvailable()){
            UtilFunctions.ShowSnackBar("No Internet available!");
        }
    }
    /**
     * Writes only while the player is playing, so stopping while paused leaves the earlier saved
     * values in place; each key is committed in its own edit.
     */
    public void saveInstanceState(){
        if (SongService.mp !=null && SongService.mp.isPlaying()) {
            sharedpreferences.edit().putString("title", singername.getText().toString()).commit();
            sharedpreferences.edit().putInt("progress", ipv.getProgress()).commit();
            sharedpreferences.edit().putInt("surahno", PlayerConstants.SONG_NUMBER).commit();
        }
    }
    /**
     * Saves once the superclass has stopped the activity, so a later onCreate can restore the
     * playing song.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveInstanceState();
    }

    /**
     * Saves again on destruction with the same playing-only rule as onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveInstanceState();
    }

    /**
     * Keeps the banner visible only after an ad loads and removes it from the layout when loading
     * fails.
     */
    private void ShowAds() {
        // This local request shadows the static adRequest field, which only setupAds uses.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a fresh interstitial on every call and shows it as soon as it finishes loading.
     */
    public static void setupAds(){
        interstitial = new InterstitialAd(con);
        interstitial.setAdUnitId(con.getResources().getString(R.string.admob_interstitial_id));
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    public static void displayInterstitial() {
        // Showing is skipped when no ad has loaded yet.
        if (interstitial.isLoaded()){
            interstitial.show();
        }

    }
	/**
	 * Sets the title, loads the private preferences and finds the text views and snackbar
	 * container.
	 */
	private void init() {
        getSupportActionBar().setTitle("Quran Recitation");
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		coordinatorLayout = findViewById(R.id.container);
        // Defaults are written only when none of the four keys exists, so a first run gets an
        // empty title, not playing, progress 0 and song 0.
        if (!sharedpreferences.contains("title")&&!sharedpreferences.contains("playpause")&&
                !sharedpreferences.contains("progress")&&!sharedpreferences.contains("surahno")) {
            sharedpreferences.edit().putString("title", "").commit();
            sharedpreferences.edit().putBoolean("playpause",false).commit();
            sharedpreferences.edit().putInt("progress",0).commit();
            sharedpreferences.edit().putInt("surahno",0).commit();
        }
        singername = findViewById(R.id.singerText);
        songname = findViewById(R.id.songText);
        // The song list is built only while empty, so later creations reuse the list that is
        // already loaded.
        if (PlayerConstants.SONGS_LIST.size() <= 0) {
            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSurah(getApplicationContext());
        }

    }

	/**
	 * Takes the clicked View, the signature Android needs for a click handler named in a layout.
	 */
	public void Farward(View v) {
		Controls.nextControl(getApplicationContext());
	}

	public void Backward(View v) {
		Controls.previousControl(getApplicationContext());
	}
    @Override
    public void onActionClicked(int id) {
        switch (id) {
            default:
                return;
        }
    }

    /**
     * Plays song index id: it clears the pause flag, sets the shared song number, then starts
     * SongService if it is not running or messages SONG_CHANGE_HANDLER so a running service
     * switches songs.
     */
    public void ListItemListener(int id,View v) {
        if (!UtilFunctions.isNetworkAvailable()){
            UtilFunctions.ShowSnackBar("No Internet available!");
        }else {
            PlayerConstants.SONG_PAUSED = false;
            PlayerConstants.SONG_NUMBER = id;
            boolean serviceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext());
            // Starting the service and messaging its handler are alternatives, so one tap never
            // does both.
            if (!serviceRunning) {
                Intent i = new Intent(getApplicationContext(), SongService.class);
                startService(i);
            } else {
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {


            // Only these ten positions trigger an interstitial before playing; for example,
            // tapping position 10 loads an ad and then plays song 10, while position 11 just
            // plays.
            if (position == 5 || position == 10 || position == 36 || position == 55 || position == 113 || position == 22 || position == 42 || position == 52 || position == 62 || position == 82 )  {
                setupAds();
            }


            ListItemListener(position,parent);

    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button pops one fragment if any are stacked, otherwise it does nothing
				// and still reports the item as handled.
				FragmentManager fm = getSupportFragmentManager();
				if (fm.getBackStackEntryCount() > 0) {
					// The up arrow is hidden as the last stacked fragment is popped, because the
					// list screen beneath has no parent.
					if (fm.getBackStackEntryCount() == 1) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					}
					fm.popBackStack();
				}
				break;
            case R.id.action_rate:
                String appName = this.getPackageName();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                startActivity(browserIntent);
                break;
			case R.id.action_share:
				sharePopUp();
				break;
			// Both app-list actions open their fragment and also request an interstitial.
			case R.id.action_moreapps:
				loadMoreAppsFragment();
                setupAds();
				break;
			case R.id.action_partnerapps:
				loadPartnerAppsFragment();
                setupAds();
				break;
			case R.id.action_exit:
				ExitPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);


		}
		// Every handled case falls through to here and reports the item as consumed.
		return true;
	}

    public void loadPartnerAppsFragment() {
        // Fragments are added over the container with a back-stack name, so the back key and the
        // home button can pop them.
        getSupportFragmentManager().beginTransaction().add(R.id.container, new PartnerFragment()).addToBackStack("partner").commit();
    }
    public void loadMoreAppsFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new TabSocialFragment()).addToBackStack("social").commit();
    }


    /**
     * Builds a plain-text share message from the app name and this package's store link, and lets
     * the user pick a target app.
     */
    public void sharePopUp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String appName = this.getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, "Hey! Check out this new app I found. It has the best " + this.getResources().getString(R.string.app_name) + "!\n"
                + "https://play.google.com/store/apps/details?id=" + appName);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * The positive button opens the store page; the negative one closes this dialog and opens the
     * share prompt, so the two dialogs are chained.
     */
    public void ExitPressed() {
        new MaterialDialog.Builder(this)
                .title("As-salam-o-alaykum")
                .content("If you enjoy using this app, please rate us 5\u2605, g+1 & write a review, It won't take more than a minute. Thanks for your support!")
                .positiveText("RATE IT NOW")
                .negativeText(Html.fromHtml("<b><i>OK, NEXT TIME</i></b>"))
                .btnStackedGravity(GravityEnum.END)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String appName = MainActivity.this.getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                    }

                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        ShowSharePopup();

                    }
                })
                .forceStacking(true)
                .show().getActionButton(DialogAction.NEGATIVE)
                .setTextColor(getResources().getColor(R.color.myColor));

    }


    /**
     * Here the labels are swapped relative to the buttons: the positive "remind me later" button
     * finishes the activity and the negative "share now" button shares, so in both dialogs it is
     * the "later" button that gets the custom colour.
     */
    protected void ShowSharePopup() {

        new MaterialDialog.Builder(this)
                .title("Share the App with Friends")
                .content("Would you mind taking a moment to share this app with your friends & family. It won't take more than a one click. Thanks for your support!")
                .negativeText("SHARE NOW")
                .positiveText(Html.fromHtml("REMIND ME LATER"))
                .btnStackedGravity(GravityEnum.END)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        MainActivity.this.finish();
                    }

                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DoShareThisApp();

                    }
                })
                .forceStacking(true)
                .show().getActionButton(DialogAction.POSITIVE)
                .setTextColor(getResources().getColor(R.color.myColor));
    }

    /**
     * Starts the share chooser and then finishes the activity, so sharing ends the exit flow.
     */
    protected void DoShareThisApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                getResources().getString(
                        R.string.text_share_msg_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.text_share_msg_body));
        startActivity(Intent.createChooser(sharingIntent,
                getResources().getString(R.string.text_share_with)));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Sends the user to the home screen instead of finishing, so the activity stays alive and the
     * service keeps playing.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
    /**
     * Back pops one stacked fragment, or with an empty stack minimizes the app; other keys go to
     * the superclass.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                if (fm.getBackStackEntryCount() == 1) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                fm.popBackStack();
            } else {
                minimizeApp();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Feeds download progress into pDialog; it reacts only to result code 8344 and closes the
     * dialog when progress reaches 100.
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress"); //get the progress
                pDialog.setProgress(progress);
                if (progress == 100) {
                    pDialog.dismiss();
                }
            }
        }
    }

}
