/*
 * Maps each operating-mode enum value to a localized display name and description for Compose UI.
 * Each extension is a `@Composable` function because `stringResource` resolves text against the
 * current composition's resources. Three enums are covered: V1, V2 and the unified `ModeType`. V1
 * and `ModeType` share one set of string keys, while V2 has its own.
 */
package dz.techmology.mobot.features.bluetooth.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dz.techmology.mobot.core.ui.R

// ─── V1 localized strings ─────────────────────────────────────────────────────

@Composable
fun ModeTypeV1.getLocalizedName(): String = when (this) {
        // V1 MANUAL uses the shared `mode_name_manual` key, the same key the unified MANUAL branch
        // below uses, so editing that string changes both.
        ModeTypeV1.MANUAL           -> stringResource(R.string.mode_name_manual)
        ModeTypeV1.LINE_FOLLOWER    -> stringResource(R.string.mode_name_line_follower)
        ModeTypeV1.OBSTACLE_AVOIDING -> stringResource(R.string.mode_name_obstacle_avoiding)
        ModeTypeV1.SUMO             -> stringResource(R.string.mode_name_sumo)
        ModeTypeV1.COLOR_DETECTION  -> stringResource(R.string.mode_name_color_detection)
    }

/**
 * There is no else branch here, so any new `ModeTypeV1` entry fails to compile until it gets a
 * branch in both this function and the name function above.
 */
@Composable
fun ModeTypeV1.getLocalizedDescription(): String = when (this) {
        ModeTypeV1.MANUAL           -> stringResource(R.string.mode_desc_manual)
        ModeTypeV1.LINE_FOLLOWER    -> stringResource(R.string.mode_desc_line_follower)
        ModeTypeV1.OBSTACLE_AVOIDING -> stringResource(R.string.mode_desc_obstacle_avoiding)
        ModeTypeV1.SUMO             -> stringResource(R.string.mode_desc_sumo)
        ModeTypeV1.COLOR_DETECTION  -> stringResource(R.string.mode_desc_color_detection)
    }

// ─── V2 localized strings ─────────────────────────────────────────────────────

@Composable
fun ModeTypeV2.getLocalizedName(): String = when (this) {
        // V2 reads only `mode_v2_` keys, so V2 MANUAL can show different text from V1 MANUAL even
        // though both carry wire ID 0.
        ModeTypeV2.MANUAL                -> stringResource(R.string.mode_v2_name_manual)
        ModeTypeV2.PROGRAMMABLE_SEQUENCE -> stringResource(R.string.mode_v2_name_programmable_sequence)
        ModeTypeV2.PIANO                 -> stringResource(R.string.mode_v2_name_piano)
    }

@Composable
fun ModeTypeV2.getLocalizedDescription(): String = when (this) {
        ModeTypeV2.MANUAL                -> stringResource(R.string.mode_v2_desc_manual)
        ModeTypeV2.PROGRAMMABLE_SEQUENCE -> stringResource(R.string.mode_v2_desc_programmable_sequence)
        ModeTypeV2.PIANO                 -> stringResource(R.string.mode_v2_desc_piano)
    }

// ─── Unified localized strings ────────────────────────────────────────────────

@Composable
fun ModeType.getLocalizedName(): String = when (this) {
        // Unified branches reuse the V1 keys one for one, so a unified mode and the V1 mode of the
        // same name always show identical text.
        ModeType.MANUAL            -> stringResource(R.string.mode_name_manual)
        ModeType.LINE_FOLLOWER     -> stringResource(R.string.mode_name_line_follower)
        ModeType.OBSTACLE_AVOIDING -> stringResource(R.string.mode_name_obstacle_avoiding)
        ModeType.SUMO              -> stringResource(R.string.mode_name_sumo)
        ModeType.COLOR_DETECTION   -> stringResource(R.string.mode_name_color_detection)
    }

/**
 * Like the name lookup, this `when` must list every `ModeType` entry.
 */
@Composable
fun ModeType.getLocalizedDescription(): String = when (this) {
        ModeType.MANUAL            -> stringResource(R.string.mode_desc_manual)
        ModeType.LINE_FOLLOWER     -> stringResource(R.string.mode_desc_line_follower)
        ModeType.OBSTACLE_AVOIDING -> stringResource(R.string.mode_desc_obstacle_avoiding)
        ModeType.SUMO              -> stringResource(R.string.mode_desc_sumo)
        ModeType.COLOR_DETECTION   -> stringResource(R.string.mode_desc_color_detection)
    }
