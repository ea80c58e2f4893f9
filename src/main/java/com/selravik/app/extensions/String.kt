/*
 * Extension helpers for Napier logging, for reading and formatting ISO date strings, and for
 * mapping currency codes to symbols. Each date helper parses its receiver with kotlinx-datetime's
 * toLocalDate, so a malformed string throws instead of returning a fallback. None of these
 * functions share state.
 */
package com.selravik.app.extensions

import io.github.aakira.napier.log
import java.time.DayOfWeek
import kotlinx.datetime.toLocalDate

/**
 * Every call to the Any.log extension below uses this tag.
 */
const val TAG = "CheapTag"

fun Any.log(prefix: String? = null) {
    // The message lambda joins prefix and receiver with String.plus, which calls toString, so
    // 5.log("n=") logs "n=5", and a null prefix logs only the receiver's text.
    log(tag = TAG) { prefix?.let { it + this } ?: this.toString() }
}

fun String.getWeekday(): String {
    // The enum constant name is upper case, so MONDAY is lowered and its first letter raised again
    // to give "Monday".
    return toLocalDate().dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
}

fun String.isWeekend(): Boolean {
    // This is a java.time.DayOfWeek, so it can be matched against the java.time constants imported
    // above.
    return when (toLocalDate().dayOfWeek) {
        DayOfWeek.SATURDAY, DayOfWeek.SUNDAY -> true
        else -> false
    }
}

/**
 * Works like getWeekday, but on the month name, so a March date yields "March".
 */
fun String.getMonth(): String {
    return toLocalDate().month.name.lowercase().replaceFirstChar { it.uppercase() }
}

fun String.formatOfficialDate(): String {
    val date = this.toLocalDate()
    // Day and month are zero-padded to two digits (day 5 and month 3 become "05.03.") but the year
    // is printed as is.
    val day = date.dayOfMonth.toString().padStart(2, '0')
    val month = date.monthNumber.toString().padStart(2, '0')
    val year = date.year
    return "$day.$month.$year"
}

/**
 * Gives the capitalised month name and the unpadded day, so day 5 of March reads "March 5".
 */
fun String.formatDate(): String {
    val date = this.toLocalDate()
    val day = date.dayOfMonth
    // getMonth parses the receiver a second time, so both parses fail in the same way on bad
    // input.
    val month = this.getMonth()
    return "$month $day"
}

fun String.getCurrencySymbol(): String {
    // Matching is exact and case-sensitive, so "usd" falls through to the else branch and comes
    // back unchanged. Several codes share one symbol, such as "$", so a symbol cannot be mapped
    // back to a code.
    return when (this) {
        "USD" -> "$"
        "EUR" -> "€"
        "GBP" -> "£"
        "JPY" -> "¥"
        "CHF" -> "CHF"
        "CAD" -> "$"
        "HKD" -> "$"
        "AUD" -> "$"
        "SEK" -> "kr"
        "KRW" -> "₩"
        "ZAR" -> "R"
        "TWD" -> "NT$"
        "PLN" -> "zł"
        "CZK" -> "Kč"
        "NOK" -> "kr"
        "DKK" -> "kr"
        "ARS" -> "$"
        "BOB" -> "Bs"
        "CUP" -> "₱"
        "MXN" -> "$"
        "PEN" -> "S/."
        "CRC" -> "₡"
        "COP" -> "$"
        "CLP" -> "$"
        "UYU" -> "\$U"
        "NPR" -> "रू"
        "EGP" -> "ج.م"
        "LBP" -> "ل.ل"
        "TRY" -> "₺"
        "AED" -> "د.إ"
        "KES" -> "KSh"
        "UGX" -> "USh"
        "TZS" -> "Sh"
        "GHS" -> "₵"
        "HUF" -> "Ft"
        "NGN" -> "₦"
        "RUB" -> "₽"
        "AZN" -> "₼"
        "BGN" -> "лв"
        "UAH" -> "₴"
        "KZT" -> "₸"
        "IDR" -> "Rp"
        "BDT" -> "৳"
        "PHP" -> "₱"
        "MYR" -> "RM"
        "VND" -> "₫"
        "LAK" -> "₭"
        "KHR" -> "៛"
        "MMK" -> "Ks"
        "LKR" -> "Rs"
        "PKR" -> "₨"
        "AFN" -> "؋"
        "MVR" -> "ރ."
        "THB" -> "฿"
        "INR" -> "₹"
        "IRR" -> "﷼"
        "ILS" -> "₪"
        "SGD" -> "$"
        "MNT" -> "₮"
        "TND" -> "د.ت"
        "DZD" -> "دج"
        "MAD" -> "د.م."
        "LYD" -> "ل.د"
        "SYP" -> "ل.س"
        "SAR" -> "ر.س"
        "CNY" -> "¥"
        "HRK" -> "kn"
        "ALL" -> "L"
        "BYN" -> "Br"
        "AMD" -> "֏"
        "GEL" -> "₾"
        "MKD" -> "ден"
        "RSD" -> "дин."
        "BAM" -> "KM"
        "YER" -> "﷼"
        "ANG" -> "\u0192"
        "AOA" -> "Kz"
        "AWG" -> "\u0192"
        "BBD" -> "Bds$"
        "BHD" -> "\u0628.\u062f"
        "BIF" -> "FBu"
        "BMD" -> "$"
        "BND" -> "$"
        "BRL" -> "R$"
        "BSD" -> "$"
        "BTN" -> "Nu."
        "BWP" -> "P"
        "BZD" -> "BZ$"
        "CDF" -> "FC"
        "CVE" -> "$"
        "DJF" -> "Fdj"
        "DOP" -> "RD$"
        "ERN" -> "Nfk"
        "ETB" -> "\u1265\u122d"
        "FJD" -> "FJ$"
        "FKP" -> "£"
        "FOK" -> "kr"
        "GGP" -> "£"
        "GIP" -> "£"
        "GMD" -> "D"
        "GNF" -> "FG"
        "GTQ" -> "Q"
        "GYD" -> "GY$"
        "HNL" -> "L"
        "HTG" -> "G"
        "IMP" -> "£"
        "IQD" -> "\u0639.\u062f"
        "ISK" -> "kr"
        "JEP" -> "£"
        "JMD" -> "J$"
        "JOD" -> "\u062f.\u0627"
        "KGS" -> "\u0441\u043e\u043c"
        "KID" -> "$"
        "KMF" -> "CF"
        "KWD" -> "\u062f.\u0643"
        "KYD" -> "$"
        "LRD" -> "$"
        "LSL" -> "L"
        "MDL" -> "L"
        "MGA" -> "Ar"
        "MOP" -> "MOP"
        "MRU" -> "UM"
        "MUR" -> "₨"
        "MWK" -> "MK"
        "MZN" -> "MT"
        "NAD" -> "$"
        "NIO" -> "C$"
        "NZD" -> "$"
        "OMR" -> "\u0631.\u0639."
        "PAB" -> "B/."
        "PGK" -> "K"
        "PYG" -> "\u20b2"
        "QAR" -> "\u0631.\u0642"
        "RON" -> "lei"
        "RWF" -> "FRw"
        "SBD" -> "SI$"
        "SCR" -> "Rs"
        "SDG" -> "\u062c.\u0633."
        "SHP" -> "£"
        "SLL" -> "Le"
        "SOS" -> "Sh"
        "SRD" -> "$"
        "SSP" -> "£"
        "STN" -> "Db"
        "SZL" -> "E"
        "TJS" -> "\u0405\u041c"
        "TMT" -> "T"
        "TOP" -> "T$"
        "TTD" -> "TT$"
        "TVD" -> "$"
        "UZS" -> "\u0441\u0443\u043c"
        "VES" -> "Bs."
        "VUV" -> "VT"
        "WST" -> "WS$"
        "XAF" -> "FCFA"
        "XCD" -> "EC$"
        "XDR" -> "SDR"
        "XOF" -> "CFA"
        "XPF" -> "\u20a3"
        "ZMW" -> "ZK"
        "ZWL" -> "Z$"

        // For other currencies, return the code itself
        else -> this
    }
}
