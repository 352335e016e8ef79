/*
 * Stand-in for magellan's default screen transition. The Navigator stand-in swaps screens without
 * animation, so this only marks the builder's choice.
 */
package com.wealthfront.magellan.transitions

class DefaultTransition
