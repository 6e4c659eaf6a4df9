/*
 * Robolectric tests drive VariableSpeedActivity through its views, building it with a path extra.
 * They check the playback time, play icon, looping, pausing on leave, the back button, the banner
 * and saving. The clip is a two-second test pattern with a sine tone made by ffmpeg, so ffmpeg and
 * ffprobe must be on the path. Saving tests wait for real background work by polling for a toast
 * while idling the main looper, then check the output with ffprobe.
 */
package com.pr.ship.bianji.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.view.MotionEvent.obtain
import android.widget.*
import com.pr.ship.bianji.App
import com.pr.ship.bianji.R.id.*
import com.pr.ship.bianji.R.mipmap.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource.toDataSource
import java.io.File
import java.time.Duration.ofMillis

@RunWith(RobolectricTestRunner::class)
class VariableSpeedActivityTest {

    /**
     * Made once per test instance on first use; -y lets ffmpeg overwrite the empty file that
     * createTempFile has just made.
     */
    private val clip by lazy { File.createTempFile("clip", ".mp4").path.also { run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=d=2", "-f", "lavfi", "-i", "sine=d=2", it) } }

    private fun run(vararg cmd: String) = ProcessBuilder(*cmd).start().inputStream.reader().readText()

    private fun open(path: String = clip) = Robolectric.buildActivity(VariableSpeedActivity::class.java, Intent().putExtra("path", path)).setup()

    /**
     * Runs main-looper tasks due within ms of shadow time, so posted callbacks fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(ofMillis(ms))

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun Activity.video() = findViewById<VideoView>(video_view)

    private fun Activity.click(id: Int) = findViewById<ImageButton>(id).performClick()

    private fun Activity.playIcon() = shadowOf(findViewById<ImageView>(btn_play).drawable).createdFromResId

    /**
     * Registers the clip as 2000 ms long for shadow players, reports the view prepared, then idles
     * so work posted on preparation runs.
     */
    private fun playing() = open().also {
        ShadowMediaPlayer.addMediaInfo(toDataSource(clip), ShadowMediaPlayer.MediaInfo(2000, 0))
        shadowOf(it.get().video()).onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource(clip); prepare() })
        idle()
    }

    @Test fun openingPlaysClip() = playing().get().run {
        assertEquals(clip, shadowOf(video()).videoPath)
        assertEquals("00:00/00:02", findViewById<TextView>(tv_time).text)
        assertTrue(video().isPlaying)
    }

    @Test fun playButtonPausesAndPlays() = playing().get().run {
        click(btn_play)
        idle(50)
        assertEquals(ic_video_play, playIcon())
        click(btn_play)
        video().seekTo(1000)
        idle()
        assertEquals(ic_video_pause, playIcon())
        assertEquals("00:01/00:02", findViewById<TextView>(tv_time).text)
    }

    /**
     * Nothing is prepared here: completion alone must rewind to 0 and play.
     */
    @Test fun completionLoops() = open().get().run {
        video().seekTo(2000)
        shadowOf(video()).onCompletionListener.onCompletion(null)
        assertEquals(0, video().currentPosition)
        assertTrue(video().isPlaying)
    }

    /**
     * pause and resume drive the lifecycle; seeking to 0 between them shows that resume itself
     * restores 1500 ms.
     */
    @Test fun leavingPausesAndComingBackSeeksBack() = playing().run {
        val video = get().video()
        video.seekTo(1500)
        idle(50)
        pause()
        assertFalse(video.isPlaying)
        video.seekTo(0)
        resume()
        assertEquals(1500, video.currentPosition)
    }

    private fun saveAtHalfSpeed(path: String = clip) = open(path).get().run {
        val wheel = findViewById<NumberPicker>(wheel_view_speed)
        // A third of the height is one of the picker's three rows, so the drag scrolls one item.
        val y = 20 + wheel.height / 3f
        // Actions 0, 2, 2, 1 are down, move, move and up, 500 ms apart, at x=9.
        listOf(0f, 20f, y, y).forEachIndexed { i, at -> wheel.dispatchTouchEvent(obtain(0, i * 500L, intArrayOf(0, 2, 2, 1)[i], 9f, at, 0)) }
        click(btn_save)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Polls up to 400 times, 50 ms apart (about 20 s), idling so the toast posted through
        // runOnUiThread appears.
        repeat(400) { if (toast() == null) Thread.sleep(50).also { idle() } }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        toast()
    }

    @Test fun savingAtHalfSpeedWritesClipTwiceAsLong() {
        val out = saveAtHalfSpeed()!!.removePrefix("已保存到 ")
        assertTrue(out.matches(Regex("${App.getContext().getSavePath()}/video_\\d+\\.mp4")))
        // ffprobe prints one duration per stream; video and audio must both be 4.0 s, twice the 2
        // s clip.
        val seconds = run("ffprobe", "-show_entries", "stream=duration", "-of", "csv=p=0", out).trim().lines()
        assertEquals(listOf("4.0", "4.0"), seconds.map { "%.1f".format(it.toDouble()) })
    }

    @Test fun savingClipWithNoExtensionInDottedFolderSavesMp4() = assertTrue(saveAtHalfSpeed(File(clip).copyTo(File("$clip.d/clip")).path)!!.endsWith(".mp4"))

    @Test fun savingWhatIsNoVideoFails() = assertEquals("处理失败！", saveAtHalfSpeed(File.createTempFile("bad", ".mp4").path))

    @Test fun savingAtNormalSpeedSavesNothing() {
        open().get().click(btn_save)
        assertEquals("没有变速，无需保存！", toast())
        assertEquals(0, File(App.getContext().getSavePath()).list()!!.size)
    }

    @Test fun backFinishes() = assertTrue(open().get().apply { click(btn_back) }.isFinishing)

    @Test fun missingFileToastsAndFinishes() {
        assertTrue(open("none.mp4").get().isFinishing)
        assertEquals("视频文件不存在！", toast())
    }

    @Test fun bannerShowsAd() = assertEquals("AD", (open().get().findViewById<FrameLayout>(banner_container).getChildAt(0) as TextView).text)
}
