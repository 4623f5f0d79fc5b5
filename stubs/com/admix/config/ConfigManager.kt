// Stand-in for the AdMix ad SDK's config store (not rebuilt here): the ADNs and, for each unit id,
// the ADN that fills it.
package com.admix.config

import org.json.JSONObject

object ConfigManager {
    private val adns = ArrayList<String>()
    private val units = HashMap<String, String>()

    internal fun load(json: JSONObject) {
        val list = json.getJSONArray("adns")
        adns.clear()
        for (i in 0 until list.length()) adns.add(list.getString(i))
        val map = json.getJSONObject("units")
        units.clear()
        for (unit in map.keys()) units[unit] = map.getString(unit)
    }

    fun hasAdns(): Boolean = adns.isNotEmpty()

    fun adnTypes(): List<String> = adns

    fun unitIds(): Set<String> = units.keys

    internal fun adnOf(unitId: String): String? = units[unitId]?.takeIf { it in adns }
}
