/*
 * Semantics lambda that assigns the given measurer as the receiver's design info provider, shaped
 * as (SemanticsPropertyReceiver) -> Unit so it fits where a semantics block is expected.
 */
package obronix.me.beta.attendancesinout

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

// Semantics block that exposes the measurer as design info provider.
class AttendancesInOutInfoViewDesignInfoSemantics(
    private val measurer: Measurer,
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        with(receiver) {
            designInfoProvider = measurer
        }
    }
}
