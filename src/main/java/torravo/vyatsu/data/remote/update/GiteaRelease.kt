package torravo.vyatsu.data.remote.update

import com.squareup.moshi.Json

/**
 * The fields of a Gitea release that the updater reads; the tag is the version.
 */
data class GiteaRelease(
    @Json(name = "tag_name") val version: String? = null,
    val body: String? = null,
    val assets: List<GiteaAsset> = emptyList(),
)

data class GiteaAsset(
    val name: String? = null,
    @Json(name = "browser_download_url") val browserDownloadUrl: String? = null,
)
