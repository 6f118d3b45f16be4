/*
 * Plain holder of two flags, read and added.
 */
package net.pelnolin.ranobe.bean

class StatusData(
    val read: Boolean,
    val added: Boolean
)
