/*
 * Builds lookup tables from resource name to resource object for five kinds of resource and
 * exposes each one as a read-only extension property on Res. Each table is built lazily on its
 * first read and then reused. Only the drawable table gets entries: its lazy block hands a fresh
 * mutable map to _collectCommonMainDrawable0Resources. The string, string array, plural and font
 * tables stay empty.
 */
package obritra.composeapp.generated.resources

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val allDrawableResourcesDelegate: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.DrawableResource> by kotlin.lazy {
        val result = mutableMapOf<kotlin.String, org.jetbrains.compose.resources.DrawableResource>()
        // The collector runs inside the lazy block, so it runs once, on the first read of
        // allDrawableResources. Later reads return the same twelve-entry map; for example, key
        // "outline_add_24" maps to Res.drawable.outline_add_24.
        _collectCommonMainDrawable0Resources(result)
        result
    }

private val allStringResourcesDelegate: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.StringResource> by kotlin.lazy {
        // No collector is called here, so allStringResources is always an empty map and any key
        // lookup on it returns null; the same holds for the three tables below.
        val result = mutableMapOf<kotlin.String, org.jetbrains.compose.resources.StringResource>()

        result
    }

private val allStringArrayResourcesDelegate: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.StringArrayResource> by kotlin.lazy {
        val result = mutableMapOf<kotlin.String, org.jetbrains.compose.resources.StringArrayResource>()

        result
    }

private val allPluralStringResourcesDelegate: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.PluralStringResource> by kotlin.lazy {
        val result = mutableMapOf<kotlin.String, org.jetbrains.compose.resources.PluralStringResource>()

        result
    }

private val allFontResourcesDelegate: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.FontResource> by kotlin.lazy {
        val result = mutableMapOf<kotlin.String, org.jetbrains.compose.resources.FontResource>()

        result
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.allDrawableResources: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.DrawableResource>
    get() = allDrawableResourcesDelegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.allStringResources: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.StringResource>
    get() = allStringResourcesDelegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.allStringArrayResources: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.StringArrayResource>
    get() = allStringArrayResourcesDelegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.allPluralStringResources: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.PluralStringResource>
    get() = allPluralStringResourcesDelegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.allFontResources: kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.FontResource>
    get() = allFontResourcesDelegate
