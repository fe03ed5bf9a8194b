package app.chat

/** The parts of a chat message, under the names the message list and the part mapper use. */
typealias ChatPart = Identifiable
typealias MessagePart = Identifiable
typealias ImagePart = ImageInfo

/** Key of a part inside its message; two parts of one message never share an id. */
fun ChatPart.key(): String = id
