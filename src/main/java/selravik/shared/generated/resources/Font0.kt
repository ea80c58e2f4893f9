/*
 * Declares three Lexend font resources and exposes them as extension properties on Res.font. Each
 * property reads a lazy field of the private Font0 holder, so its FontResource is built by the
 * matching init function only on first access and then reused. Each resource pairs an id with one
 * ResourceItem that points at a .ttf path under font/.
 */
package selravik.shared.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource

@ExperimentalResourceApi
private object Font0 {
  public val lexend_medium: FontResource by lazy { init_lexend_medium() }

  public val lexend_regular: FontResource by lazy { init_lexend_regular() }

  public val lexend_semibold: FontResource by lazy { init_lexend_semibold() }
}

@ExperimentalResourceApi
internal val Res.font.lexend_medium: FontResource
  get() = Font0.lexend_medium

@ExperimentalResourceApi
internal val Res.font.lexend_regular: FontResource
  get() = Font0.lexend_regular

@ExperimentalResourceApi
internal val Res.font.lexend_semibold: FontResource
  get() = Font0.lexend_semibold

/**
 * The empty qualifier set makes this item the one default variant, used for every configuration.
 */
@ExperimentalResourceApi
private fun init_lexend_medium(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:lexend_medium",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "font/lexend_medium.ttf"),
    )
)

@ExperimentalResourceApi
private fun init_lexend_regular(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:lexend_regular",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "font/lexend_regular.ttf"),
    )
)

@ExperimentalResourceApi
private fun init_lexend_semibold(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:lexend_semibold",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "font/lexend_semibold.ttf"),
    )
)
