package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Sound and vibration for order pushes and price warnings. Follows the phone's ringer mode:
 * silent plays neither, vibrate-only plays no sound.
 */
class NotificationHelper(context: Context) {
    private val context = context.applicationContext
    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val vibrator = context.getSystemService(Vibrator::class.java)

    fun playSound() {
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) return
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }

    fun vibrate() {
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT || !vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    companion object {
        const val VIBRATE_MS = 300L
    }
}
