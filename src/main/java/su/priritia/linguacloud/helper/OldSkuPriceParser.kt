package su.priritia.linguacloud.helper

import com.android.billingclient.api.SkuDetails

// Drops the last two characters of the price, reads a decimal comma as a point and truncates to Int; -1 if unknown
object OldSkuPriceParser : (SkuDetails?) -> Int {
    override fun invoke(details: SkuDetails?): Int {
        details?.price?.let { price ->
            val substring = price.substring(0, details.price.length - 2)
            return substring.replace(",", ".").toDouble().toInt()
        }
        return -1
    }

}
