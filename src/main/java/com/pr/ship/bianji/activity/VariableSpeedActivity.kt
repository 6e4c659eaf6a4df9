/*
 * Plays the chosen video on a loop, lets the user pick a speed factor from a five-item wheel, and
 * on save writes a speed-changed copy into the app's save directory. Once the player is prepared,
 * playback starts. A main-thread Handler then refreshes the elapsed/total time label every 50 ms
 * while the video plays, and stores the position in seekPosition. The same loop switches the
 * play/pause icon, and onPause and onResume use seekPosition to pause playback and return to the
 * same frame.
 */
package com.pr.ship.bianji.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.pr.ship.bianji.App
import com.pr.ship.bianji.R
import com.pr.ship.bianji.e.BaseActivity
import com.pr.ship.bianji.g.MediaUtils
import com.pr.ship.bianji.g.TimestampUtils
import com.pr.ship.bianji.view.WheelView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class VariableSpeedActivity : BaseActivity() {

    /**
     * Speed factor passed to the speed change. 1.0 matches the wheel's default index 2, and at
     * that value the save button only shows a toast.
     */
    private var speed = 1.0f
    private val progressHandler = ProgressHandler()
    /**
     * Formatted total length, set the first time the player is prepared and appended to every time
     * label.
     */
    private var durationText = "00:00"
    /**
     * 当前播放位置，视频播放时由进度更新循环不断刷新，用于恢复播放进度
     */
    private var seekPosition = 0

    override fun getLayoutId(): Int = R.layout.activity_variable_speed

    override fun initViews() {
        // When checkVideoPath returns false, the buttons, player and wheel are not wired up, but
        // the banner below is still set up.
        if (checkVideoPath()) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_back).setOnClickListener { finish() }
            findViewById<QMUIAlphaImageButton>(R.id.btn_save).setOnClickListener {
                if (speed == 1.0f) {
                    Toast.makeText(this, "没有变速，无需保存！", Toast.LENGTH_SHORT).show()
                } else {
                    saveSpeedChange()
                }
            }
            initPlayer()
            initSpeedWheel()
        }

        setupBanner(findViewById<FrameLayout>(R.id.banner_container))
    }

    private fun initSpeedWheel() {
        findViewById<WheelView>(R.id.wheel_view_speed).setItems(listOf("1/4", "1/2", "1", "2", "4"))
        findViewById<WheelView>(R.id.wheel_view_speed).selectIndex(2)
        findViewById<WheelView>(R.id.wheel_view_speed).setOnWheelItemSelectedListener { position ->
            when (position) {
                0 -> speed = .25f
                1 -> speed = .5f
                2 -> speed = 1f
                3 -> speed = 2f
                4 -> speed = 4f
                else -> speed = 1f
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initPlayer() {
        // Keeps a later prepare callback from restarting playback and starting a second update
        // loop.
        var progressSeeded = false
        findViewById<VideoView>(R.id.video_view).setVideoPath(videoPath)
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener {
            if (!progressSeeded) {
                progressSeeded = true
                durationText = MediaUtils.formatTime(it.duration.toLong())

                findViewById<TextView>(R.id.tv_time).text = "00:00/$durationText"
                findViewById<VideoView>(R.id.video_view).start()
                progressHandler.scheduleUpdate()
            }
        }
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener {
            // Seeking to zero and starting again makes the preview loop instead of stopping at the
            // end.
            findViewById<VideoView>(R.id.video_view).seekTo(0)
            findViewById<VideoView>(R.id.video_view).start()
        }

        findViewById<QMUIAlphaImageButton>(R.id.btn_play).setOnClickListener {
            if (findViewById<VideoView>(R.id.video_view).isPlaying) {
                findViewById<VideoView>(R.id.video_view).pause()
            } else {
                findViewById<VideoView>(R.id.video_view).start()
                // The loop has to be restarted here because handleMessage stops rescheduling once
                // it sees that the video is not playing.
                progressHandler.scheduleUpdate()
            }
        }
    }

    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (findViewById<VideoView>(R.id.video_view).isPlaying) {
                //设置播放控制按钮图标,正在播放
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_video_pause)
                //每隔一段时间，更新播放时间
                seekPosition = findViewById<VideoView>(R.id.video_view).currentPosition
                findViewById<TextView>(R.id.tv_time).text = "${MediaUtils.formatTime(seekPosition.toLong())}/$durationText"
                // Re-posting only while the video plays keeps the loop going. The first tick that
                // finds playback stopped shows the play icon and ends the loop.
                postDelayed(tickRunnable, 50)
            } else {
                //设置播放控制按钮图标,暂停中
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_video_play)
            }
        }

        private val tickRunnable = Runnable { scheduleUpdate() }

        fun scheduleUpdate() {
            sendEmptyMessage(0)
        }

    }

    override fun onPause() {
        super.onPause()
        if (findViewById<VideoView>(R.id.video_view).isPlaying) {
            // Pausing through the play button reuses its click handler, which pauses the video.
            // The update loop then shows the play icon.
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).performClick()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        if (!findViewById<VideoView>(R.id.video_view).isPlaying) {
            // Moves the paused view back to the last position the update loop recorded, without
            // resuming playback.
            findViewById<VideoView>(R.id.video_view).seekTo(seekPosition)
        }
    }

    override fun processVideo() {
        showLoading("正在处理变速...")
        val savePath = App.getContext().getSavePath()
        val timestamp = TimestampUtils.getTimestamp()
        // "clip.mp4", or a file name with no dot, gives "<savePath>/video_<timestamp>.mp4".
        val pos = videoPath.lastIndexOf(".")
        // A dot only counts as an extension if it comes after the last slash, so
        // "/sdcard/clip.mkv" keeps ".mkv".
        val suffix = if (pos > videoPath.lastIndexOf("/")) videoPath.substring(pos) else ".mp4"
        val outFilePath = "$savePath/video_$timestamp$suffix"
        d.c.a(videoPath, outFilePath, speed, d.c.f_2.ALL, createProcessListener(outFilePath))
    }
}
