/*
 * Adapts a ConstraintLayout Measurer to Compose's MeasurePolicy. On each measure pass it reads the
 * marker state, has the measurer size the children against the constraint set, and then places
 * them at the size it returns.
 */
package obronix.me.beta.attendancesinout

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Measurer

class AttendancesInOutMeasurePolicy(
  private val markForLocalRecompositionState: MutableState<Unit>,
  private val measurer: Measurer,
  private val constraintSet: ConstraintSet,
  private val optimizationLevel: Int
) : MeasurePolicy {

  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints
  ): MeasureResult {
    // This read subscribes the measure pass to the marker state that the motion content writes,
    // which ties measurement to that state.
    markForLocalRecompositionState.value
    val size = measurer.performMeasure(
      constraints,
      layoutDirection,
      constraintSet,
      measurables,
      optimizationLevel
    )
    return layout(
      size.width,
      size.height
    ) { with(measurer) { performLayout(measurables) } } // Positions the layout
  }
}
