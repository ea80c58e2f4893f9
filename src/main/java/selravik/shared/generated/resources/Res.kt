package selravik.shared.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

@ExperimentalResourceApi
public object Res {
  /** Reads the raw bytes of a bundled resource at the given path. */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes(path)

  /**
   * Empty namespaces that generated extension properties such as Res.font.lexend_medium attach to.
   */
  public object drawable

  public object font

  public object string
}
