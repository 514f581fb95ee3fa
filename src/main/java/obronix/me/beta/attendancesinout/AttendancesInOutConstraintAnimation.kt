/*
 * Consumes constraint sets from a channel and animates progress between a start set and an end
 * set. direction holds the next target: at 1 the end set takes the new set and progress animates
 * to 1; at 0 the start set takes it and progress animates to 0. After each animation direction
 * flips and the callback runs.
 */
package obronix.me.beta.attendancesinout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSet
import kotlinx.coroutines.channels.Channel

suspend fun attendancesInOutConstraintAnimation(
  transitionChannel: Channel<ConstraintSet>,
  direction: MutableIntState,
  animatable: Animatable<Float, AnimationVector1D>,
  transition: AnimationSpec<Float>,
  callback: (() -> Unit)?,
  startConstraintSet: MutableState<ConstraintSet>,
  endConstraintSet: MutableState<ConstraintSet>
) {
  for (constraintSet in transitionChannel) {
    // If another set is already queued it is used instead, so a burst of sends skips ahead by at
    // most one.
    val newConstraintSet = transitionChannel.tryReceive().getOrNull() ?: constraintSet
    val prevConstraintSet = if (direction.intValue == 1) startConstraintSet.value else endConstraintSet.value
    // A set equal to the one currently shown is ignored, with no animation or flip.
    if (newConstraintSet != prevConstraintSet) {
      if (direction.intValue == 1) {
        endConstraintSet.value = newConstraintSet
      } else {
        startConstraintSet.value = newConstraintSet
      }
      animatable.animateTo(direction.intValue.toFloat(), transition)
      direction.intValue = if (direction.intValue == 1) 0 else 1
      callback?.invoke()
    }
  }
}
