// Stand-in for the bundled video-editing library d.c: ffmpeg does the work.
package d

import kotlin.concurrent.thread

object c {

    enum class f_2 { ALL }

    fun a(input: String, output: String, speed: Float, mode: f_2, listener: (Boolean) -> Unit) = thread {
        // atempo takes 0.5 at least.
        val tempo = if (speed < .5f) "atempo=0.5,atempo=${speed * 2}" else "atempo=$speed"
        val ffmpeg = ProcessBuilder("ffmpeg", "-y", "-i", input, "-vf", "setpts=PTS/$speed", "-af", tempo, output)
        listener(ffmpeg.redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0)
    }
}
