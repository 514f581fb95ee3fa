/*
 * Constraint block for an element placed under the profile image. Its gap and horizontal sizing
 * depend on the result in the given state, which is read on each invoke.
 */
package obronix.me.beta.attendancesinout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PortraitConstraintsProfile(private val state: AttendancesInOutUIState,
                                          private val profileImage: ConstrainedLayoutReference,
                                          private val margin: Dp) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            when (state.result) {
                // For these two results, the gap below the image is the passed margin. The element
                // is centred with no side insets and keeps its own measured width.
                AttendanceResult.SUCCESS,
                AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED -> {
                    this.top.linkTo(
                        anchor = profileImage.bottom,
                        margin = margin
                    )
                    this.start.linkTo(anchor = parent.start)
                    this.end.linkTo(anchor = parent.end)
                }
                else -> {
                    // Every other result uses a fixed 50 dp gap and insets both sides by margin.
                    this.top.linkTo(
                        anchor = profileImage.bottom,
                        margin = 50.dp
                    )
                    this.start.linkTo(
                        anchor = parent.start,
                        margin = margin
                    )
                    this.end.linkTo(
                        anchor = parent.end,
                        margin = margin
                    )
                    // The width spans between the inset links. For example, with a margin of 16.dp
                    // in a 360 dp wide parent, the element becomes 328 dp wide.
                    this.width = Dimension.fillToConstraints
                }
            }
        }
    }
}
