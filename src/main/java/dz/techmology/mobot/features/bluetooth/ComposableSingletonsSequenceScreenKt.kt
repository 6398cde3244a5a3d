/*
 * Holds five composable lambdas as fields of a singleton object, each wrapping a content lambda
 * from a sibling file. Because they are object fields, each one is built once and every caller
 * reuses it instead of creating a new one on each recomposition. The first takes no receiver,
 * while the other four run inside a RowScope, as button content slots do.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the sequence screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$SequenceScreenKt` {
    /**
     * This is cast to the two-argument form because its content has no RowScope receiver, unlike
     * the four fields below.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1763548049, false, SequenceBackButtonContent) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1559364500, false, SequenceStopButtonContent) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1452416099, false, SequenceGoButtonContent) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-618652216, false, DurationDialogCancelContent) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1466185926, false, DurationDialogConfirmContent) as Function3<RowScope, Composer, Int, Unit>
}
