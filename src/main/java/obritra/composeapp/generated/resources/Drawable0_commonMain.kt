/*
 * Declares twelve drawable resources as extension properties on Res.drawable, plus a function that
 * registers them all in a name-keyed map. Each drawable has a private lazy delegate that builds a
 * DrawableResource once, with an identifier of the form "drawable:<name>" and one file path under
 * the MD prefix. A public property returns that delegate. _collectCommonMainDrawable0Resources
 * reads every public property into the map it is given, which is how allDrawableResources gets its
 * contents, so a new drawable needs all three pieces.
 */
package obritra.composeapp.generated.resources

/**
 * This prefix is the same literal that Res.readBytes and Res.getUri put before their argument. So
 * MD plus "drawable/outline_add_24.xml" names the file that
 * Res.readBytes("drawable/outline_add_24.xml") would read.
 */
private const val MD: kotlin.String = "composeResources/obritra.composeapp.generated.resources/"

/**
 * The lazy delegate builds the resource object on the first read of the public property and
 * returns that same instance on every later read.
 */
@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.baseline_chevron_right_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      // The identifier is "drawable:" followed by the same name used for the property and for the
      // collector key. The set holds one ResourceItem with an empty qualifier set, so there is a
      // single variant and nothing to choose between. Its path expands to
      // "composeResources/obritra.composeapp.generated.resources/drawable/baseline_chevron_right_24.xml".
      org.jetbrains.compose.resources.DrawableResource("drawable:baseline_chevron_right_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/baseline_chevron_right_24.xml", -1, -1),
      ))
    }

/**
 * This public accessor only forwards to the delegate, so every read returns the object built once
 * above.
 */
@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.baseline_chevron_right_24: org.jetbrains.compose.resources.DrawableResource
  get() = baseline_chevron_right_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.compose_multiplatformDelegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      // The path keeps the hyphen of the file name "compose-multiplatform.xml". The identifier,
      // map key and property use an underscore, because a Kotlin name cannot contain a hyphen, so
      // these two spellings must be kept apart when renaming.
      org.jetbrains.compose.resources.DrawableResource("drawable:compose_multiplatform", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.compose_multiplatform: org.jetbrains.compose.resources.DrawableResource
  get() = compose_multiplatformDelegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_account_circle_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_account_circle_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_account_circle_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_account_circle_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_account_circle_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_add_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_add_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_add_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_add_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_add_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_arrow_back_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_arrow_back_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_arrow_back_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_arrow_back_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_arrow_back_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_calendar_today_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_calendar_today_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_calendar_today_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_calendar_today_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_calendar_today_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_delete_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_delete_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_delete_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_delete_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_delete_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_docs_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_docs_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_docs_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_docs_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_docs_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_home_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_home_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_home_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_home_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_home_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_picture_as_pdf_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_picture_as_pdf_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_picture_as_pdf_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_picture_as_pdf_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_picture_as_pdf_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_save_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_save_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_save_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_save_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_save_24Delegate

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
private val Res.drawable.outline_table_24Delegate: org.jetbrains.compose.resources.DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource("drawable:outline_table_24", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/outline_table_24.xml", -1, -1),
      ))
    }

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public val Res.drawable.outline_table_24: org.jetbrains.compose.resources.DrawableResource
  get() = outline_table_24Delegate

/**
 * Callers must opt into InternalResourceApi, as the allDrawableResources lazy block does. The
 * function never clears the map, it only adds; put replaces the value of an existing key, so
 * calling it twice still leaves twelve entries.
 */
@org.jetbrains.compose.resources.InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<kotlin.String, org.jetbrains.compose.resources.DrawableResource>) {
  // Each key is the identifier without its "drawable:" prefix. Reading each property here runs its
  // lazy delegate, so one call builds all twelve DrawableResource objects.
  map.put("baseline_chevron_right_24", Res.drawable.baseline_chevron_right_24)
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("outline_account_circle_24", Res.drawable.outline_account_circle_24)
  map.put("outline_add_24", Res.drawable.outline_add_24)
  map.put("outline_arrow_back_24", Res.drawable.outline_arrow_back_24)
  map.put("outline_calendar_today_24", Res.drawable.outline_calendar_today_24)
  map.put("outline_delete_24", Res.drawable.outline_delete_24)
  map.put("outline_docs_24", Res.drawable.outline_docs_24)
  map.put("outline_home_24", Res.drawable.outline_home_24)
  map.put("outline_picture_as_pdf_24", Res.drawable.outline_picture_as_pdf_24)
  map.put("outline_save_24", Res.drawable.outline_save_24)
  // A drawable declared above but left out of this list still works through its property. It gets
  // no entry in Res.allDrawableResources, though, so a lookup by its name returns null.
  map.put("outline_table_24", Res.drawable.outline_table_24)
}
