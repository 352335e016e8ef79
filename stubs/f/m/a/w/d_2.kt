/*
 * Stand-in for magellan's default screen transition (f.m.a.w.d_2). The Navigator stand-in swaps
 * screens without animation, so this only marks the builder's choice.
 */
package f.m.a.w

class d_2
