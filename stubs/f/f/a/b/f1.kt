/*
 * Stand-in for ExoPlayer's track selector (obfuscated f.f.a.b.f1): the player overlay is handed one
 * to offer track choices. The stand-in player has a single track, so there is nothing to select.
 */
package f.f.a.b

class f1
