/*
 * Loads an image url into an ImageView through Utils.loadImage, using the view's own context and a
 * placeholder drawable.
 */
package su.priritia.linguacloud.helper.utils

import android.support.annotation.DrawableRes
import android.widget.ImageView
import su.priritia.linguacloud.helper.Utils

fun loadByPicasso(view: ImageView, url: String?, @DrawableRes placeholder: Int) =
        Utils.loadImage(view.context, url, view, placeholder)

/**
 * Once compiled, both functions take (ImageView, String, int), so the JvmName keeps the
 * extension's JVM name apart from the top-level function's.
 */
@JvmName("loadIntoByPicasso")
fun ImageView.loadByPicasso(url: String?, @DrawableRes placeholder: Int) =
        loadByPicasso(this, url, placeholder)
