/*
 * Opens each agreement text, from the two links on the AGREEMENT screen and from the age icon, and
 * checks that the XIEYI page shows the right title and the matching asset's text. Closing the page
 * goes back to AGREEMENT, or, for the age text, only removes XIEYI. shown() waits until a
 * fragment's view is attached to the window, and read() compares the page with the asset file and
 * closes it.
 */
package com.raldenor.txsdk.frags;

import static com.raldenor.txsdk.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XieyiTest {

    /**
     * The activity from startMain; shown() looks fragments up in its fragment manager.
     */
    private Activity a;

    @Test
    public void linksAndAgeIconShowTheTextsAndCloseGoesBackOrClears() throws Exception {
        setting("DEBUG", "0");
        setting("QUEUE_START", "1");
        setting("THIRD_AGREE_METHOD", null);
        a = startMain().get();

        shown("AGREEMENT").findViewById(R.id.agreement_xieyi1_txt).performClick();
        read("用户协议", "xieyi.txt", "AGREEMENT");
        shown("AGREEMENT").findViewById(R.id.agreement_xieyi2_txt).performClick();
        read("隐私协议", "xieyi2.txt", "AGREEMENT");
        View agreement = shown("AGREEMENT");
        // The age icon belongs to the app's own layout, so its id comes from the app's R class and
        // not the SDK's.
        View age = a.findViewById(com.jl.qm.huawei.R.id.img_age);
        // Hidden first, so the wait below shows that showAgeIcon itself made it visible again.
        age.setVisibility(View.INVISIBLE);
        RaldenorSDK.ins().base.showAgeIcon();
        assertTrue(runUntil(() -> age.getVisibility() == View.VISIBLE, 3000));
        age.performClick();
        // back is null here, so closing the age text only removes XIEYI.
        read("适龄提示", "age.txt", null);
        // The same view instance means the AGREEMENT screen stayed in place underneath and was not
        // rebuilt.
        assertSame(agreement, shown("AGREEMENT"));
    }

    private View shown(String tag) throws Exception {
        assertTrue(tag, runUntil(() -> {
            Fragment f = a.getFragmentManager().findFragmentByTag(tag);
            // Requires the view to be attached to the window, not merely created.
            return f != null && f.getView() != null && f.getView().isAttachedToWindow();
        }, 3000));
        return a.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The XIEYI page shows title and the asset's text; close shows back, or when null only closes the text. */
    private void read(String title, String asset, String back) throws Exception {
        View v = shown("XIEYI");
        assertEquals(title, ((TextView) v.findViewById(R.id.xieyi_title_txt)).getText().toString());
        // Reads the asset from the source tree, relative to the working directory, as UTF-8.
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets", asset)), "UTF-8");
        // Tags and whitespace are stripped from the file and whitespace from the shown text, so
        // "<p>a b</p>" in the file matches "a\nb" on screen, since both become "ab".
        assertEquals(text.replaceAll("<[^>]+>|\\s", ""),
                ((TextView) v.findViewById(R.id.xieyi_content_txt)).getText().toString().replaceAll("\\s", ""));
        v.findViewById(R.id.xieyi_close_iv).performClick();
        if (back != null) {
            shown(back);
        } else {
            assertTrue(runUntil(() -> a.getFragmentManager().findFragmentByTag("XIEYI") == null, 3000));
        }
    }
}
