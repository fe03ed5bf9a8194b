package app.chat

data class TodoList(
    override val id: String,
    val todos: List<TodoItem>
) : Identifiable {
    override fun toString(): String = "Todo(id=$id, todos=$todos)"
}
