/*
 * Lets the user turn sound and vibration on or off for one of four notification groups, chosen by
 * the launching intent. initView reads the group number into type, sets the title and fills two
 * on/off radio groups from the matching LoginState getters, then attaches listeners. Each listener
 * repaints its pair of buttons by swapping checked and unchecked backgrounds. It then writes the
 * new value through the LoginState setter that type selects. The switches must be filled before
 * the listeners are attached, so that the starting state is not written back.
 */
package dark.trade.order

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivitySoundVibrateSettingsBinding

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * the platform needs in order to create the activity; a different layout can only be passed when
 * the class is constructed directly.
 */
class SoundVibrateSettingsActivity(private val layoutRes: Int = R.layout.activity_sound_vibrate_settings) : BaseActivity<ActivitySoundVibrateSettingsBinding>() {
    override fun getLayoutRes(): Int = layoutRes

    // Setting group being edited, taken from the "type" intent extra (1 to 4)
    private var type = 0
    override fun network(network: Int) {

    }

    override fun initView(state: Bundle?) {
        // Bundle.getInt returns 0 when the extra is absent, and then no branch below matches: the
        // title keeps its layout text, the buttons keep their layout state, and later taps repaint
        // the buttons without saving anything.
        type = intentExtras.getInt("type")
        // Each group pairs a title string with its own sound and vibrate getters; for example,
        // type 3 shows settings_title_type_3 and reads isOrderFilledSoundOn and
        // isOrderFilledVibrateOn.
        when (type) {
            1 -> {
                bindingView.titleView.text = getString(R.string.settings_title_type_1)
                setSoundSwitch(LoginState.isOrderAcceptedSoundOn(), bindingView.soundSwitchLayout)
                setVibrateSwitch(LoginState.isOrderAcceptedVibrateOn(), bindingView.vibrateSwitchLayout)
            }
            2 -> {
                bindingView.titleView.text = getString(R.string.settings_title_type_2)
                setSoundSwitch(LoginState.isOrderCanceledSoundOn(), bindingView.soundSwitchLayout)
                setVibrateSwitch(LoginState.isOrderCanceledVibrateOn(), bindingView.vibrateSwitchLayout)
            }
            3 -> {
                bindingView.titleView.text = getString(R.string.settings_title_type_3)
                setSoundSwitch(LoginState.isOrderFilledSoundOn(), bindingView.soundSwitchLayout)
                setVibrateSwitch(LoginState.isOrderFilledVibrateOn(), bindingView.vibrateSwitchLayout)
            }
            4 -> {
                bindingView.titleView.text = getString(R.string.settings_title_type_4)
                setSoundSwitch(LoginState.isWarningSoundOn(), bindingView.soundSwitchLayout)
                setVibrateSwitch(LoginState.isWarningVibrateOn(), bindingView.vibrateSwitchLayout)
            }
        }
        // Listeners are attached only after the switches are filled, so the isChecked changes made
        // in code above do not reach the handlers and are not saved.
        bindingView.soundSwitchLayout.setOnCheckedChangeListener { group, checkedId -> onSoundSwitchChanged(group, checkedId) }
        bindingView.vibrateSwitchLayout.setOnCheckedChangeListener { group, checkedId ->
            onVibrateSwitchChanged(
                group,
                checkedId
            )
        }
    }

    override fun initData() {
    }

    /**
     * Shows a stored flag on the sound pair: the button matching open is checked and given
     * bg_switch_checked, and the other is unchecked and given bg_switch_unchecked; with open
     * false, sound_off_button gets the checked look.
     */
    private fun setSoundSwitch(open: Boolean, rg: RadioGroup) {
        if (open) {
            rg.findViewById<RadioButton>(R.id.sound_on_button).isChecked = true
            rg.findViewById<RadioButton>(R.id.sound_on_button).setBackgroundResource(R.drawable.bg_switch_checked)
            rg.findViewById<RadioButton>(R.id.sound_off_button).isChecked = false
            rg.findViewById<RadioButton>(R.id.sound_off_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
        } else {
            rg.findViewById<RadioButton>(R.id.sound_on_button).isChecked = false
            rg.findViewById<RadioButton>(R.id.sound_on_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
            rg.findViewById<RadioButton>(R.id.sound_off_button).isChecked = true
            rg.findViewById<RadioButton>(R.id.sound_off_button).setBackgroundResource(R.drawable.bg_switch_checked)
        }
    }

    /**
     * Works like setSoundSwitch, but for the vibrate_on_button and vibrate_off_button pair. It
     * looks the buttons up inside rg, so rg must hold those ids; otherwise findViewById yields
     * null and the property access throws.
     */
    private fun setVibrateSwitch(open: Boolean, rg: RadioGroup) {
        if (open) {
            rg.findViewById<RadioButton>(R.id.vibrate_on_button).isChecked = true
            rg.findViewById<RadioButton>(R.id.vibrate_on_button).setBackgroundResource(R.drawable.bg_switch_checked)
            rg.findViewById<RadioButton>(R.id.vibrate_off_button).isChecked = false
            rg.findViewById<RadioButton>(R.id.vibrate_off_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
        } else {
            rg.findViewById<RadioButton>(R.id.vibrate_on_button).isChecked = false
            rg.findViewById<RadioButton>(R.id.vibrate_on_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
            rg.findViewById<RadioButton>(R.id.vibrate_off_button).isChecked = true
            rg.findViewById<RadioButton>(R.id.vibrate_off_button).setBackgroundResource(R.drawable.bg_switch_checked)
        }
    }

    /**
     * Called by the sound group on each selection change; it repaints the pair the way
     * setSoundSwitch does and then saves the choice for the current type. For example, with type
     * 2, choosing sound_off_button calls setSoundOnForType2(false). A checkedId of -1, which
     * RadioGroup passes when its selection is cleared, matches no branch and changes nothing.
     */
    private fun onSoundSwitchChanged(group: RadioGroup, checkedId: Int) {

        when (checkedId) {
            R.id.sound_on_button -> {
                group.findViewById<RadioButton>(checkedId).isChecked = true
                group.findViewById<RadioButton>(checkedId).setBackgroundResource(R.drawable.bg_switch_checked)
                group.findViewById<RadioButton>(R.id.sound_off_button).isChecked = false
                group.findViewById<RadioButton>(R.id.sound_off_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
                // The setter is chosen by type; a type outside 1 to 4 still repaints the buttons
                // above but saves nothing.
                when (type) {
                    1 -> {
                        LoginState.setSoundOnForType1(true)
                    }
                    2 -> {
                        LoginState.setSoundOnForType2(true)
                    }
                    3 -> {
                        LoginState.setSoundOnForType3(true)
                    }
                    4 -> {
                        LoginState.setSoundOnForType4(true)
                    }
                }
            }
            R.id.sound_off_button -> {
                group.findViewById<RadioButton>(checkedId).isChecked = true
                group.findViewById<RadioButton>(checkedId).setBackgroundResource(R.drawable.bg_switch_checked)
                group.findViewById<RadioButton>(R.id.sound_on_button).isChecked = false
                group.findViewById<RadioButton>(R.id.sound_on_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
                when (type) {
                    1 -> {
                        LoginState.setSoundOnForType1(false)
                    }
                    2 -> {
                        LoginState.setSoundOnForType2(false)
                    }
                    3 -> {
                        LoginState.setSoundOnForType3(false)
                    }
                    4 -> {
                        LoginState.setSoundOnForType4(false)
                    }
                }
            }
        }
    }

    /**
     * Mirrors onSoundSwitchChanged for the vibrate pair, saving through the setVibrateOnForType
     * setters; for example, with type 4, choosing vibrate_on_button calls
     * setVibrateOnForType4(true).
     */
    private fun onVibrateSwitchChanged(group: RadioGroup, checkedId: Int) {

        when (checkedId) {
            R.id.vibrate_on_button -> {
                group.findViewById<RadioButton>(checkedId).isChecked = true
                group.findViewById<RadioButton>(checkedId).setBackgroundResource(R.drawable.bg_switch_checked)
                group.findViewById<RadioButton>(R.id.vibrate_off_button).isChecked = false
                group.findViewById<RadioButton>(R.id.vibrate_off_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
                when (type) {
                    1 -> {
                        LoginState.setVibrateOnForType1(true)
                    }
                    2 -> {
                        LoginState.setVibrateOnForType2(true)
                    }
                    3 -> {
                        LoginState.setVibrateOnForType3(true)
                    }
                    4 -> {
                        LoginState.setVibrateOnForType4(true)
                    }
                }
            }
            R.id.vibrate_off_button -> {
                group.findViewById<RadioButton>(checkedId).isChecked = true
                group.findViewById<RadioButton>(checkedId).setBackgroundResource(R.drawable.bg_switch_checked)
                group.findViewById<RadioButton>(R.id.vibrate_on_button).isChecked = false
                group.findViewById<RadioButton>(R.id.vibrate_on_button).setBackgroundResource(R.drawable.bg_switch_unchecked)
                when (type) {
                    1 -> {
                        LoginState.setVibrateOnForType1(false)
                    }
                    2 -> {
                        LoginState.setVibrateOnForType2(false)
                    }
                    3 -> {
                        LoginState.setVibrateOnForType3(false)
                    }
                    4 -> {
                        LoginState.setVibrateOnForType4(false)
                    }
                }
            }
        }
    }
}
