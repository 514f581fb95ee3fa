/*
 * Constraint block that centres an element horizontally between the parent's edges and places its
 * top 100 dp below the parent's top.
 */
package obronix.me.beta.attendancesinout

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object PortraitConstraintsInitial : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            this.top.linkTo(
                anchor = parent.top,
                margin = 100.dp
            )
            this.start.linkTo(anchor = parent.start)
            this.end.linkTo(anchor = parent.end)
        }
    }
}
