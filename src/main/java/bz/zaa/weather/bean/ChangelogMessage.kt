package bz.zaa.weather.bean

import java.io.Serializable

/** The changelog of one version, as stored under the `changelog` preference. */
data class ChangelogMessage(val version: String, val changelog: String) : Serializable
