/*
 * Launches MainActivity under Robolectric and checks its first screen. The title, the 115-row
 * surah list with a name and a duration per row, and a blurred background bitmap must all be in
 * place. The player must sit at progress zero with its wheel hidden, and the ad view must be gone.
 */
package com.garvalix.se.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void opensWithTheSurahListAndAnIdlePlayer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Quran Recitation", activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.listview);
        // Rows map one to one onto Data.data entries, so positions 0 to 114 are valid.
        assertEquals(115, list.getAdapter().getCount());
        assertRow(list, 79, "80 'ABASA", "04:38");
        assertRow(list, 114, "115 Dua khatam ul Quran", "01:23");
        ImageView background = activity.findViewById(R.id.blurbg);
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        assertEquals(0, MainActivity.ipv.getProgress());
        assertEquals(View.INVISIBLE, MainActivity.pb.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_tv_adview).getVisibility());
    }

    /**
     * A null convertView makes the adapter inflate a fresh row. In that row, text1 holds the
     * entry's trimmed text before its last comma and text2 the text after it.
     */
    private static void assertRow(ListView list, int position, String name, String duration) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(duration, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
