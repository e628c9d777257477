/*
 * Maps a delivered SOR event onto an EventItem, scaling its SLI value by a factor and dividing
 * four fields by 1000, and decodes little-endian hex strings by reversing their two-digit byte
 * pairs.
 */
package app.codec

import app.melmemex.measure.EventItem
import com.velridor.sorlibinternal.SorDeliver
import java.math.BigInteger

object HexCodec {
/**
 * Convert Event to local EventItem
 */
fun toEventItem(event: SorDeliver.Event, factor: Float, num: Int): EventItem =
        EventItem(
                num,
                event.eType,
                factor.toDouble() * event.iSLI,
                event.iEL / 1000.0,
                event.iER / 1000.0,
                event.iAC / 1000.0,
                event.iCL / 1000.0
        )

/**
 * Walks the byte pairs from the end, so "A1B2C3" becomes "C3B2A1".
 */
internal fun String.reverseByteOrder(): String {
    val len = this.length
    var dest = ""
    for (i in 0 until len / 2) {
        val p = len - (i * 2 + 2)
        val byte = if (p + 2 != len) this.substring(p, p + 2) else this.substring(p)
        dest += byte
    }
    return dest
}

internal fun littleEndianToInt(value: String) =
        BigInteger(value.reverseByteOrder(), 16).toInt()

/**
 * Swaps only the first two bytes, so "3412" reads as 0x1234 = 4660.
 */
internal fun parseLittleEndianShort(value: String) =
        value.substring(2, 4).plus(value.substring(0, 2)).toInt(16)
}
