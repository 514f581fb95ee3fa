package obronix.me.beta.utils

/**
 * Text and speaker role of one reply message; content becomes the callback result.
 */
data class OpenAIResponseChoiceMessage(
  val content: String,
  val role: String
)
