/*
 * A list block whose items are each a list of blocks, so items can nest.
 */
package app.chat

data class BulletList(val items: List<List<Block>>) : Block
