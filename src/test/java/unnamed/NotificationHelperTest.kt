/*
 * Checks that NotificationHelper follows the device ringer mode: silent gives neither sound nor
 * vibration, vibrate gives vibration only, and normal plays sound. A sound is counted whenever a
 * MediaPlayer is created, through ShadowMediaPlayer's create listener. Vibration is read from the
 * shadow vibrator.
 */
package unnamed

import android.media.AudioManager
import android.os.Vibrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    @Test
    fun followsTheRingerMode() {
        val ctx = RuntimeEnvironment.getApplication()
        val audio = ctx.getSystemService(AudioManager::class.java)
        val vibrator = shadowOf(ctx.getSystemService(Vibrator::class.java))
        var sounds = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> sounds++ }
        val helper = NotificationHelper(ctx)

        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        helper.playSound()
        helper.vibrate()
        assertEquals(0, sounds)
        assertFalse(vibrator.isVibrating)

        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        helper.playSound()
        helper.vibrate()
        // In vibrate mode no MediaPlayer may be created, so sounds must still be 0.
        assertEquals(0, sounds)
        assertTrue(vibrator.isVibrating)

        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        // Only playSound is called in normal mode, which takes sounds from 0 to 1.
        helper.playSound()
        assertEquals(1, sounds)
    }
}
