package obronix.me.beta.utils

/**
 * One candidate answer in a reply; the client uses only its message.
 */
data class OpenAIResponseChoice(
  val finishReason: String,
  val message: OpenAIResponseChoiceMessage
)
