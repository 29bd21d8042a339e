package com.solvino.hurry.wallpaper

import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

/**
 * A wallpaper service whose engines redraw on a steady frame loop while they are visible.
 */
abstract class AnimatedWallpaperService : WallpaperService() {

    /**
     * Calls drawFrame about 60 times a second while the wallpaper is visible and its surface has a
     * size. The loop stops when the wallpaper is hidden or its surface goes away.
     */
    open inner class AnimationEngine : Engine() {
        private val handler = Handler(Looper.getMainLooper())
        private val frameLoop = Runnable { nextFrame() }
        private var visible = false
        private var surfaceReady = false

        open fun drawFrame() {}

        private fun nextFrame() {
            handler.removeCallbacks(frameLoop)
            if (!visible || !surfaceReady) return
            drawFrame()
            handler.postDelayed(frameLoop, FRAME_MILLIS)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            nextFrame()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceReady = true
            nextFrame()
        }

        override fun onOffsetsChanged(xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float, xPixelOffset: Int, yPixelOffset: Int) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset)
            nextFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            surfaceReady = false
            handler.removeCallbacks(frameLoop)
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            visible = false
            handler.removeCallbacks(frameLoop)
            super.onDestroy()
        }
    }

    companion object {
        private const val FRAME_MILLIS = 1000L / 60
    }
}
