/*
 * Single callback through which GuideMenuView passes on the country name picked in its spinner.
 */
package app.country.select

interface CountryListener {
    fun onCountrySelected(country: String)
}
