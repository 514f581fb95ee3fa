/*
 * Builds a semantics block that sets the given Measurer as the design info provider of the node it
 * is applied to.
 */
package obronix.me.beta.attendancesinout

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

fun designInfoProviderSemantics(measurer: Measurer):
  SemanticsPropertyReceiver.() -> Unit = {
    designInfoProvider = measurer
}
