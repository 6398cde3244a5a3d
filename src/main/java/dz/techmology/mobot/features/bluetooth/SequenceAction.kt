/*
 * Lists the actions a sequence can hold, each tying a numeric id to a label, a category and an
 * icon. The high nibble of the id matches the category: movement uses 0x01 to 0x06, sounds 0x10 to
 * 0x14 and lights 0x20 to 0x24. Each block counts up from its base.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import dz.techmology.mobot.core.ui.R

/**
 * No two entries share an actionId. nameRes and iconRes are resource ids generated at build time,
 * so actionId is the value that stays fixed for each entry.
 */
enum class SequenceAction(
    val actionId: Int,
    @StringRes val nameRes: Int,
    val category: ActionCategory,
    @DrawableRes val iconRes: Int,
) {
    // Movement actions
    FORWARD(0x01, R.string.action_forward, ActionCategory.MOVEMENT, R.drawable.ic_action_forward),
    BACKWARD(0x02, R.string.action_backward, ActionCategory.MOVEMENT, R.drawable.ic_action_backward),
    LEFT(0x03, R.string.action_left, ActionCategory.MOVEMENT, R.drawable.ic_action_left),
    RIGHT(0x04, R.string.action_right, ActionCategory.MOVEMENT, R.drawable.ic_action_right),
    ROTATE(0x05, R.string.action_rotate, ActionCategory.MOVEMENT, R.drawable.ic_action_rotate),
    STOP(0x06, R.string.action_stop, ActionCategory.MOVEMENT, R.drawable.ic_action_stop),

    // Sound actions
    SOUND_PIANO(0x10, R.string.action_piano, ActionCategory.SOUNDS, R.drawable.ic_mode_piano),
    /**
     * Sound ids start at 0x10, which SOUND_PIANO takes as the base of its block.
     */
    SOUND_BIRTHDAY(0x11, R.string.action_birthday, ActionCategory.SOUNDS, R.drawable.ic_action_birthday),
    SOUND_ANIMALS(0x12, R.string.action_animals, ActionCategory.SOUNDS, R.drawable.ic_action_animals),
    SOUND_JINGLE(0x13, R.string.action_jingle, ActionCategory.SOUNDS, R.drawable.ic_action_jingle),
    SOUND_BEEP(0x14, R.string.action_beep, ActionCategory.SOUNDS, R.drawable.ic_beeper),

    // Light actions
    LIGHT_RAINBOW(0x20, R.string.action_rainbow, ActionCategory.LIGHTS, R.drawable.ic_action_rainbow),
    LIGHT_FLASH(0x21, R.string.action_flash, ActionCategory.LIGHTS, R.drawable.ic_action_flash),
    LIGHT_RED(0x22, R.string.action_red, ActionCategory.LIGHTS, R.drawable.ic_action_light_red),
    LIGHT_BLUE(0x23, R.string.action_blue, ActionCategory.LIGHTS, R.drawable.ic_action_light_blue),
    /**
     * LIGHT_OFF is the sixteenth entry, so its ordinal is 15. Reordering the entries changes the
     * ordinals but not the actionIds.
     */
    LIGHT_OFF(0x24, R.string.action_off, ActionCategory.LIGHTS, R.drawable.ic_action_light_off),
}
