package app.chat.model

/** What a message carries besides its text. */
enum class AttachmentType { None, Image, File }
