/*
 * Gson-mapped chat reply, of which the client reads only the first choice.
 */
package obronix.me.beta.utils

data class OpenAIResponse(
  val model: String,
  val id: String,
  val created: Int,
  val choices: Array<OpenAIResponseChoice>
)
