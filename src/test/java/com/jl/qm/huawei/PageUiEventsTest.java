/*
 * Sends the page's UI events one by one and checks what each visibly does. Events 1 and 2 show and
 * hide the wait dialog, with a message chosen by the argument. Event 3 shows a toast, 5 opens a
 * browser and 6 writes a Base64 payload to a file. Event 13 plays a video given either as a bare
 * URL or as JSON with a url key. The start video is prepared by hand to show it does not loop.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PageUiEventsTest {

    @Test
    public void pageEventsShowWaitTipBrowserFileAndVideo() throws Exception {
        MainActivity main = Page.start("6,8");
        Page.call(1, "login");
        ProgressDialog wait = Page.SDK.base.waitDialog;
        assertTrue(wait.isShowing());
        // The argument picks the message: "login" gives apk_login_tips_2, and "pay" below gives
        // apk_pay_wait.
        assertEquals(main.getString(com.raldenor.txsdk.R.string.apk_login_tips_2), shadowOf(wait).getMessage());
        Page.call(2, "");
        assertFalse(wait.isShowing());
        Page.call(1, "pay");
        assertEquals(main.getString(com.raldenor.txsdk.R.string.apk_pay_wait),
                shadowOf(Page.SDK.base.waitDialog).getMessage());

        Page.call(3, "体力不足");
        assertEquals("体力不足", ShadowToast.getTextOfLatestToast());

        Page.call(5, "http://127.0.0.1:1/notice");
        // The browser is opened as an ACTION_VIEW intent on the given URL.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:1/notice", browser.getDataString());

        File saved = new File(main.getFilesDir(), "shot/a.png");
        // path is absolute, here inside the app's files folder. The test expects the decoded data
        // to read "hello".
        Page.call(6, "{path:'" + saved + "',data:'aGVsbG8='}");
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));

        VideoView video = Page.SDK.base.video;
        Page.call(13, "http://127.0.0.1:1/a.mp4");
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("http://127.0.0.1:1/a.mp4", shadowOf(video).getVideoURIString());
        // The JSON form with url is accepted as well as the bare URL above.
        Page.call(13, "{url:'http://127.0.0.1:1/b.mp4'}");
        assertEquals("http://127.0.0.1:1/b.mp4", shadowOf(video).getVideoURIString());

        // the start video plays once, not looped, so that its end is reported
        Page.SDK.base.showVideoView(1);
        // MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay, so prepare
        // returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("start.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("start.mp4");
        player.prepare();
        // The prepared callback is called directly with this player, so the looping choice made in
        // it can be read back.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertFalse(player.isLooping());
    }
}
