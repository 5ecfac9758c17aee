/*
 * Res is the entry point for this package's resources. readBytes and getUri put a fixed folder
 * prefix before a relative path, and the empty nested objects serve as receivers for per-kind
 * extension properties.
 */
package obritra.composeapp.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public object Res {
  public suspend fun readBytes(path: kotlin.String): kotlin.ByteArray =
    readResourceBytes("composeResources/obritra.composeapp.generated.resources/" + path)

  public fun getUri(path: kotlin.String): kotlin.String =
    getResourceUri("composeResources/obritra.composeapp.generated.resources/" + path)

  public object drawable
  
  public object string
  
  public object array
  
  public object plurals
  
  public object font

}
