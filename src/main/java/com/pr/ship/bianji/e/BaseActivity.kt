/*
 * Base for video screens: onCreate sets the layout, then calls initViews. Subclasses read the
 * "path" extra and show a loading dialog. They hand the callback from createProcessListener to
 * background work, which dismisses the dialog and toasts on the UI thread.
 */
package com.pr.ship.bianji.e

import ad.BannerAd
import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import java.io.File

abstract class BaseActivity : Activity() {

    protected val videoPath by lazy { intent.getStringExtra("path") ?: "" }
    private lateinit var loading: ProgressDialog

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun processVideo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }

    /**
     * Returns whether the path is a file; if it is not, it toasts and finishes, so callers should
     * stop there.
     */
    fun checkVideoPath() = File(videoPath).isFile.also {
        if (!it) {
            toast("视频文件不存在！")
            finish()
        }
    }

    fun setupBanner(container: FrameLayout) = BannerAd.show(container)

    fun saveSpeedChange() = processVideo()

    fun showLoading(text: String) {
        loading = ProgressDialog.show(this, null, text)
    }

    /**
     * Call showLoading first, since loading is lateinit and the callback dismisses it.
     */
    fun createProcessListener(outFilePath: String) = { success: Boolean ->
        runOnUiThread {
            loading.dismiss()
            toast(if (success) "已保存到 $outFilePath" else "处理失败！")
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
