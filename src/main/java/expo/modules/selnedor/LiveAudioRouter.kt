/*
 * Watches for a USB audio input and, while started and with RECORD_AUDIO granted, runs a
 * background thread that reads 16-bit PCM from it and writes it to a media AudioTrack. start
 * registers a device callback on the main looper, so a newly added USB source triggers
 * startCaptureIfReady. stop unregisters it, cancels any pending retry and clears the current
 * capture's flag so its loop exits. Each capture thread gets its own AtomicBoolean and first joins
 * the previous thread, so captures run one after another. When a still-active capture ends, the
 * main thread schedules up to three retries three seconds apart, and resets the count after a run
 * of at least a minute.
 */
package expo.modules.selnedor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRouting
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Reenvía el audio de un micrófono USB a la salida de audio mientras está conectado,
 * y vuelve a arrancar la captura cuando se conecta de nuevo.
 */
class LiveAudioRouter(private val context: Context) {

    /**
     * Device callbacks, the retry decision and the delayed retry all run through this main-looper
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * If the service is not an AudioManager, no callback is registered and findUsbInput returns
     * null, so capture never starts.
     */
    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private var started = false

    /**
     * Replaced by a fresh flag for every capture; the retry code compares identity against it to
     * tell the current capture from an older one.
     */
    private var captureActive: AtomicBoolean? = null
    private var captureThread: Thread? = null

    // reintentos tras terminar la captura (como mucho 3, cada 3 s)
    private var retryCount = 0
    /**
     * A single instance, so removeCallbacks in stop can cancel a retry that is already queued.
     */
    private val retryRunnable = Runnable { startCaptureIfReady() }

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            // Only USB devices that are sources count; output-only USB devices are ignored.
            if (addedDevices.any { it.isSource && it.type == AudioDeviceInfo.TYPE_USB_DEVICE }) {
                startCaptureIfReady()
            }
        }
    }

    fun start() {
        // A repeated start only attempts capture; it neither registers again nor resets
        // retryCount.
        if (started) {
            startCaptureIfReady()
            return
        }
        started = true
        retryCount = 0
        audioManager?.registerAudioDeviceCallback(deviceCallback, mainHandler)
        startCaptureIfReady()
    }

    fun stop() {
        if (started) audioManager?.unregisterAudioDeviceCallback(deviceCallback)
        started = false

        // The thread is not joined; it exits after its current read returns, and because its flag
        // is now false it schedules no retry.
        mainHandler.removeCallbacks(retryRunnable)
        captureActive?.set(false)
        captureActive = null
    }

    private fun startCaptureIfReady() {
        if (!started) return
        // After stop, captureActive is null, so a new thread may be created while the old one
        // still runs; the new thread waits for it at the join.
        if (captureActive != null && captureThread?.isAlive == true) return
        val hasPerm = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        if (!hasPerm) return
        val usb = findUsbInput(audioManager) ?: return

        val previous = captureThread
        val active = AtomicBoolean(true)
        captureActive = active
        captureThread = Thread({
            // Esperamos a que la captura anterior termine antes de empezar la nueva.
            previous?.let {
                // If interrupted while waiting, this capture is abandoned and no retry is
                // scheduled.
                try { it.join() } catch (e: InterruptedException) { return@Thread }
            }
            val startedAt = SystemClock.elapsedRealtime()
            // Skips capture if stop ran during the join.
            if (active.get()) captureLoop(usb, active)
            val runMs = SystemClock.elapsedRealtime() - startedAt
            if (active.get()) {
                // En el hilo principal: solo la captura vigente programa el reintento.
                mainHandler.post {
                    if (captureActive === active) {
                        // For example, a 90 s run resets the count and the retry makes it 1; three
                        // 5 s runs in a row leave it at 3, so no further retry is scheduled.
                        if (runMs >= 60_000) {
                            retryCount = 0
                        }

                        if (retryCount < 3) {
                            retryCount++

                            mainHandler.postDelayed(retryRunnable, 3_000)

                        }
                    }
                }
            }
        }, "live-capture-sound").apply { start() }
    }
    private fun captureLoop(target: AudioDeviceInfo, active: AtomicBoolean) {
        // Captura del micrófono USB y lo reproduce por la salida de audio.

        val routedDeviceId = AtomicInteger(-1)
        // Keeps the id of the device the record is routed to, or -1 when there is none.
        val routingListener = AudioRouting.OnRoutingChangedListener { router ->
            routedDeviceId.set(router.routedDevice?.id ?: -1)
        }

        // Configuraciones a probar, en orden.
        val formats = listOf(
            48000 to AudioFormat.CHANNEL_IN_STEREO,
            44100 to AudioFormat.CHANNEL_IN_STEREO,
            48000 to AudioFormat.CHANNEL_IN_MONO,
        )

        var record: AudioRecord? = null
        var track: AudioTrack? = null

        try {
            // Only the first configuration that initializes is used; the method returns after it,
            // even on failure.
            for ((sampleRate, channelMask) in formats) {
                val minBuf =
                    AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
                // getMinBufferSize returns a negative error code for unsupported parameters.
                if (minBuf <= 0) continue

                val rec = AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelMask,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBuf * 2,
                )
                if (rec.state != AudioRecord.STATE_INITIALIZED) {
                    rec.release()
                    continue
                }
                // Assigned before any early return so the finally block releases it.
                record = rec
                if (!rec.setPreferredDevice(target)) return
                rec.addOnRoutingChangedListener(routingListener, null)

                // Output channels match the input so that read bytes can be written unchanged.
                val trackChannels =
                    if (channelMask == AudioFormat.CHANNEL_IN_STEREO)
                        AudioFormat.CHANNEL_OUT_STEREO
                    else AudioFormat.CHANNEL_OUT_MONO

                track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(trackChannels)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build()
                    )
                    .setBufferSizeInBytes(
                        2 * maxOf(
                            AudioTrack.getMinBufferSize(
                                sampleRate,
                                trackChannels,
                                AudioFormat.ENCODING_PCM_16BIT,
                            ),
                            minBuf,
                        )
                    )
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build()

                val buffer = ByteArray(minBuf)
                rec.startRecording()

                // Seeds the id immediately, because the listener may not fire before the first
                // read.
                routedDeviceId.set(rec.routedDevice?.id ?: -1)
                track.play()

                while (active.get()) {
                    val read = rec.read(buffer, 0, buffer.size)
                    if (read < 0) break
                    val routed = routedDeviceId.get()

                    // A route to another device ends capture; while the route is unknown, data is
                    // read but discarded.
                    if (routed != -1 && routed != target.id) break
                    if (read > 0 && routed == target.id) track.write(buffer, 0, read)
                }
                return
            }
        } catch (_: Exception) {
        } finally {
            record?.removeOnRoutingChangedListener(routingListener)
            // stop can throw IllegalStateException if recording never started, for example after
            // setPreferredDevice fails.
            try { record?.stop() } catch (_: IllegalStateException) {}
            record?.release()
            try { track?.stop() } catch (_: IllegalStateException) {}
            track?.release()
        }
    }

    companion object {
        /**
         * Returns the first USB-type input, or null when there is no manager or no such device.
         */
        fun findUsbInput(audioManager: AudioManager?): AudioDeviceInfo? =
            audioManager?.getDevices(AudioManager.GET_DEVICES_INPUTS)
                ?.firstOrNull { it.type == AudioDeviceInfo.TYPE_USB_DEVICE }
    }
}
