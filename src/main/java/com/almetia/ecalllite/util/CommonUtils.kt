/*
 * Builds short byte commands for hall up/down calls and car calls, optionally encrypted with RC4,
 * and turns a floor description string into ordered floor entries. A floor string is a
 * "/"-separated list of segments, each either a numeric range "a~b" or a "number:label" pair. Both
 * convertTotalFloor overloads parse it the same way but write different outputs. isFastClick keeps
 * one timestamp shared by every caller.
 */
package com.almetia.ecalllite.util

import android.util.SparseArray
import com.almetia.ecalllite.bean.FloorCommand

/**
 * @function：通用工具函数
 */
object CommonUtils {
    /**
     * Time of the previous isFastClick call in ms; starting at 0 makes the first call report a
     * slow click.
     */
    private var sLastClickTime: Long = 0

    internal val RC4_KEY: ByteArray = "OTIS".toByteArray()

    /**
     * Returns true when this call comes within 500 ms of the previous one, e.g. calls at 10000 and
     * 10400 ms give true. The timestamp is updated on every call, including calls reported as
     * fast.
     */
    fun isFastClick(): Boolean {
        val lastClickTime = sLastClickTime
        sLastClickTime = System.currentTimeMillis()
        return (sLastClickTime - lastClickTime <= 500)
    }

    fun upHallCommand(encrypt: Boolean = true): ByteArray {
        // Four bytes: '#', '2', ':' and a direction byte, which is 1 here and 2 in
        // downHallCommand.
        val command: ByteArray = byteArrayOf('#'.code.toByte(), '2'.code.toByte(), ':'.code.toByte(), 1)
        return encrypt(command, encrypt)
    }

    fun downHallCommand(encrypt: Boolean = true): ByteArray {
        val command: ByteArray = byteArrayOf('#'.code.toByte(), '2'.code.toByte(), ':'.code.toByte(), 2)
        return encrypt(command, encrypt)
    }

    /**
     * Example: " 12 " trims to 12 and yields bytes 35, 49, 58, 12 before encryption. Text that is
     * not an integer falls back to 32, and toByte keeps only the low 8 bits, so 300 becomes 44.
     */
    fun carCommand(command: String, encrypt: Boolean = true): ByteArray {
        val command: ByteArray = byteArrayOf('#'.code.toByte(),
            '1'.code.toByte(),
            ':'.code.toByte(), (command.trim().toIntOrNull() ?: 32).toByte()
        )
        return encrypt(command, encrypt)
    }

    /**
     * When encrypt is false, the same array instance is returned unchanged.
     */
    private fun encrypt(command: ByteArray, encrypt: Boolean): ByteArray {
        return if (encrypt) RC4(RC4_KEY).encrypt(command) else command
    }

    /**
     * Plain integers are parsed directly. Otherwise the first character is dropped and the rest
     * negated, so "B2" becomes -2 and, with startIndex 1, returns true. If neither parse works,
     * floor stays -1000, which is below any startIndex greater than -1000.
     */
    fun isFromFloor(display: String, startIndex: Int): Boolean {
        var floor = -1000
        try {
            floor = display.toInt()
        } catch (e: NumberFormatException) {
        }

        if (floor == -1000) {
            try {
                floor = display.substring(1).toInt() * -1
            } catch (e: NumberFormatException) {
            }
        }
        return floor < startIndex
    }

    /**
     * Example: "1~3/5:R/" yields entries for 1, 2 and 3 built from the number alone, plus one
     * built from "5" and "R". Segments with neither "~" nor a ":" after the first character are
     * skipped, as are malformed ranges such as "5~2".
     */
    fun convertTotalFloor(totalFloor: String): ArrayList<FloorCommand> {
        val list = ArrayList<FloorCommand>()
        val floorStrArray = totalFloor.split("/".toRegex()).dropLastWhile { it.isEmpty() }
        for (floorStr in floorStrArray) {
            if (floorStr.isEmpty()) {
                continue
            } else if (floorStr.contains("~")) {
                val floorNoArray = floorStr.split("~")
                if (floorNoArray.size != 2) {
                    continue
                }
                var startFloorNo = floorNoArray[0].toIntOrNull() ?: continue
                val endFloorNo = floorNoArray[1].toIntOrNull() ?: continue
                if (startFloorNo > endFloorNo) {
                    continue
                }
                // The do-while adds the start floor even when start equals end, so "4~4" gives one
                // entry.
                do {
                    list.add(FloorCommand(startFloorNo.toString(), startFloorNo.toString()))
                    startFloorNo += 1
                } while (startFloorNo <= endFloorNo)
            } else if (floorStr.indexOf(":") > 0) {
                val floorNoArray = floorStr.split(":".toRegex())
                if (floorNoArray.size != 2 || floorNoArray[1].isEmpty()) {
                    continue
                }
                val floorNo = floorNoArray[0].toIntOrNull() ?: continue
                list.add(FloorCommand(floorNo.toString(), floorNoArray[1]))
            }
        }

        // Sorts in place by the command text parsed as an integer; toInt throws if any command is
        // not numeric.
        list.sortBy { it.command.toInt() }

        return list
    }


    /**
     * Parses like the list overload, but stores results in floorsData keyed by floor number, then
     * appends them to floors, fromList and toList. The three lists get identical values and are
     * not cleared first. A floor number seen twice keeps the later label, e.g. "1~3/2:M" maps 2 to
     * "M".
     */
    fun convertTotalFloor(
        totalFloor: String,
        floors: ArrayList<String>,
        floorsData: SparseArray<String>,
        fromList: ArrayList<String>,
        toList: ArrayList<String>
    ) {
        val floorStrArray = totalFloor.split("/".toRegex()).dropLastWhile { it.isEmpty() }
        for (floorStr in floorStrArray) {
            if (floorStr.isEmpty()) {
                continue
            } else if (floorStr.contains("~")) {
                val floorNoArray = floorStr.split("~")
                if (floorNoArray.size != 2) {
                    continue
                }
                var startFloorNo = floorNoArray[0].toIntOrNull() ?: continue
                val endFloorNo = floorNoArray[1].toIntOrNull() ?: continue
                if (startFloorNo > endFloorNo) {
                    continue
                }
                do {
                    floorsData.put(startFloorNo, startFloorNo.toString())
                    startFloorNo += 1
                } while (startFloorNo <= endFloorNo)
            } else if (floorStr.indexOf(":") > 0) {
                val floorNoArray = floorStr.split(":".toRegex())
                if (floorNoArray.size != 2 || floorNoArray[1].isEmpty()) {
                    continue
                }
                val floorNoInt = floorNoArray[0].toIntOrNull() ?: continue
                floorsData.put(floorNoInt, floorNoArray[1])
            }
        }


        // SparseArray keeps its keys sorted ascending, so keyAt walks floors from lowest to
        // highest regardless of input order.
        for (i in 0 until floorsData.size()) {
            val key = floorsData.keyAt(i)
            floors.add(floorsData[key])
            fromList.add(floorsData[key])
            toList.add(floorsData[key])
        }
    }
}
