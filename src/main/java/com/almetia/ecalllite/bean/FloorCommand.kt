/*
 * Pairs an immutable command string with an immutable name.
 */
package com.almetia.ecalllite.bean

data class FloorCommand(val command: String, val name: String)
