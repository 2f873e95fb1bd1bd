/*
 * Sign-up errors per field, plus one optional general message.
 */
package app.chat.model

data class SignUpErrors(val fieldErrors: Map<FieldKey, String> = emptyMap(), val general: String? = null)
